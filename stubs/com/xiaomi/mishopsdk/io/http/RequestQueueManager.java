/*
 * Stand-in for the shop SDK's request queue (vendor SDK, not served): a Volley queue made once from
 * the context the host hands it.
 */
package com.xiaomi.mishopsdk.io.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestQueueManager {
    private static final RequestQueueManager INSTANCE = new RequestQueueManager();
    private RequestQueue queue;

    public static RequestQueueManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }
}
