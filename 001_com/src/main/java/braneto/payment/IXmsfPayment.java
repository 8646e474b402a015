/*
 * Declares the operations every payment backend offers to callers: opening the balance center, the
 * recharge and payment records, starting a recharge, querying a balance and paying for an order;
 * the last two report back through IXmsfPaymentListener.
 */
package braneto.payment;

import android.app.Activity;
import android.os.Bundle;

/**
 * <p>Miui payment manager.
 */
public interface IXmsfPayment {

    void gotoMiliCenter(Activity activity);

    void gotoRechargeRecord(Activity activity, String merchantId, String signature);

    void gotoPayRecord(Activity activity, String merchantId, String signature);

    void recharge(Activity activity, String merchantId, String servicePhoneNo, String signature);

    void getMiliBalance(Activity activity, String merchantId, String servicePhoneNo,
                               String signature, IXmsfPaymentListener paymentListener);

    void payForOrder(Activity activity, String merchantId, String orderInfo, Bundle paymentInfo,
                            IXmsfPaymentListener paymentListener);
}
