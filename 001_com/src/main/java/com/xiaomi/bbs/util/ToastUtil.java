package com.xiaomi.bbs.util;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.xiaomi.bbs.BbsApp;

/**
 * Shows one toast at a time: a new message replaces the one still on screen. Callable from any
 * thread; the toast is shown on the main thread.
 */
public class ToastUtil {
    private static Toast sToast;

    public static void show(int resId) {
        show(BbsApp.getContext(), resId);
    }

    public static void show(String msg) {
        show(BbsApp.getContext(), msg);
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void show(final Context context, final String msg) {
        // A null message or context shows nothing.
        if (msg == null || context == null) {
            return;
        }
        // Off the main thread, the call is posted to the UI thread and runs again there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    show(context, msg);
                }
            });
            return;
        }
        // The previous toast is cancelled first, so new messages don't queue behind it.
        clear();
        // The application context keeps the toast from holding on to an activity.
        sToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        sToast.show();
    }

    /** Takes the toast on screen away. */
    public static void clear() {
        if (sToast != null) {
            sToast.cancel();
            sToast = null;
        }
    }

    /** Shows a text that comes as a CharSequence, such as a view's text. */
    public static void show(CharSequence msg) {
        // A null message stays null and shows nothing.
        show(msg == null ? null : msg.toString());
    }
}
