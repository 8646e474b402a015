/*
 * Serves the payment operations through the payment library bundled in this app, reached via
 * PaymentManager. Each call is forwarded unchanged, and the calls that take a listener wrap the
 * caller's IXmsfPaymentListener so the library's callbacks reach it. A static helper reads the
 * bundled library's version from this app's own manifest meta-data, which the selecting manager
 * compares against the system version.
 */
package braneto.payment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

class XmsfLocalPaymentAdapter implements IXmsfPayment{

    private static final String META_DATA_KEY_VERSION = "payment_version";

    /**
     * Obtained once in the constructor from the context it is given; XmsfPaymentManager passes its
     * application context here.
     */
    private PaymentManager mPaymentManager;

    public XmsfLocalPaymentAdapter(Context context) {
        mPaymentManager = PaymentManager.get(context);
    }

    @Override
    public void payForOrder(Activity activity, String merchantId, String orderInfo, Bundle paymentInfo, IXmsfPaymentListener paymentListener) {
        // A new wrapper is created per call, so each order stays bound to its own listener.
        mPaymentManager.payForOrder(activity, merchantId, orderInfo, paymentInfo, new PaymentListenerWrapper(paymentListener));
    }

    @Override
    public void recharge(Activity activity, String merchantId, String servicePhoneNo, String signature) {
        mPaymentManager.recharge(activity, merchantId, servicePhoneNo, signature);
    }

    @Override
    public void getMiliBalance(Activity activity, String merchantId, String servicePhoneNo, String signature, IXmsfPaymentListener paymentListener) {
        mPaymentManager.getMiliBalance(activity, merchantId, servicePhoneNo, signature, new PaymentListenerWrapper(paymentListener));
    }

    @Override
    public void gotoMiliCenter(Activity activity) {
        mPaymentManager.gotoMiliCenter(activity);
    }

    @Override
    public void gotoRechargeRecord(Activity activity, String merchantId, String signature) {
        mPaymentManager.gotoRechargeRecord(activity, merchantId, signature);
    }

    @Override
    public void gotoPayRecord(Activity activity, String merchantId, String signature) {
        mPaymentManager.gotoPayRecord(activity, merchantId, signature);
    }
    
    /**
     * Bridges the library's listener type to IXmsfPaymentListener, forwarding every argument
     * unchanged, including the leading id string.
     */
    private class PaymentListenerWrapper implements PaymentManager.PaymentListener {
        private IXmsfPaymentListener mWrapper;
        public PaymentListenerWrapper(IXmsfPaymentListener wrapper) {
            mWrapper = wrapper;
        }

        @Override
        public void onSuccess(String merchantId, Bundle resultBundle) {
            mWrapper.onSuccess(merchantId, resultBundle);
        }

        @Override
        public void onFailed(String merchantId, int errorCode, String errorMsg, Bundle resultBundle) {
            mWrapper.onFailed(merchantId, errorCode, errorMsg, resultBundle);
        }
    }

    /**
     * Reads the payment_version meta-data of the calling app's own package. Returns null if the
     * key is absent, and the empty string if the package lookup fails, since version is still null
     * when the catch runs.
     */
    public static String getVersion(Context context) {
        String version = null;

        try {
            //noinspection WrongConstant
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            version = info.metaData.getString(META_DATA_KEY_VERSION);
        } catch (PackageManager.NameNotFoundException e) {
            if (TextUtils.isEmpty(version)) {
                version = "";
            }
        }

        return version;
    }
}
