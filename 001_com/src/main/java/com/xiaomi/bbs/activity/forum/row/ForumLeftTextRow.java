/*
 * A plain TextView styled as a small grey caption row: full width, left aligned and vertically
 * centred, with 12 dp text in 0xff999999. All styling is fixed in the constructor, and the class
 * has no bind method, so callers set its text directly.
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
import com.xiaomi.bbs.util.DensityUtil;

public class ForumLeftTextRow extends TextView {
    public ForumLeftTextRow(Context context) {
        this(context, null);
    }

    public ForumLeftTextRow(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumLeftTextRow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupStyle(context);
    }

    private void setupStyle(Context context) {
        // AbsListView.LayoutParams lets the view be returned directly as an adapter item for a
        // ListView or GridView.
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        int padding20Px = getResources().getDimensionPixelSize(R.dimen.padding20px);
        int padding20 = getResources().getDimensionPixelSize(R.dimen.padding20);
        // The left padding (13.33 dp) and bottom padding (10 dp) are computed in code, while the
        // top and right padding come from dimension resources.
        setPadding(DensityUtil.dip2px(13.33f), padding20Px, padding20, DensityUtil.dip2px(10));
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        setTextColor(0xff999999);
    }
}
