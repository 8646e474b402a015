/*
 * A right-aligned, vertically centered gray caption row that spans the list width and uses 12sp
 * text. It sets only styling and layout at construction and leaves the text to the caller.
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

public class ForumRightTextRow extends TextView {

    public ForumRightTextRow(Context context) {
        this(context, null);
    }

    public ForumRightTextRow(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumRightTextRow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // AbsListView.LayoutParams let the view be returned directly as a list row that spans the
        // list width.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
        
        setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        
        int dimen20px = getResources().getDimensionPixelSize(R.dimen.padding20px);
        int dimen30px = getResources().getDimensionPixelSize(R.dimen.padding20);
        // Horizontal padding comes from padding20 and vertical padding from padding20px, which are
        // two separate dimension resources.
        setPadding(dimen30px, dimen20px, dimen30px, dimen20px);

        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        setTextColor(0xff999999);
    }
}
