/*
 * An action menu that consumes every touch, reports its measured height as its collapsed height,
 * and keeps the overflow button during leftover filtering.
 */
package com.braneto.internal.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TabletActionMenuView extends ActionMenuView {
    public TabletActionMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public int getCollapsedHeight() {
        return getMeasuredHeight();
    }

    @Override
    public boolean filterLeftoverView(int childIndex) {
        final View v = getChildAt(childIndex);
        LayoutParams p = (LayoutParams) v.getLayoutParams();
        // Overflow buttons are never filtered; other children defer to the base rule.
        if (p != null && p.isOverflowButton) return false;
        return super.filterLeftoverView(childIndex);
    }
}
