package com.xiaomi.bbs.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;

/**
 * A settings row: a title at the left and a value at the right (bpTitle and bpRightTitle in the
 * layout). The row is tapped through its own click listener; disabled, it takes no taps.
 */
public class BbsPreference extends LinearLayout {

    private final TextView mTitle;
    private final TextView mRightTitle;

    public BbsPreference(Context context) {
        this(context, null);
    }

    /**
     * Clickable, so the row takes the pressed state and its click listener gets taps.
     */
    public BbsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        // 16dp in pixels, e.g. 48px at density 3.0.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        mTitle = new TextView(context);
        mRightTitle = new TextView(context);
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mRightTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Both labels come from the layout; with neither attribute set they stay empty.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BbsPreference);
        mTitle.setText(a.getString(R.styleable.BbsPreference_bpTitle));
        mRightTitle.setText(a.getString(R.styleable.BbsPreference_bpRightTitle));
        a.recycle();
    }

    public void setTitleTextColor(int color) {
        mTitle.setTextColor(color);
    }

    public void setRightTitle(CharSequence text) {
        mRightTitle.setText(text);
    }

    /**
     * Passes the enabled state on to both labels, so state-aware text colours show the row as
     * disabled as well.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mTitle.setEnabled(enabled);
        mRightTitle.setEnabled(enabled);
    }
}
