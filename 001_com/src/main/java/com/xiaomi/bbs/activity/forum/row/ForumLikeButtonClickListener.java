/*
 * Likes a thread from the like button row. create captures the row, a ThreadLike and the row's
 * wrap, and each tap hands the like and the wrap to likeThread without reading the tapped view.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.view.View;

import com.xiaomi.bbs.activity.forum.ForumRowFactory;
import com.xiaomi.bbs.activity.forum.model.BbsThreadDetailInfo;

final class ForumLikeButtonClickListener implements View.OnClickListener {

    private final ForumLikeButtonRow row;
    private final BbsThreadDetailInfo.ThreadLike like;
    /**
     * Passed along with the like, so likeThread also gets the row's wrapper.
     */
    private final ForumRowFactory.ForumRowWrap wrap;

    private ForumLikeButtonClickListener(ForumLikeButtonRow row, BbsThreadDetailInfo.ThreadLike like, ForumRowFactory.ForumRowWrap wrap){
        this.row = row;
        this.like = like;
        this.wrap = wrap;
    }

    public static View.OnClickListener create(ForumLikeButtonRow row, BbsThreadDetailInfo.ThreadLike like, ForumRowFactory.ForumRowWrap wrap){
        return new ForumLikeButtonClickListener(row, like, wrap);
    }
    @Override
    public void onClick(View view) {
        // The like object is the one captured at creation.
        this.row.likeThread(this.like, this.wrap);
    }
}
