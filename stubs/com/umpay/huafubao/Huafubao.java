/*
 * Stand-in for the Huafubao SMS pay SDK, a payment channel that can't be had here: no SMS is
 * sent, and every request answers unpaid (result code "1", not "0") on the main thread.
 */
package com.umpay.huafubao;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class Huafubao {
    private final HuafubaoListener mListener;

    public Huafubao(Activity activity, HuafubaoListener listener) {
        mListener = listener;
    }

    public void setRequest(final Map<String, String> request, boolean showUi) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onResult("1", request.get("orderId"));
            }
        });
    }
}
