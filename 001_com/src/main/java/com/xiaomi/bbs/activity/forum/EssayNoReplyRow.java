/*
 * Renders a fixed placeholder image as a forum row. bind ignores the wrapper and sets the same
 * drawable each time, and initLayout adds bottom padding only.
 */
package com.xiaomi.bbs.activity.forum;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.util.DensityUtil;

public class EssayNoReplyRow extends LinearLayout implements ForumViewItem {
    private ImageView holderImage;

    public EssayNoReplyRow(Context context) {
        this(context, null);
    }

    public EssayNoReplyRow(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EssayNoReplyRow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.essay_no_reply, this);
        holderImage = (ImageView) findViewById(R.id.essay_no_reply_holder);
    }

    @Override
    public void initLayout(int position, ForumRowFactory.ForumRowWrap forumRowWrap) {
        // 77dp is converted to pixels for the current density and applied only to the bottom edge,
        // so space is left under the image.
        int padding = DensityUtil.dip2px(77f);
        setPadding(0, 0, 0, padding);
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap forumRowWrap) {
        holderImage.setImageResource(R.drawable.essay_no_reply);
    }
}
