package com.xiaomi.bbs.plugin.zxing;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

/**
 * Kinds of scan result. NONE is a real constant, not a null.
 */
public enum QRCodeType {
    THREAD_ID, BBS_URL, WEB_URL, TEXT, INTENT, PLUGIN, NONE;

    /** The forum's links, as its web pages write them (see the app's DefaultWebViewClient). */
    public static final String BBS_HOST = "bbs.xiaomi.cn";
    private static final String[] THREAD_URL_PREFIXES = {
            "http://bbs.xiaomi.cn/t-", "http://bbs.xiaomi.cn/thread/index/tid/"};
    private static final String PLUGIN_URL_PREFIX = "http://bbs.xiaomi.cn/#plugin/";
    private static final String[] INTENT_URL_PREFIXES = {
            "http://bbs.xiaomi.cn/#intent/", "http://bbs.xiaomi.cn/#actionview/"};

    /**
     * The kind of a scanned text: a forum thread link, a forum plug-in or app link, another
     * forum page, another web address (with or without its scheme), or plain text. An empty
     * text is NONE.
     */
    public static QRCodeType of(String text) {
        if (TextUtils.isEmpty(text)) {
            return NONE;
        }
        if (!TextUtils.isEmpty(threadId(text))) {
            return THREAD_ID;
        }
        if (text.startsWith(PLUGIN_URL_PREFIX)) {
            return PLUGIN;
        }
        for (String prefix : INTENT_URL_PREFIXES) {
            if (text.startsWith(prefix)) {
                return INTENT;
            }
        }
        if (Patterns.WEB_URL.matcher(text).matches()) {
            Uri uri = Uri.parse(text.contains("://") ? text : "http://" + text);
            return BBS_HOST.equalsIgnoreCase(uri.getHost()) ? BBS_URL : WEB_URL;
        }
        return TEXT;
    }

    /** The thread id of a forum thread link: what follows its prefix; null for other texts. */
    public static String threadId(String text) {
        for (String prefix : THREAD_URL_PREFIXES) {
            if (text.startsWith(prefix)) {
                return text.substring(prefix.length());
            }
        }
        return null;
    }
}
