/*
 * Static helpers for layout direction and for the display, status-bar and title-area heights. Both
 * getDpi and getStatusHeight read values through reflection and return a fallback number when it
 * fails. getBottomStatusHeight derives its value from getDpi, so it inherits that fallback.
 */
package com.xiaomi.bbs.qanda.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class ViewUtils {
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_TOP = 2;
    public static final int DIRECTION_RIGHT = 3;
    public static final int DIRECTION_BOTTOM = 4;

    public static boolean isLayoutRtl(View v) {
        return ViewCompat.getLayoutDirection(v) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    public static int getDpi(Context context) {
        int dpi = 0;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Class<?> c;
        try {
            // getRealMetrics is called reflectively and fills displayMetrics with the full
            // physical display size.
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            // Only the real height in pixels is returned; any reflection failure leaves the result
            // at 0.
            dpi = displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dpi;
    }

    public static int getBottomStatusHeight(Context context) {
        int totalHeight = getDpi(context);

        int contentHeight = PxUtil.getScreenHeight(context);
        // The difference between the real height and the height PxUtil reports, e.g. 2340 - 2270 =
        // 70.
        int statusHeight = totalHeight - contentHeight;

        return statusHeight;
    }

    public static int getTitleHeight(Activity activity) {
        // The content view's top offset inside the window, which is 0 until the view has been laid
        // out.
        return activity.getWindow().findViewById(android.R.id.content).getTop();
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusHeight(Context context) {
        int statusHeight = -1;
        try {
            // The resource id of the system status_bar_height dimension is read by reflection and
            // then resolved to pixels; -1 means the lookup failed.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();

            String heightStr = clazz.getField("status_bar_height").get(object).toString();

            int height = Integer.parseInt(heightStr);

            statusHeight = context.getResources().getDimensionPixelSize(height);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }
}
