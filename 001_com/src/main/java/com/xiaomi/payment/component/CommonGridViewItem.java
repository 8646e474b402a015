/*
 * Keeps a checked flag and adds state_checked to the drawable state while the flag is set, so
 * state-list drawables in the cell follow it.
 */
package com.xiaomi.payment.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A cell of a CommonGridView that can be checked; its drawables follow the checked state.
 */
public class CommonGridViewItem extends LinearLayout implements Checkable {

    /**
     * The one state merged in when the cell is checked.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    private boolean mChecked;

    public CommonGridViewItem(Context context) {
        super(context);
    }

    public CommonGridViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        // Refreshes only on a real change, so setting the same state again redraws nothing.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so that mergeDrawableStates has room for state_checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }
}
