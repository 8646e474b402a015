package com.xiaomi.bbs.network;

import android.util.Base64;

/** Base64 in the URL-safe alphabet ('-' and '_'), one line, as the liveness result is passed on. */
public class UrlBase64Coder {

    public static byte[] encode(byte[] data) {
        // NO_WRAP keeps the output on one line; the '=' padding stays, since NO_PADDING is not
        // set.
        return Base64.encode(data, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
