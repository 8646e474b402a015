/*
 * Fetches a section's thread list over HTTP through the application's Volley queue with the
 * account cookie, and turns the JSON text into a SectionInfo. The URL is mutable: SectionFragment
 * sets it before each onRemoteLoad call. Volley responses and errors are forwarded to the
 * RemoteLoader methods onSuccessResponse and onFailureResponse, and parseContent converts the
 * response text.
 */
package com.xiaomi.bbs.business.feedback.feedbacklist;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.business.feedback.utils.BbsAccountManager;
import com.xiaomi.bbs.qanda.qandalist.CookieRequest;
import com.xiaomi.bbs.business.feedback.utils.RemoteLoader;

public class SectionLoader extends RemoteLoader<String> {
    private String url;
    private RequestQueue queue;

    /**
     * Both listeners are created once and shared by every request this loader sends.
     */
    private Response.Listener<String> successListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            onSuccessResponse(response);
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            onFailureResponse(error);
        }
    };

    public SectionLoader(Context context, String url) {
        super(context);
        // The context's application object must be BbsApp, which owns the shared request queue.
        queue = ((BbsApp) (context.getApplicationContext())).getQueue();
        this.url = url;
    }

    @Override
    public void onRemoteLoad() {
        // The request is queued from a new thread, and url is read only when that thread runs, so
        // a setUrl made before then changes the target.
        Thread thread = new Thread(){
            @Override
            public void run() {
                queue.add(new CookieRequest(
                        url,
                        BbsAccountManager.getInstance().getAccountCookie(),
                        successListener,
                        errorListener));
            }
        };
        thread.start();
    }

    @Override
    protected Object parseContent(String content) {
        try {
            // Null content or malformed JSON both yield null, which SectionFragment handles as a
            // failed load.
            return content == null ? null : new Gson().fromJson(content, SectionInfo.class);
        } catch (JsonSyntaxException e) {
            Log.e("SectionLoader", content);
            return null;
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void clearUrl() {
        this.url = null;
    }
}
