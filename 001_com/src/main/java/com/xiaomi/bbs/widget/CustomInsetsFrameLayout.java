package com.xiaomi.bbs.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The content frame of a screen under a translucent status bar: of the system window insets it
 * keeps only the bottom one (the soft keyboard) as padding, so the content still reaches up under
 * the status bar while the keyboard pushes it up. With interceptTouch(true) it keeps the touches
 * from its children.
 */
public class CustomInsetsFrameLayout extends FrameLayout {

    private boolean mInterceptTouch;

    public CustomInsetsFrameLayout(Context context) {
        super(context);
    }

    public CustomInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomInsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Zeroes the other three insets before the frame turns what is left into padding, so only the
     * bottom inset applies.
     */
    @Override
    protected boolean fitSystemWindows(Rect insets) {
        insets.left = 0;
        insets.top = 0;
        insets.right = 0;
        return super.fitSystemWindows(insets);
    }

    /**
     * While on, no touch reaches a child; this frame's own touch handling gets them all.
     */
    public void interceptTouch(boolean intercept) {
        mInterceptTouch = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mInterceptTouch || super.onInterceptTouchEvent(ev);
    }
}
