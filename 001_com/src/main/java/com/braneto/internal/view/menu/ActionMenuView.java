package com.braneto.internal.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Base of the split action bar's menu views: a row of the screen's menu items, filled by an
 * ActionMenuPresenter. On a page swipe between screens it fades and slides out when the page
 * swiped to has no menu.
 */
public abstract class ActionMenuView extends LinearLayout {
    private ActionMenuPresenter mPresenter;

    public ActionMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The items are laid out in one row.
        setOrientation(HORIZONTAL);
    }

    public ActionMenuPresenter getPresenter() {
        return mPresenter;
    }

    void setPresenter(ActionMenuPresenter presenter) {
        mPresenter = presenter;
    }

    /** Whether the child at this index is dropped when the presenter fills the view anew. */
    public boolean filterLeftoverView(int childIndex) {
        // By default every child is dropped, and the presenter rebuilds the row.
        return true;
    }

    /** The height the view takes with no overflow shown. */
    public abstract int getCollapsedHeight();

    /**
     * A page swipe from a page to the next, offsetRatio of the way. hasMenuFrom and hasMenuTo tell
     * whether each page has a menu.
     */
    public void onPageScrolled(int position, float offsetRatio, boolean hasMenuFrom, boolean hasMenuTo) {
        // Alpha and translation both follow offsetRatio, so the fade and the slide stay in step.
        setAlpha(computeAlpha(offsetRatio, hasMenuFrom, hasMenuTo));
        setTranslationY(computeTranslationY(offsetRatio, hasMenuFrom, hasMenuTo));
    }

    /** 1 between two pages with menus, 0 between two without; else it fades toward the page without. */
    protected float computeAlpha(float offsetRatio, boolean hasMenuFrom, boolean hasMenuTo) {
        if (hasMenuFrom && hasMenuTo) {
            return 1;
        } else if (hasMenuFrom) {
            // For example, at offsetRatio 0.25 from a page with a menu to one without, alpha is
            // 0.75.
            return 1 - offsetRatio;
        } else if (hasMenuTo) {
            return offsetRatio;
        }
        return 0;
    }

    /** How far the item row sinks: none while the menu stays, its whole height while it is gone. */
    protected float computeTranslationY(float offsetRatio, boolean hasMenuFrom, boolean hasMenuTo) {
        // With a collapsed height of 100 px and alpha 0.75, the row sinks 25 px. At alpha 0 it
        // sinks the full 100 px.
        return (1 - computeAlpha(offsetRatio, hasMenuFrom, hasMenuTo)) * getCollapsedHeight();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Other params are converted by generateLayoutParams, so every child's params can carry
        // isOverflowButton.
        return p instanceof LayoutParams;
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {
        /** The button that opens the items that found no room in the row. */
        public boolean isOverflowButton;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
