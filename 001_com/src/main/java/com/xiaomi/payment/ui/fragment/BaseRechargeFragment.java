/*
 * Base for screens in a recharge process. It reads the recharge-and-pay flag, the direct-pay flag
 * and the price from session memory storage under the process id. It launches the next screen with
 * the session and account attached, and relays that screen's result back as its own. On destroy it
 * clears the session's notification.
 */
package com.xiaomi.payment.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.payment.R;
import com.xiaomi.payment.base.BaseActivity;
import com.xiaomi.payment.base.BaseFragment;
import com.xiaomi.payment.data.MemoryStorage;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.ui.decorator.Patternable;

public abstract class BaseRechargeFragment extends BaseProcessFragment
        implements Patternable {

    private static final String TAG = "BaseRechargeFragment";

    /**
     * Request code used for every screen started through startRechargeFragment; doFragmentResult
     * relays only results carrying it. It equals RESULT_RECHARGE_CANCELED, as both are 0.
     */
    public static int REQUEST_BACK_TYPE = 0;
    public static int RESULT_RECHARGE_CANCELED = 0;
    public static int RESULT_RECHARGE_SUCCESS = 1000;
    public static int RESULT_RECHARGE_FAILED = 1001;
    public static int RESULT_RECHARGE_UNCERTAIN = 1002;
    public static int RESULT_RECHARGE_SUCCESS_PAY_FAIL = 1003;
    public static int RESULT_RECHARGE_SUCCESS_PAY_SUCCESS = 1004;
    public static int RESULT_RECHARGE_ERROR = 1005;

    protected boolean mIsRechargeAndPay;
    protected boolean mIsDirectPay;
    protected long mPrice;

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        setBackButtonText(R.string.mibi_btn_prev);
    }

    @Override
    protected boolean handleMemoryStorage(MemoryStorage storage) {
        // With no process id, the three fields keep their defaults of false, false and 0.
        if (!TextUtils.isEmpty(mProcessId)) {
            mIsRechargeAndPay = storage.getBoolean(mProcessId, "payment_recharge_and_pay");
            mIsDirectPay = storage.getBoolean(mProcessId, "payment_direct_pay");
            mPrice = storage.getLong(mProcessId, "payment_price");
        }
        return super.handleMemoryStorage(storage);
    }

    public boolean isRechargeAndPay() {
        return mIsRechargeAndPay;
    }

    public boolean isDirectPay() {
        return mIsDirectPay;
    }

    public long getPrice() {
        return mPrice;
    }

    protected void startRechargeFragment(Bundle arguments, String tag,
            Class<? extends BaseActivity> activityClazz) {
        arguments.putString("payment_session", mSession.getUuid());
        arguments.putParcelable("payment_account", mSession.getAccount());
        // The target fragment class travels inside the arguments. Without it nothing is started,
        // although the session and account have already been added to the bundle.
        Class<? extends BaseFragment> clazz = (Class<? extends BaseFragment>) arguments
                .getSerializable("payment_class");
        if (clazz != null) {
            startFragmentForResult(clazz, arguments, REQUEST_BACK_TYPE, tag,
                    activityClazz);
        }
    }

    @Override
    public void doFragmentResult(int requestCode, int resultCode, Bundle arguments) {
        if (PaymentUtils.DEBUG) {
            Log.v(TAG, this + ".onFragmentResult, requestCode = " + requestCode
                    + ",resultCode = " + resultCode);
        }
        
        super.doFragmentResult(requestCode, resultCode, arguments);
        // Passing the child's result code and bundle up lets an outcome such as
        // RESULT_RECHARGE_SUCCESS reach the caller through every screen in the chain.
        if (requestCode == REQUEST_BACK_TYPE) {
            setResult(resultCode, arguments);
        }
    }

    @Override
    public void doDestroy() {
        // Cancels the notification keyed by the session UUID before the superclass teardown runs.
        PaymentUtils.cancelNotification(getActivity(), mSession.getUuid());
        super.doDestroy();
    }
}
