/*
 * Adapts the card widget to the forum row contract. initLayout sets 13.3dp of top padding only,
 * and bind hands the wrapper's card detail to the widget's own innerBind.
 */
package com.xiaomi.bbs.activity.forum;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.xiaomi.bbs.activity.forum.widget.EssayCardWidget;
import com.xiaomi.bbs.util.DensityUtil;

public class EssayCardRow extends EssayCardWidget  implements ForumViewItem {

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
    public void initLayout(int position, ForumRowFactory.ForumRowWrap forumRowWrap) {
        setPadding(0, DensityUtil.dip2px(13.3f), 0, 0);
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap forumRowWrap) {
        // Only mCardDetailInfo is read. Every other field of the wrapper is ignored by this row.
        innerBind(forumRowWrap.mCardDetailInfo);
    }
}
