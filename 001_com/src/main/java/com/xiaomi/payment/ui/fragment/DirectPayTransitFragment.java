/*
 * Opens the recharge flow for the pay type chosen on the order screen and passes that flow's
 * outcome back. handleArguments reads the chosen type, and doActivityCreated starts payment only
 * on a fresh creation. startPay takes the type's first method, asks RechargeManager for that
 * channel's Recharge and opens either TranslucentActivity, with the price, for channels that can
 * pay directly, or RechargeMethodEntryActivity with the currency unit. Results come back through
 * doFragmentResult or doJumpBackResult. Each of them passes on only certain codes and then always
 * finishes.
 */
package com.xiaomi.payment.ui.fragment;

import android.os.Bundle;

import com.xiaomi.payment.base.TaskListener;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.recharge.Recharge;
import com.xiaomi.payment.recharge.RechargeManager;
import com.xiaomi.payment.recharge.RechargeMethod;
import com.xiaomi.payment.recharge.RechargeType;
import com.xiaomi.payment.task.UploadAnalyticsTask;
import com.xiaomi.payment.ui.RechargeMethodEntryActivity;
import com.xiaomi.payment.ui.TranslucentActivity;

public class DirectPayTransitFragment extends BaseRechargeFragment {
    private RechargeType mTypeChosen;
    
    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        // Uses the same flag name that DirectPayProgressFragment passes to finish.
        addFlag("FLAG_RECHARGE");
        // A restored instance skips this, because the recharge screen was already opened on the
        // first creation.
        if (null == savedInstanceState) {
            startPay();
        }
    }

    @Override
    protected boolean handleArguments(Bundle savedInstanceState) {
        mTypeChosen = (RechargeType) savedInstanceState
                .getSerializable("pay_type_chosen");
        return super.handleArguments(savedInstanceState);
    }

    private void startPay() {
        RechargeType type = mTypeChosen;
        // Only the first method of the chosen type is used. An empty method list would throw here.
        RechargeMethod method = type.mRechargeMethods.get(0);
        Recharge recharge = RechargeManager.get().getRecharge(method.mChannel);
        // The fragment's own arguments bundle is changed in place and forwarded, so every key
        // added below goes to the next screen.
        Bundle b = getArguments();
        b.putString("process_id", mProcessId);
        b.putSerializable("payment_recharge_method", method);
        // The entry fragment is requested with true for both branches. Only the host activity and
        // the extra key differ.
        b.putSerializable("payment_class", recharge.getEntryFragment(true));
        if (recharge.canDirectPay()) {
            b.putLong("payment_denomination_mibi", mPrice);
            startRechargeFragment(b, null, TranslucentActivity.class);
        } else {
            b.putString("payment_recharge_currency_unit", type.mCurrencyUnit);
            startRechargeFragment(b, null, RechargeMethodEntryActivity.class);
        }
        // The analytics event is uploaded with no listener, so its outcome does not affect the
        // payment flow.
        SortedParameter p = new SortedParameter();
        p.add("eventType", "chooseRechargeType");
        p.add("rechargeType", mTypeChosen.mType);
        UploadAnalyticsTask task = new UploadAnalyticsTask(getActivity(),
                mSession);
        task.setParams(p);
        getTaskManager().addAndStartTask(task, (TaskListener) null);
    }

    @Override
    public void doFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.doFragmentResult(requestCode, resultCode, data);
        // From a fragment result, only the canceled and error codes are passed up. Any other code
        // finishes with no result set here.
        if (resultCode == RESULT_RECHARGE_CANCELED
                || resultCode == RESULT_RECHARGE_ERROR) {
            setResult(resultCode, data);
        }
        finish();
    }

    @Override
    public void doJumpBackResult(int resultCode, Bundle data) {
        super.doJumpBackResult(resultCode, data);
        // Six recharge outcome codes reached by jumping back are passed up unchanged. Any other
        // code finishes without a result.
        if (resultCode == RESULT_RECHARGE_SUCCESS
                || resultCode == RESULT_RECHARGE_FAILED
                || resultCode == RESULT_RECHARGE_UNCERTAIN
                || resultCode == RESULT_RECHARGE_SUCCESS_PAY_SUCCESS
                || resultCode == RESULT_RECHARGE_SUCCESS_PAY_FAIL
                || resultCode == RESULT_RECHARGE_ERROR) {
            setResult(resultCode, data);
        }
        finish();
    }
}
