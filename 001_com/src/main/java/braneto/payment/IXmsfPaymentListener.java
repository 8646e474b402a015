package braneto.payment;

import android.os.Bundle;

/**
 * <p>See payment listener {@link braneto.payment.PaymentManager.PaymentListener} for details.
 */
public interface IXmsfPaymentListener {
    /**
     * Both adapters pass the id they receive through unchanged, so it is whatever the backing
     * payment manager reports.
     */
    void onSuccess(String paymentId, Bundle resultBundle);
    void onFailed(String paymentId, int errorCode, String errorMsg, Bundle resultBundle);
}
