package com.xiaomi.bbs.base;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.base.asynctask.MessageSequenceId;

/**
 * <br>
 * this class is used for http request operation . <br>
 * include getting request , cancel or send request.
 */
public class RequestQueueManager {

    private static RequestQueueManager instance;

    /**
     * Requests carrying this tag are skipped by cancelAllRequests.
     */
    private static final MessageSequenceId requestTag = MessageSequenceId
            .gen(); // Never-Cancelled Requests

    private static RequestQueue requestQueue = null;

    private RequestQueueManager() {

    }

    /**
     * Synchronized so the queue is created only once, on first access.
     */
    public synchronized static RequestQueueManager getInstance() {

        if (instance == null) {

            instance = new RequestQueueManager();
            initQueue();
        }
        return instance;
    }

    private static void initQueue() {

        requestQueue = Volley.newRequestQueue(BbsApp.getContext());
    }

    /**
     * cancel all requests except never cancelled request.
     */
    public void cancelAllRequests() {

        requestQueue.cancelAll(new RequestQueue.RequestFilter() {

            @Override
            public boolean apply(Request<?> request) {

                // Compared by identity, so only this exact tag object is spared.
                return request.getTag() != requestTag;
            }
        });
    }

    /**
     * Send anonymous BBSRequest. The request will NOT be cancelled more.
     */
    public void sendNeverCancalledRequest(BBSRequest request) {

        request.setTag(requestTag);
        sendBBSRequest(request);
    }

    /**
     * send BBSRequest to server.
     */
    public int sendBBSRequest(BBSRequest<? extends BBSBaseResult> request) {

        return addRequest(request);
    }

    private int addRequest(BBSRequest request) {

        // Returns the sequence number the Volley queue assigns to the added request.
        return requestQueue.add(request).getSequence();
    }

    /**
     * cancel request related page.
     */
    public void cancelPageRequests(Object tag) {

        // Cancels every request whose tag equals the given object.
        requestQueue.cancelAll(tag);
    }

    public RequestQueue getRequestQueue() {

        return requestQueue;
    }


}
