/*
 * Shows the order details for a direct payment, where the user pays through a recharge type rather
 * than balance. handleArguments requires the pay-type grid result and preselects its last charge
 * type. When there is none and the screen is fresh, the PayTypeGridFragment picker opens at once,
 * and tapping the other-pay row reopens it. After the risk check succeeds, startPay records flags
 * for this process in session memory and opens DirectPayTransitFragment inside
 * TranslucentActivity. A returned RESULT_RECHARGE_SUCCESS_PAY_SUCCESS then leads to
 * PaymentSuccessFragment.
 */
package com.xiaomi.payment.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.payment.R;
import com.xiaomi.payment.data.MemoryStorage;
import com.xiaomi.payment.recharge.RechargeType;
import com.xiaomi.payment.task.BaseCheckRiskAndPayTask;
import com.xiaomi.payment.task.RechargeTypeTask;
import com.xiaomi.payment.ui.PaymentCommonActivity;
import com.xiaomi.payment.ui.TranslucentActivity;

public class DirectPaymentOrderFragment extends PaymentOrderInfoFragment {
    private static final String TAG = "DirectPaymentOrderFragment";
    
    /**
     * Pairs the picker request in startPayTypeChoosed with its check in doFragmentResult.
     */
    private static final int REQUEST_CODE_PAY_TYPE = 11;

    private RechargeTypeTask.Result mPayTypeGridInfo;
    private RechargeType mTypeChosen;
    
    private TextView mOtherPayTypeNameText;
    private TextView mDiscountText;

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = super.doInflateView(inflater, container, savedInstanceState);
        // Visibility is set on the view the superclass assigned. The field is then reassigned from
        // this layout's R.id.other_pay, and only that view gets the click listener.
        mOtherPayTypeView.setVisibility(View.VISIBLE);
        mBalancePayTypeView.setVisibility(View.GONE);
        mOtherPayTypeNameText = (TextView) v.findViewById(R.id.other_pay_type_name);
        mDiscountText = (TextView) v.findViewById(R.id.discount);
        mOtherPayTypeView = v.findViewById(R.id.other_pay);
        mOtherPayTypeView.setOnClickListener(mPayTypeChangeListener);
        return v;
    }

    @Override
    protected boolean handleArguments(Bundle savedInstanceState) {
        mPayTypeGridInfo = (RechargeTypeTask.Result) savedInstanceState
                .getSerializable("pay_type_result");
        // The arguments must carry "pay_type_result". Without it, creation fails with
        // IllegalArgumentException.
        if (null == mPayTypeGridInfo) {
            throw new IllegalArgumentException(
                    "mPayTypeGridInfo should not be null here!");
        }
        // May be null, and doActivityCreated then opens the picker.
        mTypeChosen = mPayTypeGridInfo.mLastChargeType;
        return super.handleArguments(savedInstanceState);
    }
    
    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        setTitle(R.string.mibi_direct_payment_title);
        mDiscountText.setText(mPayTypeGridInfo.mDirectPayDiscount);
        // The picker opens automatically only when no type is preselected and the screen is not
        // being restored.
        if (null != mPayTypeGridInfo && null == mTypeChosen && null == savedInstanceState) {
            startPayTypeChoosed();
        }
    }
    
    @Override
    protected void updatePayStatus() {
        // Before any type is chosen, the label keeps its layout text.
        if (null != mTypeChosen) {
            mOtherPayTypeNameText.setText(mTypeChosen.mTitle);
        }
        super.updatePayStatus();
    }
    
    @Override
    protected void handleRiskCheckSuccess(BaseCheckRiskAndPayTask.Result result) {
        startPay();
    }
    
    private View.OnClickListener mPayTypeChangeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startPayTypeChoosed();
        }
    };

    private void startPayTypeChoosed() {
        Bundle requestData = new Bundle();
        requestData.putSerializable("pay_type_result", mPayTypeGridInfo);
        startFragmentForResult(PayTypeGridFragment.class, requestData,
                REQUEST_CODE_PAY_TYPE, mProcessId, PaymentCommonActivity.class);
    }

    @Override
    protected void startPay() {
        // The progress started here stops in doActivityResult, whatever result comes back.
        mPayButton.startProgress();

        MemoryStorage storage = getSession().getMemoryStorage();
        // These flags are stored under mProcessId, so any screen of the same process can read
        // them: recharge-and-pay true, direct pay true, pattern check off, and mOrderPrice as the
        // price.
        storage.put(mProcessId, "payment_recharge_and_pay", true);
        storage.put(mProcessId, "payment_direct_pay", true);
        storage.put(mProcessId, "show_pattern_verify", false);
        storage.put(mProcessId, "payment_price", mOrderPrice);
        Intent i = new Intent();
        i.setClass(getActivity(), TranslucentActivity.class);
        // The arguments bundle gains the process id and the chosen type, which
        // DirectPayTransitFragment reads back as "pay_type_chosen".
        Bundle b = getArguments();
        b.putString("process_id", mProcessId);
        b.putSerializable("pay_type_chosen", mTypeChosen);
        i.putExtra("payment_fragment", DirectPayTransitFragment.class.getName());
        i.putExtra("payment_fragment_arguments", b);
        // Request code 0 is what doActivityResult matches.
        startActivityForResult(i, 0);
    }

    @Override
    public void doFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.doFragmentResult(requestCode, resultCode, data);
        // A picked type replaces the current one and relabels the row.
        if (requestCode == REQUEST_CODE_PAY_TYPE
                && resultCode == Activity.RESULT_OK) {
            mTypeChosen = (RechargeType) data
                    .getSerializable("pay_type_chosen");
            mOtherPayTypeNameText.setText(mTypeChosen.mTitle);
        } else {
            // This also runs for other request codes and non-OK results. The screen closes as
            // canceled only when no type has been chosen yet, so cancelling a later re-pick keeps
            // the earlier choice.
            if (null == mTypeChosen) {
                setResult(RESULT_PAY_CANCELED);
                finish();
            }
        }
    }

    @Override
    public void doActivityResult(int requestCode, int resultCode, Intent data) {
        super.doActivityResult(requestCode, resultCode, data);
        // The button is reset for every returning activity result, including failures.
        mPayButton.stopProgress();
        mPayButton.setText(R.string.mibi_button_pay);
        // Only a combined recharge-and-pay success opens the success screen. Every other outcome
        // leaves the user on this order screen.
        if (requestCode == 0
                && resultCode == BaseRechargeFragment.RESULT_RECHARGE_SUCCESS_PAY_SUCCESS) {
            Bundle b = new Bundle();
            b.putLong("payment_price", mOrderPrice);
            startFragment(PaymentSuccessFragment.class, b, null,
                    PaymentCommonActivity.class);
        }
    }

    @Override
    protected void onRiskCheckSuccess() {
        startPay();
    }
}
