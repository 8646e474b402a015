package com.xiaomi.payment.data;

import android.text.TextUtils;
import android.util.Base64;

import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Makes the payment server's connections: plain ones, and account ones that carry the session's
 * user id and service token and sign their parameters with the session's security key.
 */
public class ConnectionFactory {

    public static Connection createConnection(String url) {
        return new Connection(url);
    }

    public static Connection createAccountConnection(String url, final Session session) {
        return new Connection(url) {
            @Override
            protected void onPrepare() {
                mCookies.put("userId", session.getUserId());
                mCookies.put("serviceToken", session.getServiceToken());
                Parameter p = getParameter();
                p.add("deviceId", session.getDeviceId());
                // The previous signature is removed first so it is never signed itself. With no
                // security, no signature is sent.
                p.getParams().remove("signature");
                if (!TextUtils.isEmpty(session.getSecurity())) {
                    p.add("signature", sign(p.getParams(), session.getSecurity()));
                }
            }
        };
    }

    /**
     * HMAC-SHA1 over "name=value" pairs joined with '&', in name order, keyed by the security.
     */
    static String sign(Map<String, String> params, String security) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Values are signed raw, not percent-encoded, in the map's name order, which includes
            // deviceId.
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(security.getBytes("UTF-8"), "HmacSHA1"));
            // The 20-byte HMAC-SHA1 becomes 28 Base64 characters with no line breaks.
            return Base64.encodeToString(mac.doFinal(sb.toString().getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
