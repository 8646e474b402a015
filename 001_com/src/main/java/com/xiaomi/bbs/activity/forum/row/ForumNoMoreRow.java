/*
 * A fixed end-of-list footer: a centred grey TextView showing the forum_no_more string at 13.33
 * dp, with no data binding.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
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
        initViews(context);
    }


    private void initViews(Context context) {

        // The width is Device.DISPLAY_WIDTH pixels rather than MATCH_PARENT, so it does not follow
        // the parent's width.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(Device.DISPLAY_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT);
        setTextColor(0xff999999);
        setText(R.string.forum_no_more);
        setLayoutParams(layoutParams);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.33f);
        // Only the bottom is padded, by 77 dp converted to pixels; the text is centred in the
        // remaining space.
        setPadding(0, 0, 0, Coder.dip2px(77));
    }

}
