/*
 * Web view whose scroll checks can be forced to report true through flags that setScrollable sets.
 * The flags are cleared at the end of each gesture, on up or cancel, whether that event arrives
 * through intercept or touch handling. Scroll position changes are forwarded to an optional
 * callback.
 */
package com.xiaomi.bbs.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class ScrollableWebView extends WebView {

    private boolean verticalScrollable, horizontalScrollable;

    public ScrollableWebView(Context context) {
        super(context);
    }

    public ScrollableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Codes 1 and 3 set the horizontal flag and 2 and 4 the vertical one. Any other value is
     * ignored.
     */
    public void setScrollable(int direction, boolean canScroll) {
        switch (direction) {
            case 1:
            case 3:
                horizontalScrollable = canScroll;
                break;
            case 2:
            case 4:
                verticalScrollable = canScroll;
                break;
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // A raised flag answers yes for both directions, whatever the sign.
        return horizontalScrollable || super.canScrollHorizontally(direction);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return verticalScrollable || super.canScrollVertically(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The reset also runs here so a gesture that ends while intercepted still clears the
        // flags.
        resetScrollable(ev);
        return super.onInterceptTouchEvent(ev);
    }

    private void resetScrollable(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                horizontalScrollable = false;
                verticalScrollable = false;
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        resetScrollable(event);
        return super.onTouchEvent(event);
    }

    public interface OnScrollChangedCallback {
        void onScroll(int l, int t, int oldl, int oldt);
    }

    private OnScrollChangedCallback scrollCallback;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The callback runs after the framework update and gets the new and old scroll positions.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollCallback != null) {
            scrollCallback.onScroll(l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
        scrollCallback = onScrollChangedCallback;
    }
}
