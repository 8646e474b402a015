/*
 * Essay card row for the forum list: it reuses EssayCardWidget for all drawing and only adds the
 * ForumViewItem hooks.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.xiaomi.bbs.activity.forum.ForumRowFactory;
import com.xiaomi.bbs.activity.forum.ForumViewItem;
import com.xiaomi.bbs.activity.forum.widget.EssayCardWidget;
import com.xiaomi.bbs.util.DensityUtil;

public class EssayCardRow extends EssayCardWidget implements ForumViewItem {

    public EssayCardRow(Context context) {
        super(context);
    }

    public EssayCardRow(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EssayCardRow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initLayout(int type, ForumRowFactory.ForumRowWrap wrap) {

        final int paddingTop = DensityUtil.dip2px(13.3f);
        // Only the top gets padding, 13.3dp converted to pixels; the sides stay at zero.
        setPadding(0, paddingTop, 0, 0);

    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap wrap) {
        // Passes the wrap's card detail straight to the widget's innerBind.
        innerBind(wrap.mCardDetailInfo);
    }
}
