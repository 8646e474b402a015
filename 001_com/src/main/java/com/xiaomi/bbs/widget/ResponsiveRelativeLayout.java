package com.xiaomi.bbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A relative layout that answers a touch: it dims while pressed, so rows and banners built on it
 * show the press without their own pressed art.
 */
public class ResponsiveRelativeLayout extends RelativeLayout {

    /**
     * Alpha applied while pressed; 1 restores full opacity on release.
     */
    private static final float PRESSED_ALPHA = 0.7f;

    public ResponsiveRelativeLayout(Context context) {
        super(context);
    }

    public ResponsiveRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResponsiveRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Dims only a clickable layout, so passive containers never flicker when a child is
        // pressed.
        setAlpha(pressed && rippleEnabled && isClickable() ? PRESSED_ALPHA : 1f);
    }

    /**
     * On by default.
     */
    private boolean rippleEnabled = true;

    /**
     * Turns the press feedback on or off, for rows that show their own pressed background.
     */
    public void enableRipple(boolean enable) {
        rippleEnabled = enable;
    }
}
