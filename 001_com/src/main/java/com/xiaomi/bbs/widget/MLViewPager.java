/*
 * A pager whose touch paging can be switched off with setScrollable.
 */
package com.xiaomi.bbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MLViewPager extends NoEdgeEffectViewPager {
    private boolean mScrollable = true;

    public MLViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getScrollable() {
        return mScrollable;
    }

    public void setScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While scrolling is off, the pager neither intercepts touches from its children nor
        // handles them itself, so swiping cannot change the page.
        if (mScrollable)
            return super.onInterceptTouchEvent(event);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mScrollable)
            return false;
        return super.onTouchEvent(event);
    }
}
