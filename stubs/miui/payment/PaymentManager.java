/*
 * Stand-in for the phone system's payment service (miui.payment.PaymentManager), which this host
 * doesn't have: a payment or balance request answers failed (code 1, no system payment service),
 * and the wallet pages it would open don't exist.
 */
package miui.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class PaymentManager {
    private static final PaymentManager INSTANCE = new PaymentManager();

    public interface PaymentListener {
        void onSuccess(String merchantId, Bundle resultBundle);

        void onFailed(String merchantId, int errorCode, String errorMsg, Bundle resultBundle);
    }

    public static PaymentManager get(Context context) {
        return INSTANCE;
    }

    public void payForOrder(Activity activity, String merchantId, String orderInfo, Bundle paymentInfo,
            PaymentListener listener) {
        listener.onFailed(merchantId, 1, "no system payment service", new Bundle());
    }

    public void getMiliBalance(Activity activity, String merchantId, String servicePhoneNo, String signature,
            PaymentListener listener) {
        listener.onFailed(merchantId, 1, "no system payment service", new Bundle());
    }

    public void recharge(Activity activity, String merchantId, String servicePhoneNo, String signature) {
    }

    public void gotoMiliCenter(Activity activity) {
    }

    public void gotoRechargeRecord(Activity activity, String merchantId, String signature) {
    }

    public void gotoPayRecord(Activity activity, String merchantId, String signature) {
    }
}
