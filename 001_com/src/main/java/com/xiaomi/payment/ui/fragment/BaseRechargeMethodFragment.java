/*
 * Common base for one recharge method's screens. It resolves the method, channel and title from
 * the arguments, runs the subclass hooks in a fixed order once the activity exists, and starts
 * follow-up screens with those three values copied forward. It also stores the chosen
 * denominations in session memory storage and opens the progress screens that read them back.
 * Errors are reported as the RESULT_RECHARGE_ERROR result.
 */
package com.xiaomi.payment.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.payment.base.BaseActivity;
import com.xiaomi.payment.data.MemoryStorage;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.recharge.RechargeMethod;
import com.xiaomi.payment.ui.CommonActivity;
import com.xiaomi.payment.ui.PadDialogActivity;
import com.xiaomi.payment.ui.TranslucentActivity;

public abstract class BaseRechargeMethodFragment extends BaseRechargeFragment {

    private RechargeMethod mRechargeMethod;

    private String mRechargeChannel;

    private String mRechargeTitle;

    @Override
    public final void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        handleOnActivityCreated(savedInstanceState);
        
        if (isRechargeAndPay() && getPrice() > 0) {
            handleRechargePayMode();
        } else {
            handleRechargeMode();
        }
        
        setTitle(mRechargeTitle);
    }
    
    protected void handleOnActivityCreated(Bundle savedInstanceState) {
    }

    @Override
    protected boolean handleArguments(Bundle arguments) {
        mRechargeMethod = (RechargeMethod) arguments
                .getSerializable("payment_recharge_method");
        mRechargeChannel = arguments.getString("payment_channel");
        mRechargeTitle = arguments.getString("payment_title");
        
        // An empty or missing channel or title falls back to the recharge method's own value.
        if (TextUtils.isEmpty(mRechargeChannel)) {
            mRechargeChannel = mRechargeMethod.mChannel;
        }
        if (TextUtils.isEmpty(mRechargeTitle)) {
            mRechargeTitle = mRechargeMethod.mTitle;
        }
        
        return super.handleArguments(arguments);
    }

    protected void handleRechargePayMode() {
    }

    protected void handleRechargeMode() {
    }

    protected void showNotification(long rechargeNumber) {
    }

    protected void showError(int errorDesc, int errorCode) {
        showError(getString(errorDesc), errorCode);
    }

    /**
     * Shows a short toast, sets RESULT_RECHARGE_ERROR with the code and description, and cancels
     * the session notification.
     */
    protected void showError(String errorDesc, int errorCode) {
        Toast.makeText(getActivity(), errorDesc, Toast.LENGTH_SHORT).show();
        Bundle bundle = new Bundle();
        bundle.putInt("payment_error", errorCode);
        bundle.putString("payment_error_des", errorDesc);
        setResult(
                BaseRechargeFragment.RESULT_RECHARGE_ERROR, bundle);
        PaymentUtils.cancelNotification(getActivity(), mSession.getUuid());
    }

    public void startRechargeFragment(Bundle arguments) {
        Class<? extends BaseActivity> activityClass;
        // Tablets open the next screen in PadDialogActivity, other devices in CommonActivity.
        if (PaymentUtils.isPad()) {
            activityClass = PadDialogActivity.class;
        } else {
            activityClass = CommonActivity.class;
        }
        startRechargeFragment(arguments, activityClass);
    }

    public void startRechargeFragment(Bundle arguments,
            Class<? extends BaseActivity> activityClass) {
        // Copying these forward lets the next fragment's handleArguments find them without falling
        // back to the method's values; no tag is passed.
        arguments.putSerializable("payment_recharge_method", mRechargeMethod);
        arguments.putString("payment_channel", mRechargeChannel);
        arguments.putString("payment_title", mRechargeTitle);
        super.startRechargeFragment(arguments, null, activityClass);
    }

    protected void showProgressResult(long rechargeDenomMibi, long rechargeDenomMoney) {
        showProgressResult(rechargeDenomMibi, rechargeDenomMoney, false);
    }

    protected void showProgressResult(long rechargeDenomMibi, long rechargeDenomMoney,
            boolean showContinueRecharge) {
        MemoryStorage storage = getSession().getMemoryStorage();
        // These keys are the ones BaseProgressFragment.handleMemoryStorage reads, and both values
        // must be positive there or it returns false.
        storage.put(mProcessId, "payment_denomination_mibi", rechargeDenomMibi);
        storage.put(mProcessId, "payment_denomination_money", rechargeDenomMoney);

        Bundle bundle = new Bundle();
        // Status 3, beside the 1 and 2 that BaseProgressFragment sets on success and failure,
        // routes this bundle to ProgressResultFragment.
        bundle.putInt("payment_status", 3);
        bundle.putBoolean("payment_show_continue_recharge", showContinueRecharge);
        bundle.putSerializable("payment_class", ProgressResultFragment.class);
        startRechargeFragment(bundle);
    }

    protected void showDirectProgressResult(long rechargeDenomMibi, long rechargeDenomMoney) {
        MemoryStorage storage = getSession().getMemoryStorage();
        storage.put(mProcessId, "payment_denomination_mibi", rechargeDenomMibi);
        storage.put(mProcessId, "payment_denomination_money", rechargeDenomMoney);

        // Unlike showProgressResult, no status or continue flag is set, and the screen opens in
        // TranslucentActivity on every device.
        Bundle bundle = new Bundle();
        bundle.putSerializable("payment_class", DirectPayProgressFragment.class);
        startRechargeFragment(bundle, TranslucentActivity.class);
    }

    /**
     * Converts one to one, so 100 mibi maps to 100; subclasses may override this for another rate.
     */
    protected long mibiToMoney(long mibi) {
        return mibi;
    }

    protected long moneyToMibi(long money) {
        return money;
    }

    protected String getRechargeChannel() {
        return mRechargeChannel;
    }

    protected String getRechargeTitle() {
        return mRechargeTitle;
    }
}
