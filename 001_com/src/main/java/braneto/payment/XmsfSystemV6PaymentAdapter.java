/*
 * Serves the payment operations through the system payment service exposed by
 * miui.payment.PaymentManager, for MIUI V6 and later. Calls are forwarded unchanged, and the calls
 * that take a listener wrap the caller's IXmsfPaymentListener in an adapter for the system
 * listener type. Static helpers read meta-data of the installed com.xiaomi.payment package: its
 * version, which the manager compares against the bundled library's, and its device type, which
 * marks pads.
 */
package braneto.payment;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

class XmsfSystemV6PaymentAdapter implements IXmsfPayment {

    private static final String META_DATA_KEY_VERSION = "payment_version";

    private static final String META_DATA_KEY_DEVICE_TYPE = "payment_device_type";

    private static final String NEW_PAYMENT_PACKAGE = "com.xiaomi.payment";

    /**
     * Only used to list registered authenticator types; payment calls go through mPaymentManager.
     */
    private AccountManager mAccountManager;
    private miui.payment.PaymentManager mPaymentManager;

    public XmsfSystemV6PaymentAdapter(Context context) {
        mAccountManager = AccountManager.get(context);
        mPaymentManager = miui.payment.PaymentManager.get(context);
    }

    /**
     * Returns the authenticator types registered with the system AccountManager, straight from
     * that call.
     */
    public AuthenticatorDescription[] getAuthenticatorTypes() {
        return mAccountManager.getAuthenticatorTypes();
    }

    @Override
    public void payForOrder(Activity activity, String merchantId, String orderInfo, Bundle paymentInfo, IXmsfPaymentListener paymentListener) {
        // A new wrapper per call keeps each request bound to its own listener.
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
     * Adapts the system listener type to IXmsfPaymentListener, passing every argument through
     * unchanged.
     */
    private class PaymentListenerWrapper implements miui.payment.PaymentManager.PaymentListener {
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
     * Unlike the local adapter, reads the payment_version meta-data of the system payment package,
     * not this app's. Gives null if the key is absent and the empty string if that package is not
     * installed.
     */
    public static String getVersion(Context context) {
        String version = null;

        try {
            //noinspection WrongConstant
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    NEW_PAYMENT_PACKAGE, PackageManager.GET_META_DATA);
            version = info.metaData.getString(META_DATA_KEY_VERSION);
        } catch (PackageManager.NameNotFoundException e) {
            // Reaching here means the lookup failed before version was assigned, so it is always
            // null and becomes the empty string.
            if (TextUtils.isEmpty(version)) {
                version = "";
            }
        }

        return version;
    }

    /**
     * True only when the payment package declares payment_device_type equal to "pad";
     * TextUtils.equals tolerates a missing value, and a missing package leaves the result false.
     */
    public static boolean isPad(Context context) {
        boolean isPad = false;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    NEW_PAYMENT_PACKAGE, PackageManager.GET_META_DATA);
            String fieldinfo = info.metaData.getString(META_DATA_KEY_DEVICE_TYPE);
            isPad =  TextUtils.equals(fieldinfo,"pad");
        } catch (PackageManager.NameNotFoundException e) {
        }
        return isPad;
    }
}
