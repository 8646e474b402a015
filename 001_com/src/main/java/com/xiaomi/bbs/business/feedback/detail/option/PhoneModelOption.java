/*
 * Extends the select option for the phone model field with a way to preselect the entry that
 * matches the running device. indexOfModel reads device and model strings and flags from the
 * project's Build class, turns them into one of the string keys below, and returns that key's
 * position in the sorted items list. A direct codename table is tried first, then family flags in
 * a fixed order. Only when no family flag matches does it fall back to the parent's generic
 * device/model search. Every path returns -1 when the chosen key is not among the options.
 */
package com.xiaomi.bbs.business.feedback.detail.option;

import com.xiaomi.bbs.business.feedback.utils.Build;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneModelOption extends FeedbackSelectOption {

    public PhoneModelOption(JSONObject jsonObj) throws JSONException {
        super(jsonObj);
    }

    /**
     * FeedbackSelectOption.format compares this with the optionid string to decide when to create
     * this class.
     */
    public static final String ID = String.valueOf(PHONE_MODEL);

    /**
     * Maps a device codename to an option key; an exact codename hit here takes precedence over
     * every flag check in indexOfModel.
     */
    private static final Map<String, String> phoneModelMap = new HashMap<String, String>() {
        {
            put("leo", MI_NOTE_PRO);
            put("libra", MI_FOUR_C);
            put("virgo", MI_NOTE);

            put("aqua", MI_FOUR_S);
            put("virgo_lte_ct", MI_NOTE_LTE);
            put("mocha",MI_PAD_ONE);
            put("latte",MI_PAD_TWO);
            put("kenzo",HONGMI_NOTE_THREE_LTE);
            put("hennessy",HONGMI_NOTE_THREE);
            put("hermes",HONGMI_NOTE_TWO);
            put("ido",HONGMI_THREE);
            put("lte26007", HONGMI_TWO_A);
        }
    };

    /**
     * These are compile-time constants, so the map initializer above sees their values even though
     * they are declared after it. Some keys are reachable only through the flag branches, not
     * through the map.
     */
    private static final String MI_NOTE_LTE = "74";
    private static final String MI_PAD_TWO = "77";
    public static final String MI_NOTE_PRO = "73";
    private static final String MI_NOTE = "66";
    private static final String MI_FOUR_C = "76";
    private static final String MI_FOUR_CDMA = "60";
    private static final String MI_FOUR_WCDMA = "59";
    private static final String MI_FOUR_LTE_CM = "61";
    private static final String MI_FOUR_LTE_CU = "64";
    private static final String MI_FOUR_LTE_CT = "71";
    private static final String MI_FOUR_S = "81";
    private static final String MI_PAD_ONE = "56";
    private static final String MI_THREE_CDMA = "52";
    private static final String MI_THREE_TDSCDMA = "43";
    private static final String MI_THREE_WCDMA = "46";
    private static final String MI_TWO_S = "38";
    private static final String MI_TWO_A = "39";
    private static final String MI_TWO = "36";
    private static final String MI_ONE_S = "29";
    private static final String MI_ONE = "12";
    private static final String HONGMI_TWO_WCDMA = "48";
    private static final String HONGMI_TWO_TDSCDMA = "42";
    private static final String HONGMI_TWOS_WCDMA = "67";
    private static final String HONGMI_TWOS_TDSCDMA = "54";
    private static final String HONGMI_TWOS_CDMA = "50";
    private static final String HONGMI_TWOS_LTE = "63";
    private static final String HONGMI_TWOX_WCDMA = "69";
    private static final String HONGMI_TWOX_TDSCDMA = "68";
    private static final String HONGMI_TWOX_CDMA = "70";
    private static final String HONGMI_THREE_WCDMA = "55";
    private static final String HONGMI_THREE_TDSCDMA = "65";
    private static final String HONGMI_THREE = "79";
    private static final String HONGMI_THREE_LTE = "62";
    private static final String HONGMI_NOTE_TWO = "75";
    private static final String HONGMI_NOTE_THREE_LTE = "80";
    private static final String HONGMI_NOTE_THREE = "78";
    private static final String HONGMI_TWO_A = "72";

    public int indexOfModel() {
        // Both strings are read once, up front; model is used only by the MI_TWO branch and the
        // final fallback.
        final String model = Build.MODEL;
        final String device = Build.DEVICE;

        // The codename lookup comes first, so a listed device resolves here even if a later family
        // flag would also be true.
        if (phoneModelMap.containsKey(device)) {
            return findIndexByKey(phoneModelMap.get(device));
        } else if (Build.IS_MIFOUR) {
            final String key;
            // Within a family the sub-flags are checked in order and the final else is the
            // default, so a device with no narrower flag set gets MI_FOUR_WCDMA.
            if (Build.IS_MIFOUR_LTE_CM) {
                key = MI_FOUR_LTE_CM;
            } else if (Build.IS_MIFOUR_LTE_CU) {
                key = MI_FOUR_LTE_CU;
            } else if (Build.IS_MIFOUR_LTE_CT) {
                key = MI_FOUR_LTE_CT;
            } else if (Build.IS_MIFOUR_CDMA) {
                key = MI_FOUR_CDMA;
            } else {
                key = MI_FOUR_WCDMA;
            }
            return findIndexByKey(key);
        } else if (Build.IS_MITHREE) {
            final String key;
            if (Build.IS_MITHREE_TDSCDMA) {
                key = MI_THREE_TDSCDMA;
            } else if (Build.IS_MITHREE_CDMA) {
                key = MI_THREE_CDMA;
            } else {
                key = MI_THREE_WCDMA;
            }
            return findIndexByKey(key);
        } else if (Build.IS_MITWO) {
            final String key;
            if (Build.IS_MI2A) {
                key = MI_TWO_A;
            } else if (model.startsWith("MI 2S")) {
                key = MI_TWO_S;
            } else {
                key = MI_TWO;
            }
            return findIndexByKey(key);
        } else if (Build.IS_MIONE) {
            final String key = Build.IS_MI1S ? MI_ONE_S : MI_ONE;
            return findIndexByKey(key);
        } else if (Build.IS_HONGMI_TWO) {
            final String key;
            // Exact device strings select the two base variants before the IS_HONGMI_TWO_S flag is
            // consulted.
            if ("HM2013022".equals(device)) {
                key = HONGMI_TWO_TDSCDMA;
            } else if ("HM2013023".equals(device)) {
                key = HONGMI_TWO_WCDMA;
            } else if (Build.IS_HONGMI_TWO_S) {
                key = HONGMI_TWOS_TDSCDMA;
            } else {
                key = HONGMI_TWOS_WCDMA;
            }
            return findIndexByKey(key);
        } else if (Build.IS_HONGMI_TWOS_LTE_MTK) {
            return findIndexByKey(HONGMI_TWOS_LTE);
        } else if (Build.IS_HONGMI_TWOX) {
            final String key;
            if (Build.IS_HONGMI_TWOX_CM) {
                key = HONGMI_TWOX_TDSCDMA;
            } else if (Build.IS_HONGMI_TWOX_CT) {
                key = HONGMI_TWOX_CDMA;
            } else
                key = HONGMI_TWOX_WCDMA;
            return findIndexByKey(key);
        } else if (Build.IS_HONGMI_THREE) {
            final String key;
            if ("lcsh92_wet_tdd".endsWith(device)) {
                key = HONGMI_THREE_TDSCDMA;
            } else {
                key = HONGMI_THREE_WCDMA;
            }
            return findIndexByKey(key);
        } else if (Build.IS_HONGMI_THREE_LTE) {
            return findIndexByKey(HONGMI_THREE_LTE);
        } else {
            // No family flag matched, so the parent's mapping-then-name search decides; a null
            // result becomes -1 through indexOf.
            return items.indexOf(searchItemByDeviceModel(device, model));
        }

    }
}
