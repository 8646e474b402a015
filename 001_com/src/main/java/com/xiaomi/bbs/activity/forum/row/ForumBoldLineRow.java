/*
 * Draws a bold horizontal separator between thread rows by inflating a fixed layout; it holds no
 * data, so binding does nothing, and only the padding set in initLayout varies its spacing.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.forum.ForumRowFactory;
import com.xiaomi.bbs.activity.forum.ForumViewItem;

/**
 * Row display a bold line as split.
 */

public class ForumBoldLineRow extends LinearLayout implements ForumViewItem {

    public ForumBoldLineRow(Context context) {
        this(context, null);
    }


    public ForumBoldLineRow(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumBoldLineRow(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflateLayout(context);
    }

    private void inflateLayout(Context appContext) {
        inflate(appContext, R.layout.forum_split_bold, this);
    }

    @Override
    public void initLayout(int pos, ForumRowFactory.ForumRowWrap rowWrap) {
        // Sets only vertical spacing above and below the line, taken from the padding20px and
        // padding40px dimensions.
        setPadding(0, getResources().getDimensionPixelSize(R.dimen.padding20px),
                0, getResources().getDimensionPixelSize(R.dimen.padding40px));
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap rowWrap) {
        // do nothing.
    }
}
