/*
 * Detects the MIUI version and specific device families once, at class load. It reads
 * android.os.Build DEVICE and MODEL strings and system properties through SystemProperties. Static
 * fields are set in declaration order, and several flags are built from flags above them, so
 * reordering can leave a dependent flag reading false. IS_MIUI is filled in the static block from
 * the nested VERSION.MIUI_INT and the MIUI_6 code.
 */
package com.xiaomi.bbs.qanda.util;

import android.text.TextUtils;

public class Build extends android.os.Build {

    /** MIUI version codes, compared against {@link Build.VERSION#MIUI_INT}. */
    public static class VERSION_CODES extends android.os.Build.VERSION_CODES {
        /** Should be used with {@link Build.VERSION#MIUI_INT} */
        public static final int MIUI_6 = 4;

        /** MIUI 7 */
        public static final int MIUI_7 = 5;
    }

    /** An extended version of <code>Build.VERSION</code>. */
    public static class VERSION extends android.os.Build.VERSION {
        /** Should be used with {@link Build.VERSION_CODES}. */
        public static final int MIUI_INT = SystemProperties.getInt("ro.miui.ui.version.code", 0);
    }

    private static final String VERSION_NAME_PATTERN = "\\d+.\\d+.\\d+(-internal)?";

    /**
     * Most device flags compare the Build.DEVICE codename. Others, such as IS_MI1S and IS_MI2A,
     * compare the marketed Build.MODEL.
     */
    public static final boolean IS_MIONE = "mione".equals(Build.DEVICE)
            || "mione_plus".equals(Build.DEVICE);

    public static final boolean IS_MI1S = "MI 1S".equals(Build.MODEL)
            || "MI 1SC".equals(Build.MODEL);

    public static final boolean IS_MITWO = "aries".equals(Build.DEVICE)
            || "taurus".equals(Build.DEVICE) || "taurus_td".equals(Build.DEVICE);
    public static final boolean IS_MI2A = "MI 2A".equals(Build.MODEL)
            || "MI 2A TD".equals(Build.MODEL);
    /**
     * The "cancro" device is shared by two families and is split by model prefix. "MI 3..." sets
     * IS_MITHREE, and "MI 4..." sets IS_MIFOUR.
     */
    public static final boolean IS_MITHREE = "pisces".equals(Build.DEVICE)
            || ("cancro".equals(Build.DEVICE) && Build.MODEL.startsWith("MI 3"));
    /**
     * This reads IS_MITHREE, so it must stay below it. A static final read before its initializer
     * runs sees false.
     */
    public static final boolean IS_MITHREE_CDMA = IS_MITHREE && "MI 3C".equals(Build.MODEL);
    public static final boolean IS_MITHREE_TDSCDMA = IS_MITHREE && "TD".equals(SystemProperties.get("persist.radio.modem"));

    public static final boolean IS_MIFOUR = "cancro".equals(Build.DEVICE) && Build.MODEL.startsWith("MI 4");
    /**
     * The four IS_MIFOUR variants differ only in the persist.radio.modem value they compare.
     */
    public static final boolean IS_MIFOUR_CDMA = IS_MIFOUR && "CDMA".equals(SystemProperties.get("persist.radio.modem"));
    public static final boolean IS_MIFOUR_LTE_CM = IS_MIFOUR && "LTE-CMCC".equals(SystemProperties.get("persist.radio.modem"));
    public static final boolean IS_MIFOUR_LTE_CU = IS_MIFOUR && "LTE-CU".equals(SystemProperties.get("persist.radio.modem"));
    public static final boolean IS_MIFOUR_LTE_CT = IS_MIFOUR && "LTE-CT".equals(SystemProperties.get("persist.radio.modem"));

    public static final boolean IS_HONGMI_TWO_A = "armani".equals(Build.DEVICE);
    public static final boolean IS_HONGMI_TWO_S = "HM2014011".equals(Build.DEVICE) || "HM2014012".equals(Build.DEVICE);
    public static final boolean IS_HONGMI_TWOS_LTE_MTK = "HM2014501".equals(Build.DEVICE);
    /**
     * ORs in IS_HONGMI_TWO_A and IS_HONGMI_TWO_S, which must be declared above this line.
     */
    public static final boolean IS_HONGMI_TWO =
            "HM2013022".equals(Build.DEVICE)
            || "HM2013023".equals(Build.DEVICE)
            || IS_HONGMI_TWO_A || IS_HONGMI_TWO_S;

    public static final boolean IS_HONGMI_TWOX_CU = "HM2014811".equals(Build.DEVICE);
    public static final boolean IS_HONGMI_TWOX_CT = "HM2014812".equals(Build.DEVICE) || "HM2014821".equals(Build.DEVICE);
    public static final boolean IS_HONGMI_TWOX_CM = "HM2014813".equals(Build.DEVICE) || "HM2014112".equals(Build.DEVICE);
    public static final boolean IS_HONGMI_TWOX_IN = "HM2014818".equals(Build.DEVICE);
    public static final boolean IS_HONGMI_TWOX_SA = "HM2014817".equals(Build.DEVICE);
    public static final boolean IS_HONGMI_TWOX_BR = "HM2014819".equals(Build.DEVICE);

    /**
     * True when any one of the six regional flags above is set.
     */
    public static final boolean IS_HONGMI_TWOX =
            IS_HONGMI_TWOX_CU || IS_HONGMI_TWOX_CT
                    || IS_HONGMI_TWOX_CM || IS_HONGMI_TWOX_IN
                    || IS_HONGMI_TWOX_SA || IS_HONGMI_TWOX_BR;

    /**
     * The "ido" prefix matches any device name that starts with it, not one exact codename.
     */
    public static final boolean IS_HONGMI_THREE =
            "lcsh92_wet_jb9".equals(Build.DEVICE)
            || "lcsh92_wet_tdd".equals(Build.DEVICE)
            || Build.DEVICE.startsWith("ido");
    public static final boolean IS_HONGMI_THREE_LTE = "dior".equals(Build.DEVICE);
    
    /** ro.product.mod_device ends with _alpha */
    public static final boolean IS_ALPHA_BUILD = SystemProperties.get("ro.product.mod_device","").endsWith("_alpha");

    /**
     * Is development version?
     */
    public static final boolean IS_DEVELOPMENT_VERSION = !TextUtils.isEmpty(VERSION.INCREMENTAL)
            && VERSION.INCREMENTAL.matches(VERSION_NAME_PATTERN);

    /**
     * IS_MIUI is public and not final, and it is set only in the static block below.
     */
    public static boolean IS_MIUI;

    static {
        // MIUI_INT defaults to 0 when the property is missing, which gives false. A code of 5
        // (MIUI_7) passes the check against MIUI_6 = 4 and gives true.
        IS_MIUI = VERSION.MIUI_INT >= VERSION_CODES.MIUI_6 ? Boolean.TRUE : Boolean.FALSE;
    }

}
