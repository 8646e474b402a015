/*
 * Sends count events for the passport login, registration, activation-code and phone-verification
 * screens through the AccountStatInterface singleton. Most public methods pass a fixed event type
 * and the caller's value to the private statCountEvent, which adds the setup-guide flag and
 * package name to an extra map before reporting. The failure-reason methods skip that helper and
 * report only type and value, with no extra map. Each call builds its own map, so no state is
 * shared between calls.
 */
package com.xiaomi.passport.utils;

import android.text.TextUtils;

import com.xiaomi.accountsdk.account.stat.AccountStatInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * 埋点统计工具类
 */
public class PassportStatHelper {
    /**
     * Keys for the extra map; the source and phone-count entries only appear when
     * statActivatorPhoneCountEvent's conditions allow.
     */
    private static final String KEY_SOURCE = "source";
    private static final String KEY_IS_UP_LINK_PHONE_REGISTER = "isUpLinkPhoneRegister";
    private static final String KEY_ACTIVATOR_PHONE_NUM = "activator_phone_num";
    private static final String KEY_SELECTED_PHONE_INDEX = "selected_phone_index";
    private static final String KEY_ON_SETUP_GUIDE = "onSetupGuide";

    public static void statPasswordLoginCountEvent(String value, boolean onSetupGuide, String packageName) {
        // Passing null as extra lets statCountEvent create the map.
        statCountEvent("V3.0_password_login", value, onSetupGuide, packageName, null);
    }

    public static void statPhoneRegisterCountEvent(String value, boolean isUpLinkPhoneRegister, boolean onSetupGuide, String packageName) {
        // A fresh map per call, since statCountEvent writes its own entries into whatever map it
        // receives.
        Map<String, String> extraMap = new HashMap<>();
        // The flag travels as the text "true" or "false", because the extra map only holds
        // strings.
        extraMap.put(KEY_IS_UP_LINK_PHONE_REGISTER, String.valueOf(isUpLinkPhoneRegister));
        statCountEvent("V3.0_phone_reg", value, onSetupGuide, packageName, extraMap);
    }

    public static void statEmailRegisterCountEvent(String value, boolean onSetupGuide, String packageName) {
        statCountEvent("V3.0_email_reg", value, onSetupGuide, packageName, null);
    }

    public static void statAddAccountCountEvent(String value, boolean onSetupGuide, String packageName) {
        statCountEvent("V3.0_add_account", value, onSetupGuide, packageName, null);
    }

    public static void statLoginFailureReasonCountEvent(String value) {
        // Uses the two-argument overload, so no setup-guide flag or package name is attached.
        AccountStatInterface.getInstance().statCountEvent("V3.0_login_failure", value);
    }

    public static void statPhoneRegFailureReasonCountEvent(String value) {
        AccountStatInterface.getInstance().statCountEvent("V3.0_phone_reg_failure", value);
    }

    public static void statEmailRegFailureReasonCountEvent(String value) {
        AccountStatInterface.getInstance().statCountEvent("V3.0_email_reg_failure", value);
    }

    public static void statVerifyPhoneFailureReasonCountEvent(String value) {
        AccountStatInterface.getInstance().statCountEvent("V3.0_verify_phone_failure", value);
    }

    /**
     * 激活码界面交互的统计
     *
     * @param value              统计内容里面第一个参数
     * @param activatorPhoneNum  一个激活码中包含的手机号码数量，为 0 时不统计号码数量和选中的号码
     * @param selectedPhoneIndex 当前用户选中第几个电话号码
     * @param source             来源页面，为空时不统计
     * @param onSetupGuide       是否在开机向导里面
     * @param packageName        SDK 的包名或者 APK 自身的包名
     */
    public static void statActivatorPhoneCountEvent(String value, int activatorPhoneNum, int selectedPhoneIndex,
                                                    String source, boolean onSetupGuide, String packageName) {
        Map<String, String> extra = new HashMap<>();
        // Example: activatorPhoneNum 2 and selectedPhoneIndex 1 add "2" and "1"; with 0, neither
        // key is written, even when an index is passed.
        if (activatorPhoneNum != 0) {
            extra.put(KEY_ACTIVATOR_PHONE_NUM, String.valueOf(activatorPhoneNum));
            extra.put(KEY_SELECTED_PHONE_INDEX, String.valueOf(selectedPhoneIndex));
        }
        // TextUtils.isEmpty treats null and "" alike, so neither adds a source entry.
        if (!TextUtils.isEmpty(source)) {
            extra.put(KEY_SOURCE, source);
        }
        statCountEvent("V3.0_activator_phone", value, onSetupGuide, packageName, extra);
    }

    /**
     * 电话验证界面的统计
     *
     * @param value        统计内容
     * @param onSetupGuide 是否在开机向导里面
     * @param packageName  SDK 的包名或者 APK 自身的包名
     */
    public static void statPhoneTicketCountEvent(String value, boolean onSetupGuide, String packageName) {
        statCountEvent("V3.0_phone_ticket", value, onSetupGuide, packageName, null);
    }

    /**
     * 统计次数接口
     *
     * @param type         统计的类别
     * @param value        具体的结果
     * @param onSetupGuide 是否在开机向导里面
     * @param packageName  SDK 的包名或者 APK 自身的包名
     * @param extra        额外的统计参数
     */
    private static void statCountEvent(String type, String value, boolean onSetupGuide, String packageName, Map<String, String> extra) {
        // A null extra is replaced, so callers with no extra parameters still get the two common
        // entries.
        if (extra == null) {
            extra = new HashMap<>();
        }
        // These puts run after the caller's entries, so they override any caller value under the
        // same keys; a null packageName is stored as a null value.
        extra.put(KEY_ON_SETUP_GUIDE, String.valueOf(onSetupGuide));
        extra.put("package_name", packageName);
        AccountStatInterface.getInstance().statCountEvent(type, value, extra);
    }
}
