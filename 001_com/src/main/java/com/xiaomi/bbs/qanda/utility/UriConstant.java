/*
 * Holds shared URI-related constants: scheme, authority and MIME strings, plus one prebuilt Intent
 * for a traffic purchase screen.
 */
package com.xiaomi.bbs.qanda.utility;

import android.content.Intent;
import android.os.Bundle;

/**
 * 常用URI
 */

public class UriConstant {
    /**
     * Built once during class initialization and shared by every reader; Intent is mutable, so
     * callers should copy it before adding extras or flags.
     */
    public static final Intent TRAFFIC_RECHARGE_INTENT = buildTrafficRechargeIntent();

    /**
     * 流量商城
     */
    private static Intent buildTrafficRechargeIntent() {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_key_purchase_from", "100028");
        // The purchase source is nested in its own Bundle under bundle_key_com rather than placed
        // as a top-level extra, so a receiver must unwrap that Bundle to read it.
        return new Intent("miui.intent.action.NETWORKASSISTANT_TRAFFIC_PURCHASE").putExtra("bundle_key_com", bundle);
    }

    public static class Scheme {
        public static final String HTTP = "http";
        public static final String HTTPS = "https";
        public static final String SECRET_CODE = "android_secret_code";
    }

    public static class Authority {
        public static final String SECRET_CODE_BUGREPORT = "284";
        public static final String AD_HOST = "api.ad.xiaomi.com";
        public static final String MI_MARKET = "app.mi.com";
        public static final String XIAOMI_MARKET = "app.xiaomi.com";
    }

    public static class MIME {
        public static final String IMAGE = "image/*";
        public static final String IMAGE_JPEG = "image/jpeg";
        public static final String IMAGE_PNG = "image/png";
        public static final String HTML = "text/html";
        public static final String TEXT_PLAIN = "text/plain";
    }
}
