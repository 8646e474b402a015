package com.xiaomi.bbs.activity.forum.row;

import android.view.View;

import com.xiaomi.bbs.activity.forum.ForumRowFactory;

/**
 * Click listener that holds the row and its wrap and follows the wrap's author with the row's
 * follow button, as that button's own listener does.
 */
final class EssayAuthorClickListener2 implements View.OnClickListener {

    private final EssayAuthorRow row;
    private final ForumRowFactory.ForumRowWrap wrap;

    private EssayAuthorClickListener2(EssayAuthorRow row, ForumRowFactory.ForumRowWrap wrap){
        this.row = row;
        this.wrap = wrap;
    }

    public static View.OnClickListener create(EssayAuthorRow row, ForumRowFactory.ForumRowWrap wrap){
        return new EssayAuthorClickListener2(row, wrap);



    }

    @Override
    public void onClick(View view) {
        // Values fixed at creation are passed, not any later state.
        this.row.followUser(this.wrap.mAuthorDetailInfo.getMiid(), this.row.followButton);
    }
}
