package com.xiaomi.bbs.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A pager that draws no glow when it is pulled past its first or last page.
 */
public class NoEdgeEffectViewPager extends ViewPager {

    /**
     * No overscroll glow at either end of the pages.
     */
    public NoEdgeEffectViewPager(Context context) {
        super(context);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Inflated pagers get the same setting.
     */
    public NoEdgeEffectViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }
}
