/*
 * A fixed end-of-list footer: a centered gray TextView showing the "no more" string, sized to the
 * device display width for use as an AbsListView row. It has no bind step, and all content and
 * styling are set once at construction.
 */
package com.xiaomi.bbs.activity.forum;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.Device;

public class ForumNoMoreRow extends TextView {

    public ForumNoMoreRow(Context context) {
        this(context, null);
    }

    public ForumNoMoreRow(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumNoMoreRow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // AbsListView.LayoutParams are used because the row goes straight into a list; the width
        // is the stored display width, not MATCH_PARENT.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(Device.DISPLAY_WIDTH, AbsListView.LayoutParams.WRAP_CONTENT);
        setTextColor(0xff999999);
        setText(R.string.forum_no_more);
        setLayoutParams(lp);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.33f);
        // Only bottom padding is set, 77dp converted to pixels, leaving space below the last row.
        setPadding(0, 0, 0, Coder.dip2px(77f));
    }
}
