/*
 * Extends android.os.Build with device and firmware flags that are computed once, when the class
 * initializes, from DEVICE, MODEL, INCREMENTAL and properties read through SystemProperties.
 * Composite flags such as IS_HONGMI_TWO, IS_HONGMI_TWOX and IS_MITHREE_CDMA are built from simpler
 * flags declared above them, because static fields initialize in textual order.
 * IS_DEVELOPMENT_VERSION and IS_MIUI are set last, in the static block.
 */
package com.xiaomi.bbs.business.feedback.utils;

import android.text.TextUtils;

import com.xiaomi.bbs.qanda.util.SystemProperties;

public class Build extends android.os.Build {
	public static class VERSION extends android.os.Build.VERSION {
		/**
		 * Reads the integer property, passing 0 as the fallback. IS_MIUI compares this value with
		 * VERSION_CODES.MIUI_6.
		 */
		public static final int MIUI_INT = SystemProperties.getInt(
				"ro.miui.ui.version.code", 0);
	}

	public static class VERSION_CODES extends android.os.Build.VERSION_CODES {
		/**
		 * With MIUI_6 at 4, a MIUI_INT of 4 or 5 sets IS_MIUI to true, and 3 sets it to false.
		 */
		public static final int MIUI_6 = 4;
		public static final int MIUI_7 = 5;
	}

	/**
	 * Putting the literal first means a null DEVICE gives false instead of throwing.
	 */
	public static final boolean IS_MIONE = "mione".equals(Build.DEVICE)
			|| "mione_plus".equals(Build.DEVICE);
	public static final boolean IS_MI1S = "MI 1S".equals(Build.MODEL)
			|| "MI 1SC".equals(Build.MODEL);

	public static final boolean IS_MITWO = "aries".equals(Build.DEVICE)
			|| "taurus".equals(Build.DEVICE)
			|| "taurus_td".equals(Build.DEVICE);
	public static final boolean IS_MI2A = "MI 2A".equals(Build.MODEL)
			|| "MI 2A TD".equals(Build.MODEL);
	/**
	 * The startsWith call runs only when DEVICE is "cancro", because && short-circuits. IS_MIFOUR
	 * uses the same device with an "MI 4" model prefix, so the two flags separate by model.
	 */
	public static final boolean IS_MITHREE = "pisces".equals(Build.DEVICE)
			|| ("cancro".equals(Build.DEVICE) && Build.MODEL.startsWith("MI 3"));
	/**
	 * Reads IS_MITHREE, which is already set because it is declared above. Declared below it,
	 * IS_MITHREE would still be false here.
	 */
	public static final boolean IS_MITHREE_CDMA = IS_MITHREE
			&& "MI 3C".equals(Build.MODEL);
	public static final boolean IS_MITHREE_TDSCDMA = IS_MITHREE
			&& "TD".equals(SystemProperties.get("persist.radio.modem"));

	public static final boolean IS_MIFOUR = "cancro".equals(DEVICE)
			&& MODEL.startsWith("MI 4");
	/**
	 * Each modem variant requires IS_MIFOUR plus an exact persist.radio.modem value, so at most
	 * one of these four flags can be true.
	 */
	public static final boolean IS_MIFOUR_CDMA = IS_MIFOUR && "CDMA".equals(SystemProperties.get("persist.radio.modem"));
	public static final boolean IS_MIFOUR_LTE_CM = IS_MIFOUR && "LTE-CMCC".equals(SystemProperties.get("persist.radio.modem"));
	public static final boolean IS_MIFOUR_LTE_CU = IS_MIFOUR && "LTE-CU".equals(SystemProperties.get("persist.radio.modem"));
	public static final boolean IS_MIFOUR_LTE_CT = IS_MIFOUR && "LTE-CT".equals(SystemProperties.get("persist.radio.modem"));
	public static final boolean IS_HONGMI_TWO_A = "armani"
			.equals(Build.DEVICE);
	public static final boolean IS_HONGMI_TWO_S = "HM2014011".equals(Build.DEVICE)
			|| "HM2014012".equals(Build.DEVICE);
	public static final boolean IS_HONGMI_TWOS_LTE_MTK = "HM2014501"
			.equals(Build.DEVICE);
	/**
	 * Includes IS_HONGMI_TWO_A and IS_HONGMI_TWO_S, so moving those declarations below this line
	 * would leave them false here.
	 */
	public static final boolean IS_HONGMI_TWO = "HM2013022".equals(Build.DEVICE)
			|| "HM2013023".equals(Build.DEVICE) || IS_HONGMI_TWO_A || IS_HONGMI_TWO_S;
	public static final boolean IS_HONGMI_TWOX_CU = "HM2014811"
			.equals(Build.DEVICE);
	public static final boolean IS_HONGMI_TWOX_CT = "HM2014812"
			.equals(Build.DEVICE) || "HM2014821".equals(Build.DEVICE);
	public static final boolean IS_HONGMI_TWOX_CM = "HM2014813"
			.equals(Build.DEVICE) || "HM2014112".equals(Build.DEVICE);
	public static final boolean IS_HONGMI_TWOX_IN = "HM2014818"
			.equals(Build.DEVICE);
	public static final boolean IS_HONGMI_TWOX_SA = "HM2014817"
			.equals(Build.DEVICE);
	public static final boolean IS_HONGMI_TWOX_BR = "HM2014819"
			.equals(Build.DEVICE);
	/**
	 * True when any one of the six regional flags above is set.
	 */
	public static final boolean IS_HONGMI_TWOX = IS_HONGMI_TWOX_CU
			|| IS_HONGMI_TWOX_CT || IS_HONGMI_TWOX_CM || IS_HONGMI_TWOX_IN
			|| IS_HONGMI_TWOX_SA || IS_HONGMI_TWOX_BR;
	/**
	 * Matches two exact device names or any DEVICE that begins with "ido".
	 */
	public static final boolean IS_HONGMI_THREE = "lcsh92_wet_jb9"
			.equals(Build.DEVICE)
			|| "lcsh92_wet_tdd".equals(Build.DEVICE)
			|| Build.DEVICE.startsWith("ido");
	public static final boolean IS_HONGMI_THREE_LTE = "dior"
			.equals(Build.DEVICE);

	/**
	 * True when the product mod_device property ends with "_alpha".
	 */
	public static final boolean IS_ALPHA_BUILD = SystemProperties.get("ro.product.mod_device", "")
			.endsWith("_alpha");

	public static final boolean IS_DEVELOPMENT_VERSION;
	/**
	 * String.matches requires a whole-string match. "7.1.5" and "7.1.5-internal" match, but
	 * "V7.1.5" does not.
	 */
	private static final String INCREMENTAL_VERSION_PATTERN = "\\d+.\\d+.\\d+(-internal)?";

	/**
	 * Unlike the other flags it is not final, so code elsewhere can reassign it after the static
	 * block sets it.
	 */
	public static boolean IS_MIUI;

	static {
		// An empty INCREMENTAL is rejected before matches is called.
		IS_DEVELOPMENT_VERSION = !TextUtils.isEmpty(Build.VERSION.INCREMENTAL)
				&& Build.VERSION.INCREMENTAL
				.matches(INCREMENTAL_VERSION_PATTERN);
		IS_MIUI = (Build.VERSION.MIUI_INT >= VERSION_CODES.MIUI_6 ? true
				: false);
	}
}
