/*
 * Sends this module's Volley requests through one shared queue and adds the session cookie and
 * User-Agent to the headers of each request. getInstance returns one process-wide object. Call
 * init with a Context before posting or clearing requests, because those methods use the queue
 * field directly. For string POST requests, if the login manager holds a security key, the form
 * parameters are replaced by an encrypted payload and a signature that depends on the request
 * path. Each request carries the caller's tag so that clearRequest can cancel the group together.
 */
package com.xiaomi.bbs.plugin.admin.user;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.network.AESEncryption;
import com.xiaomi.bbs.network.MD5;
import com.xiaomi.bbs.network.NetworkUtil;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestQueueManager {
    private final static String TAG = RequestQueueManager.class.getSimpleName();

    private RequestQueue mRequestQueue;
    private static RequestQueueManager sInstance;

    public static RequestQueueManager getInstance() {
        if (sInstance == null) {
            sInstance = new RequestQueueManager();
        }
        return sInstance;
    }

    /**
     * Cancels every queued or running request whose tag matches, using the tags set by the two
     * post methods.
     */
    public void clearRequest(Object tag) {
        mRequestQueue.cancelAll(tag);
    }

    public Map<String,String> addSessionCookie(Map<String,String> superMap) {
        // Works on a copy of the headers Volley supplies, then adds Cookie and, only when it is
        // non-empty, User-Agent.
        Map<String, String> headers = new HashMap<String, String>(superMap);
        LoginManager lm = LoginManager.getInstance();
        String cookie = null;
        try {
            if (lm != null && lm.getServiceToken() != null && !TextUtils.isEmpty(lm.getServiceToken())) {
                // The token is URL-encoded as UTF-8 so that characters such as '+' or '=' stay
                // intact inside the cookie value.
                cookie = "serviceToken=" + URLEncoder.encode(lm.getServiceToken(), "UTF-8");
            }
            LogUtil.d(TAG, "RequestQueueManager cookie set=" + (cookie != null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        headers.put("Cookie",cookie);

        String userAgent = NetworkUtil.buildUserAgent(BbsApp.getContext());
        if (!TextUtils.isEmpty(userAgent)) {
            headers.put("User-Agent", userAgent);
        }

        return headers;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("Not initialized");
        }
    }

    public void init(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    public JsonObjectRequest postJsonRequest(Object tag, String url, JSONObject jsonObject,
                                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // With this constructor Volley sends POST when jsonObject is non-null and GET when it is
        // null; getHeaders adds the cookie when the request is sent.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, jsonObject, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addSessionCookie(super.getHeaders());
            }
        };

        jsonObjectRequest.setTag(tag);
        mRequestQueue.add(jsonObjectRequest);
        return jsonObjectRequest;
    }

    public StringRequest postStringRequest(Object tag, final String url, final Map<String,String> map,
                                           Response.Listener<String> listener, Response.ErrorListener errorListener) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addSessionCookie(super.getHeaders());
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // With a security key, the caller's parameters are sent only as the encrypted s
                // and p pair. If the URL cannot be parsed, the plain map is sent instead.
                LoginManager lm = LoginManager.getInstance();
                if (lm != null && !TextUtils.isEmpty(lm.getSecurity())) {
                    String sKey = lm.getSecurity();
                    try {
                        URI uri = new URI(url);
                        return encrypt(uri, map, sKey);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return map;
            }
        };

        stringRequest.setTag(tag);
        mRequestQueue.add(stringRequest);
        return stringRequest;
    }

    private Map<String, String> encrypt(URI uri, Map<String, String> pair, String securityKey) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            JSONObject obj = new JSONObject();
            // Example payload: {uid: "7"} becomes {"uid":"7","nonce":"<random>","timestamp":12}
            // when the clock reads 12345 ms, because the timestamp is in whole seconds.
            for (String key : pair.keySet()) {
                obj.put(key, pair.get(key));
            }
            obj.put("nonce", createNonce());
            obj.put("timestamp", System.currentTimeMillis() / 1000);
            String json = obj.toString();
            String md5Key = MD5.MD5_32(securityKey);
            String sJson = AESEncryption.hexEncrypt(json, md5Key);
            String s = uri.getPath()+ sJson + securityKey;
            String md5s = MD5.MD5_32(s);
            map.put("s", md5s);
            map.put("p", sJson);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (AESEncryption.AESEncodeException e) {
            e.printStackTrace();
        }
        // Every put comes after the last step that can throw, so a failure returns an empty map.
        return map;
    }

    private String createNonce() {
        Random rand = new Random();
        int nonce = Math.abs(rand.nextInt());
        return String.valueOf(nonce);
    }
}
