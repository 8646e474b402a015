/*
 * A text view styled as a right-aligned, vertically centred grey caption, with all of its styling
 * fixed once in initViews at construction.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.TextView;

import com.xiaomi.bbs.R;

public class ForumRightTextRow extends TextView {
    public ForumRightTextRow(Context context) {
        this(context, null);
    }

    public ForumRightTextRow(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumRightTextRow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // AbsListView params let the view serve directly as a list row, at full width and content
        // height.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        int verticalPadding = getResources().getDimensionPixelSize(R.dimen.padding20px);
        // Horizontal and vertical padding come from two different dimension resources.
        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.padding20);
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // The colour is fully opaque because the alpha byte is ff.
        setTextColor(0xff999999);
    }
}
