/*
 * Picks, at first use, which backend serves payment calls, then forwards every IXmsfPayment call
 * to it. The single instance probes the device once: the MIUI version code, whether the system
 * payment service is usable, and whether its version is at least the bundled library's. Those
 * flags drive setUpPaymentAdapter, which caches either the system or the local adapter in
 * mXmsfPaymentAdapter; the public setUse methods rerun that choice later. Callers obtain the
 * instance through get and can read the flags back through canUseSystem, preferSystem and
 * isUseSystem.
 */
package braneto.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.passport.accountmanager.MiAccountManager;

import java.lang.reflect.Method;
import java.util.List;

/**
 * <p>Miui payment manager.
 */
public class XmsfPaymentManager implements IXmsfPayment {
    public static final String ACTION_SYSTEM_PAYMENT = "com.xiaomi.xmsf.action.PAYMENT";
    public static final String ACTION_LOCAL_PAYMENT = "braneto.intent.action.PAYMENT";

    private static final String PAYMENT_PERMISSION = "com.xiaomi.xmsf.permission.PAYMENT";

    private static final int FLAG_AUTO = 0;

    private static final int FLAG_SYSTEM = 1;

    private static final int FLAG_LOCAL = 2;

    private static final int CODE_V6 = 4;

    // Key in the bundle returned by 'onSuccess' method in PaymentListener
    public static final String PAYMENT_KEY_PAYMENT_RESULT = "payment_payment_result";

    public static final String PAYMENT_KEY_QUICK = "payment_quick";

    public static final String PAYMENT_KEY_TRADE_BALANCE = "payment_trade_balance";

    public static final int ERROR_CODE_EXCEPTION = 1;

    public static final int ERROR_CODE_INVALID_PARAMS = 2;

    public static final int ERROR_CODE_NETWORK_ERROR = 3;

    public static final int ERROR_CODE_CANCELED = 4;

    public static final int ERROR_CODE_AUTHENTICATION_ERROR = 5;

    public static final int ERROR_CODE_SERVER_ERROR = 6;

    public static final int ERROR_CODE_DUPLICATE_PURCHASE = 7;

    public static final int ERROR_CODE_USER_ID_MISMATCH = 8;

    public static final int ERROR_CODE_ACCOUNT_FROZEN = 9;

    public static final int ERROR_CODE_ACCOUNT_CHANGED = 10;

    public static final int ERROR_CODE_THIRD_PARTY = 11;

    public static final int ERROR_CODE_CALLER_INVALID = 12;

    public static final int ERROR_CODE_ORDER_ERROR = 13;

    /**
     * Volatile so that the double-checked creation in get publishes a fully built instance to
     * other threads.
     */
    private static volatile XmsfPaymentManager sThis;

    private final Context mContext;
    private boolean mIsUseSystemPayment;
    private XmsfLocalPaymentAdapter mLocalPaymentAdapter;
    private XmsfSystemV6PaymentAdapter mSystemV6PaymentAdapter;

    /**
     * The adapter every payment call goes to; after the constructor runs it is always one of the
     * two cached adapters below.
     */
    private IXmsfPayment mXmsfPaymentAdapter;

    private boolean mCanUseSystemPayment;

    private boolean mIsLaterThanMiuiV6;

    private boolean mPreferSystemPayment;

    /**
     * Order matters: mContext must be set before canUseSystemPayment uses it, and
     * mIsLaterThanMiuiV6 before the two probes that read it; setUpPaymentAdapter then reads both
     * results.
     */
    private XmsfPaymentManager(Context context){
        mContext = context.getApplicationContext();
        mIsLaterThanMiuiV6 = isLaterThanMiuiV6(context);
        mCanUseSystemPayment = canUseSystemPayment(context);
        mPreferSystemPayment = preferSystemPayment(context);
        setUpPaymentAdapter(FLAG_AUTO);
    }

    public boolean canUseSystem() {
        return mCanUseSystemPayment;
    }

    public boolean preferSystem() {
        return mPreferSystemPayment;
    }

    public boolean isUseSystem() {
        return mIsUseSystemPayment;
    }

    public void setUseAuto() {
        setUpPaymentAdapter(FLAG_AUTO);
    }

    public void setUseSystem() {
        setUpPaymentAdapter(FLAG_SYSTEM);
    }

    public void setUseLocal() {
        setUpPaymentAdapter(FLAG_LOCAL);
    }

    /**
     * FLAG_SYSTEM still falls back to local when the system service is unusable, so isUseSystem
     * reports the real choice. Adapters are built lazily and kept, so switching back reuses the
     * same instance.
     */
    private void setUpPaymentAdapter(int flag) {
        boolean useSystem;
        switch (flag) {
            case FLAG_AUTO: {
                useSystem = mCanUseSystemPayment && mPreferSystemPayment;
                break;
            }

            case FLAG_SYSTEM: {
                useSystem = mCanUseSystemPayment;
                break;
            }

            case FLAG_LOCAL: {
                useSystem = false;
                break;
            }

            default: {
                // Unreachable from the public setters, which pass only the three flags above.
                throw new IllegalArgumentException();
            }
        }

        if (useSystem) {
            if (mSystemV6PaymentAdapter == null) {
                mSystemV6PaymentAdapter = new XmsfSystemV6PaymentAdapter(mContext);
            }

            mXmsfPaymentAdapter = mSystemV6PaymentAdapter;
            mIsUseSystemPayment = true;
        } else {
            if (mLocalPaymentAdapter == null) {
                mLocalPaymentAdapter = new XmsfLocalPaymentAdapter(mContext);
            }

            mXmsfPaymentAdapter = mLocalPaymentAdapter;
            mIsUseSystemPayment = false;
        }
    }

    /**
     * Reads the MIUI version code system property through reflection on the hidden
     * SystemProperties.get(key, default), with "0" as the default. Any failure, such as a missing
     * class or a non-numeric value, yields 0, which counts as below V6.
     */
    private int getMiuiVersionCode() {
        try {
            final Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            final Method getMethod = systemProperties.getMethod("get", String.class, String.class);
            // The method is static, so the receiver passed to invoke is ignored.
            final String miuiVersionString = (String) getMethod.invoke(systemProperties, "ro.miui.ui.version.code", "0");

            return Integer.parseInt(miuiVersionString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    private boolean isLaterThanMiuiV6(Context context) {
        int miuiVersionCode = getMiuiVersionCode();
        if (miuiVersionCode >= CODE_V6) {
            return true;
        }

        return false;
    }

    /**
     * System payment is usable only if all of these hold: MIUI V6 or later, the account manager
     * allows the system, com.xiaomi.payment is installed as a system app, some service answers
     * ACTION_SYSTEM_PAYMENT, and the payment permission is not denied to this process or its
     * caller. Any failed check returns false early.
     */
    private boolean canUseSystemPayment(Context context) {
        boolean canUseSystem = false;

        if (mIsLaterThanMiuiV6 && MiAccountManager.get(mContext).canUseSystem()) {
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo("com.xiaomi.payment", 0);
                if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    return canUseSystem;
                }
            } catch (PackageManager.NameNotFoundException e) {
                return canUseSystem;
            }

            Intent intent = new Intent(XmsfPaymentManager.ACTION_SYSTEM_PAYMENT);

            List<ResolveInfo> infos = context.getPackageManager().queryIntentServices(intent, 0);
            if (!infos.isEmpty() && context.checkCallingOrSelfPermission(PAYMENT_PERMISSION) != PackageManager.PERMISSION_DENIED) {
                canUseSystem = true;
            }
        }
        return canUseSystem;
    }

    /**
     * Prefers the system when its version is equal to or newer than the bundled library's. For
     * example, local 2.1.0 against system 2.3.0 gives a negative result, so the system is
     * preferred. On a pad with V6 or later it returns true without comparing. A missing system
     * version, or any exception from the comparison such as one caused by a two-part version,
     * gives false.
     */
    private boolean preferSystemPayment(Context context) {
        boolean preferSystemPayment = true;

        String localVer = XmsfLocalPaymentAdapter.getVersion(context);
        String systemVer = "";
        if (mIsLaterThanMiuiV6) {
            if (XmsfSystemV6PaymentAdapter.isPad(context)) {
                return preferSystemPayment;
            }
            systemVer = XmsfSystemV6PaymentAdapter.getVersion(context);
        }

        if (TextUtils.isEmpty(systemVer)) {
            preferSystemPayment = false;
        } else {
            try {
                preferSystemPayment = compareVersion(localVer, systemVer) <= 0;
            } catch (Exception e) {
                preferSystemPayment = false;
            }
        }

        return preferSystemPayment;
    }

    /**
     * Compare two version strings.
     *
     * @param ver1 version string 1
     * @param ver2 version string 2
     * @return 1 if ver1 is larger, 0 if two versions are equal, -1 if ver2 is larger
     */
    private int compareVersion(String ver1, String ver2) {
        // TextUtils.split takes a regular expression, hence the escaped dot; each version must
        // have exactly three numeric parts or IllegalArgumentException is thrown.
        String[] items1 = TextUtils.split(ver1, "\\.");
        String[] items2 = TextUtils.split(ver2, "\\.");

        if (items1.length != 3 || items2.length != 3) {
            throw new IllegalArgumentException();
        }

        // Compares part by part as integers, so 1.10.0 is newer than 1.9.0; the first unequal part
        // decides.
        for (int i = 0; i < 3; i++) {
            try {
                Integer a = Integer.parseInt(items1[i]);
                Integer b = Integer.parseInt(items2[i]);
                int v = a.compareTo(b);
                if (v != 0) {
                    return v;
                }
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException();
            }
        }

        return 0;
    }

    /**
     * The context of the first call builds the instance; later calls ignore theirs but must still
     * pass a non-null one.
     */
    public static XmsfPaymentManager get(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        if (sThis == null) {
            synchronized (XmsfPaymentManager.class) {
                if (sThis == null) {
                    sThis = new XmsfPaymentManager(context);
                }
            }
        }

        return sThis;
    }

    @Override
    public void payForOrder(Activity activity, String merchantId, String orderInfo, Bundle paymentInfo, IXmsfPaymentListener paymentListener) {
        mXmsfPaymentAdapter.payForOrder(activity, merchantId, orderInfo, paymentInfo, paymentListener);
    }

    @Override
    public void recharge(Activity activity, String merchantId, String servicePhoneNo, String signature) {
        mXmsfPaymentAdapter.recharge(activity, merchantId, servicePhoneNo, signature);
    }

    @Override
    public void getMiliBalance(Activity activity, String merchantId, String servicePhoneNo, String signature, IXmsfPaymentListener paymentListener) {
        mXmsfPaymentAdapter.getMiliBalance(activity, merchantId, servicePhoneNo, signature, paymentListener);
    }

    @Override
    public void gotoMiliCenter(Activity activity) {
        mXmsfPaymentAdapter.gotoMiliCenter(activity);
    }

    @Override
    public void gotoRechargeRecord(Activity activity, String merchantId, String signature) {
        mXmsfPaymentAdapter.gotoRechargeRecord(activity, merchantId, signature);
    }

    @Override
    public void gotoPayRecord(Activity activity, String merchantId, String signature) {
        mXmsfPaymentAdapter.gotoPayRecord(activity, merchantId, signature);
    }

    /**
     * Reports the version of whichever backend is in use: the system package's when it serves the
     * calls, otherwise the bundled library's.
     */
    public String getVersion(Context context) {
        if (mIsUseSystemPayment && mIsLaterThanMiuiV6) {
            return XmsfSystemV6PaymentAdapter.getVersion(context);
        }
        return XmsfLocalPaymentAdapter.getVersion(context);
    }
}
