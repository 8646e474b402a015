package com.xiaomi.bbs.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The loading, empty and error view of the simple lists; with dontShowEmptyMsg an empty list
 * shows nothing instead of the empty message.
 */
public class EmptyLoadingView extends EmptyLoadingViewPlus {

    /**
     * Set before loading; it changes only what an empty result shows.
     */
    public boolean dontShowEmptyMsg;

    public EmptyLoadingView(Context context) {
        super(context);
    }

    public EmptyLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void stopLoading(boolean hasData) {
        // Runs first so that GONE here overrides the VISIBLE and empty text the parent just set.
        super.stopLoading(hasData);
        if (!hasData && dontShowEmptyMsg) {
            setVisibility(GONE);
        }
    }
}
