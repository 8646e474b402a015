package braneto.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.payment.MiliCenterEntryActivity;
import com.xiaomi.payment.PaymentOrderEntryActivity;
import com.xiaomi.payment.data.PaymentResponse;

/**
 * The payment built into this app (XmsfLocalPaymentAdapter's side): a request opens the app's own
 * wallet screens, and an order's answer comes back through the answer channel handed to the
 * entry in "payment_response" to the caller's listener.
 */
public class PaymentManager {

    public interface PaymentListener {
        void onSuccess(String merchantId, Bundle resultBundle);

        void onFailed(String merchantId, int errorCode, String errorMsg, Bundle resultBundle);
    }

    private final Context mContext;

    private PaymentManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static PaymentManager get(Context context) {
        return new PaymentManager(context);
    }

    /** Opens the order's payment (PaymentOrderEntryActivity); its answer reaches the listener. */
    public void payForOrder(Activity activity, String merchantId, String orderInfo, Bundle paymentInfo,
            PaymentListener listener) {
        Bundle bundle = paymentInfo == null ? new Bundle() : new Bundle(paymentInfo);
        bundle.putString("payment_pay_order", orderInfo);
        Intent intent = new Intent(activity, PaymentOrderEntryActivity.class);
        intent.putExtra("payment_bundle", bundle);
        intent.putExtra("payment_response", new PaymentResponse((IPaymentManagerResponse) new Response(merchantId, listener)));
        activity.startActivity(intent);
    }

    /** The wallet has no entry that answers a balance by itself: the request fails (code 1). */
    public void getMiliBalance(Activity activity, String merchantId, String servicePhoneNo, String signature,
            PaymentListener listener) {
        listener.onFailed(merchantId, XmsfPaymentManager.ERROR_CODE_EXCEPTION, "not supported", new Bundle());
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
            mListener.onSuccess(mMerchantId, result);
        }

        @Override
        public void onError(int errorCode, String errorMessage, Bundle result) {
            mListener.onFailed(mMerchantId, errorCode, errorMessage, result);
        }
    }
}
