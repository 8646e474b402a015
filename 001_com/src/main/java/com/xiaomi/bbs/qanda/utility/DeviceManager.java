/*
 * Lazily created singleton that supplies an MD5 of the device id, kept in preferences across runs,
 * plus a static tablet check. The constructor holds the application context through a
 * SoftReference and loads the hash at once. getImeiMd5 tries the load again each time the stored
 * value is empty.
 */
package com.xiaomi.bbs.qanda.utility;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.qanda.util.HashUtils;
import com.xiaomi.bbs.business.feedback.utils.PreferencesUtil;
import com.xiaomi.bbs.util.StringUtils;
import com.xiaomi.bbs.qanda.util.SystemProperties;

import java.lang.ref.SoftReference;

public class DeviceManager {

    public static final String TAG = "DeviceManager";

    private SoftReference<Context> contextRef;

    private static DeviceManager instance;

    private static String imeiMd5;

    public static final String DEVICE_NAME_MI_FOUR = "cancro4";

    /**
     * The instance is created on first call; this check is not synchronized.
     */
    public static DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    private DeviceManager() {
        BbsApp app = BbsApp.getContext();
        this.contextRef = new SoftReference<Context>(app);
        loadImeiMd5();
    }

    public static boolean isTablet() {
        String characteristics = SystemProperties.get("ro.build.characteristics");
        // A missing property counts as not a tablet.
        return characteristics != null ? characteristics.contains("tablet") : false;
    }

    private void loadImeiMd5() {
        // If the context has been reclaimed, the singleton is cleared so the next getInstance
        // builds a new one.
        if (contextRef.get() == null) {
            instance = null;
            return;
        }
        // A value saved in preferences is used first, so the telephony service is only asked once
        // it succeeds.
        imeiMd5 = PreferencesUtil.getInfoString(contextRef.get(), "imei_md5");
        if (StringUtils.isEmpty(imeiMd5)) {
            TelephonyManager tm = (TelephonyManager) contextRef.get().getSystemService(Context.TELEPHONY_SERVICE);
            imeiMd5 = HashUtils.getMD5(tm.getDeviceId());
            PreferencesUtil.putInfoString(contextRef.get(), "imei_md5", imeiMd5);
        }
        if (StringUtils.isEmpty(imeiMd5)) {
            // Normalized to an empty string so callers never receive null from this field.
            imeiMd5 = "";
        }
    }

    public String getImeiMd5() {
        if (StringUtils.isEmpty(imeiMd5)) {
            loadImeiMd5();
        }
        return imeiMd5;
    }
}
