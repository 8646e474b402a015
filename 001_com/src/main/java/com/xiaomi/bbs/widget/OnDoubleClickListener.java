/*
 * Splits a view's clicks into single and double clicks by the gap since the previous click, and
 * leaves both handlers to subclasses.
 */
package com.xiaomi.bbs.widget;

import android.view.View;

public abstract class OnDoubleClickListener implements View.OnClickListener {
    //双击之间的间隔
    private static final long DOUBLE_CLICK_TIME_DELTA = 300;
    long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();
        // A second click under 300 ms after the previous one counts as double. A third quick click
        // does too.
        if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
            onDoubleClick(v);
        } else {
            onSingleClick(v);
        }
        lastClickTime = clickTime;
    }

    /**
     * 单击事件
     */
    public abstract void onSingleClick(View v);

    /**
     * 双击事件
     */
    public abstract void onDoubleClick(View v);
}
