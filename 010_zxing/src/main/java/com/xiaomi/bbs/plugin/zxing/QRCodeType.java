package com.xiaomi.bbs.plugin.zxing;

/**
 * Kinds of scan result. NONE is a real constant, not a null.
 */
public enum QRCodeType {
    THREAD_ID, BBS_URL, WEB_URL, TEXT, INTENT, PLUGIN, NONE
}
