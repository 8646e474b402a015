/*
 * Placeholder row for an essay with no replies: it inflates a layout holding one image and sets
 * the no-reply drawable on each bind.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.forum.ForumRowFactory;
import com.xiaomi.bbs.activity.forum.ForumViewItem;
import com.xiaomi.bbs.util.DensityUtil;

public class EssayNoReplyRow extends LinearLayout implements ForumViewItem {
    private ImageView holderView;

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
        holderView = (ImageView) findViewById(R.id.essay_no_reply_holder);
    }

    @Override
    public void initLayout(int type, ForumRowFactory.ForumRowWrap wrap) {
        final int paddingBottom = DensityUtil.dip2px(77);
        // 77dp of bottom padding leaves empty space below the placeholder image; the other sides
        // are zero.
        setPadding(0, 0, 0, paddingBottom);
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap wrap) {
        // The image is set on every bind and does not depend on wrap.
        holderView.setImageResource(R.drawable.essay_no_reply);
    }


}
