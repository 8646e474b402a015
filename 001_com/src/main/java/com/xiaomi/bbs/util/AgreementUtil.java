/*
 * Keeps whether the CTA prompt should still be shown, stored as an inverted boolean flag in the
 * app's info preferences.
 */
package com.xiaomi.bbs.util;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.business.feedback.utils.PreferencesUtil;

/**
 * 签署隐私权相关的工具类
 *
 */
public class AgreementUtil {

    private static final String LOG_TAG = "AgreementUtil";

    private static final String MARKET_NAME = "mi_market";
    private static final String APP_NAME = "xiaomibbs";
    public static boolean needCtaPrompt() {
        // When the key is absent the read gives false, so the prompt is needed until
        // setCtaPrompt(false) has been saved.
        return !PreferencesUtil.getInfoPreferences(BbsApp.getContext()).getBoolean("cta_no_prompt", false);
    }

    public static void setCtaPrompt(boolean needPrompt) {
        // Stores the inverse so the key keeps its meaning of "do not prompt"; commit writes
        // synchronously.
        PreferencesUtil.getInfoPreferences(BbsApp.getContext()).edit().putBoolean("cta_no_prompt", !needPrompt).commit();
    }

}
