/*
 * Wraps one shared Volley RequestQueue behind a lazily created singleton. init must run before
 * clearRequest or either request method, since they use mRequestQueue directly; getRequestQueue
 * instead throws IllegalStateException when the queue is unset. Each request built here overrides
 * getHeaders to pass Volley's default headers through addSessionCookie, so the login service token
 * travels as a Cookie header. Each request is also tagged, so clearRequest can cancel a whole
 * group by that tag.
 */
package com.xiaomi.bbs.plugin.search.ui;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络请求队列管理类
 */
public class RequestQueueManager {

    private static final String TAG = RequestQueueManager.class.getSimpleName();
    private RequestQueue mRequestQueue;
    private static RequestQueueManager sInstance;

    public static RequestQueueManager getInstance() {
        if (sInstance == null) {
            sInstance = new RequestQueueManager();
        }
        return sInstance;
    }

    public void clearRequest(Object tag) {
        mRequestQueue.cancelAll(tag);
    }

    /**
     * Copies the given headers into a new HashMap, so the Cookie entry can be added without
     * touching the map that super returned. The token is URL-encoded as UTF-8. When LoginManager
     * has no non-empty token, the Cookie key is still put, with the value null.
     */
    public Map<String, String> addSessionCookie(Map<String, String> superMap) {
        HashMap<String, String> childMap = new HashMap<String, String>(superMap);
        LoginManager lm = LoginManager.getInstance();
        String cookie = null;
        try {
            if (lm != null && lm.getServiceToken() != null && !TextUtils.isEmpty(lm.getServiceToken())) {
                cookie = "serviceToken=" + URLEncoder.encode(lm.getServiceToken(), "UTF-8");
            }

            LogUtil.d(TAG, "RequestQueueManager cookie set=" + (cookie != null));

        } catch (Exception e) {
            e.printStackTrace();
        }

        childMap.put("Cookie", cookie);
        return childMap;

    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("Not initialized");
        }
    }

    /**
     * Each call replaces the queue with a new one built for the given context.
     */
    public void init(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Volley's four-argument JsonObjectRequest constructor picks POST when jsonObject is non-null
     * and GET when it is null, so a null body sends a GET.
     */
    public JsonObjectRequest postJsonRequest(Object tag, String url, JSONObject jsonObject, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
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

    public StringRequest postStringRequest(Object tag, String url, final Map<String, String> map, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, listener, errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addSessionCookie(super.getHeaders());
            }

            // For a POST, Volley form-encodes these params as the request body.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }

        };
        stringRequest.setTag(tag);
        mRequestQueue.add(stringRequest);
        return stringRequest;
    }

}
