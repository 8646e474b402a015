/*
 * Stand-in for China Unicom's payment SDK (dcLoader), a payment channel that can't be had here:
 * no SMS is sent, and every payment answers unpaid (flag 3, failed) on the main thread.
 */
package com.unicom.dcLoader;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Utils {
    private static final Utils INSTANCE = new Utils();

    public interface UnipayPayResultListener {
        void PayResult(String code, int flag, String error);
    }

    public static Utils getInstances() {
        return INSTANCE;
    }

    public void initSDK(Context context, int mode) {
    }

    public void pay(Activity activity, String appId, String cpId, String channelId, String gameName,
            String softCode, String props, String money, final String orderId,
            final UnipayPayResultListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.PayResult(orderId, 3, "unpaid");
            }
        });
    }
}
