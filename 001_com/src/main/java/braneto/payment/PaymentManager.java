package braneto.payment;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.passport.accountmanager.MiAccountManager;
import com.xiaomi.payment.MiliCenterEntryActivity;
import com.xiaomi.payment.PaymentApp;
import com.xiaomi.payment.PaymentOrderEntryActivity;
import com.xiaomi.payment.base.BasePaymentTaskAdapter;
import com.xiaomi.payment.base.TaskManager;
import com.xiaomi.payment.data.PaymentResponse;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.task.MiliCenterTask;

/**
 * The payment built into this app (XmsfLocalPaymentAdapter's side): a request opens the app's own
 * wallet screens (a balance is asked of the pay server directly), and an order's answer comes back
 * through the answer channel handed to the entry in "payment_response" to the caller's listener.
 */
public class PaymentManager {

    public interface PaymentListener {
        void onSuccess(String merchantId, Bundle resultBundle);

        void onFailed(String merchantId, int errorCode, String errorMsg, Bundle resultBundle);
    }

    private final Context mContext;

    private PaymentManager(Context context) {
        // The application context, so an instance kept after the calling screen has gone does not
        // hold that activity.
        mContext = context.getApplicationContext();
    }

    public static PaymentManager get(Context context) {
        // A new instance on every call; instances share no state.
        return new PaymentManager(context);
    }

    /** Opens the order's payment (PaymentOrderEntryActivity); its answer reaches the listener. */
    public void payForOrder(Activity activity, String merchantId, String orderInfo, Bundle paymentInfo,
            PaymentListener listener) {
        // Works on a copy, so adding the order leaves the caller's bundle unchanged. A null
        // paymentInfo starts from an empty bundle.
        Bundle bundle = paymentInfo == null ? new Bundle() : new Bundle(paymentInfo);
        bundle.putString("payment_pay_order", orderInfo);
        Intent intent = new Intent(activity, PaymentOrderEntryActivity.class);
        intent.putExtra("payment_bundle", bundle);
        // The Response is a local binder. Whatever the entry activity reports through it reaches
        // this listener with this merchantId.
        intent.putExtra("payment_response", new PaymentResponse((IPaymentManagerResponse) new Response(merchantId, listener)));
        activity.startActivity(intent);
    }

    /**
     * The signed-in account's balance as the wallet shows it (its balance task, MiliCenterTask, with
     * the payment module set up as the wallet's screens do), in "payment_balance"; the pay server's
     * refusal reaches the listener as the wallet's tasks map it. With no account signed in, the
     * request fails as the wallet's sign-in does when no account comes of it (code 5).
     */
    public void getMiliBalance(Activity activity, final String merchantId, String servicePhoneNo, String signature,
            final PaymentListener listener) {
        // The payment module is set up before any account or task is used.
        PaymentApp.init(activity);
        Account[] accounts = MiAccountManager.get(mContext).getAccountsByType("com.xiaomi");
        // Only the first account of the type is asked about.
        if (accounts.length == 0) {
            // With no account, it fails at once with an empty bundle and no task is started.
            listener.onFailed(merchantId, XmsfPaymentManager.ERROR_CODE_AUTHENTICATION_ERROR, "authentication failed", new Bundle());
            return;
        }
        new BasePaymentTaskAdapter<MiliCenterTask, Void, MiliCenterTask.Result>(mContext, new TaskManager(),
                new MiliCenterTask(mContext, Session.newSession(accounts[0]))) {
            @Override
            protected void handleSuccess(MiliCenterTask.Result result) {
                Bundle balance = new Bundle();
                // The balance is the only entry in the bundle.
                balance.putLong(PaymentUtils.PAYMENT_KEY_BALANCE, result.mBalance);
                listener.onSuccess(merchantId, balance);
            }

            @Override
            protected void handleError(String errorMsg, int errorCode, MiliCenterTask.Result result) {
                // The task's result is not passed on; the listener always gets an empty bundle
                // here.
                listener.onFailed(merchantId, errorCode, errorMsg, new Bundle());
            }
        }.start();
    }

    /** Recharging and the records are reached from the wallet's page. */
    public void recharge(Activity activity, String merchantId, String servicePhoneNo, String signature) {
        gotoMiliCenter(activity);
    }

    public void gotoMiliCenter(Activity activity) {
        activity.startActivity(new Intent(activity, MiliCenterEntryActivity.class));
    }

    public void gotoRechargeRecord(Activity activity, String merchantId, String signature) {
        gotoMiliCenter(activity);
    }

    public void gotoPayRecord(Activity activity, String merchantId, String signature) {
        gotoMiliCenter(activity);
    }

    /** Hands the payment screens' answer to the caller's listener. */
    private static class Response extends IPaymentManagerResponse.Stub {
        private final String mMerchantId;
        private final PaymentListener mListener;

        Response(String merchantId, PaymentListener listener) {
            mMerchantId = merchantId;
            mListener = listener;
        }

        @Override
        public void onResult(Bundle result) {
            // The bundle is handed on as the payment screens sent it.
            mListener.onSuccess(mMerchantId, result);
        }

        @Override
        public void onError(int errorCode, String errorMessage, Bundle result) {
            mListener.onFailed(mMerchantId, errorCode, errorMessage, result);
        }
    }
}
