/*
 * Stand-in for the phone-number SDK's EncryptHttpClient (the vendor's SDK, which can't be had
 * here): the carrier gateway's client. There is no gateway here, so it only carries the context.
 */
package com.xiaomi.phonenum.obtain;

import android.content.Context;

public class EncryptHttpClient {
    public static class HttpFactory {
        final Context context;

        public HttpFactory(Context context) {
            this.context = context;
        }
    }
}
