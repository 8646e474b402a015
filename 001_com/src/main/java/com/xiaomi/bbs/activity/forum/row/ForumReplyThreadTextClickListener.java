package com.xiaomi.bbs.activity.forum.row;

import android.view.View;

import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.activity.forum.model.BbsThreadDetailInfo;

/**
 * Click listener that captures thread info and the author's name, both fixed at creation, together
 * with the reply row, and opens that author's profile, as the row's avatar and name do.
 */
final class ForumReplyThreadTextClickListener implements View.OnClickListener {

    private final ForumReplyRow row;
    private final BbsThreadDetailInfo info;
    private final String text;

    private ForumReplyThreadTextClickListener(ForumReplyRow row, BbsThreadDetailInfo info, String text){
        this.row = row;
        this.info = info;
        this.text = text;
    }

    public static View.OnClickListener create(ForumReplyRow row, BbsThreadDetailInfo info, String text){
        return new ForumReplyThreadTextClickListener(row, info, text);
    }

    @Override
    public void onClick(View view) {
        UIHelper.gotoUserInfoActivity(this.row.getContext(), this.info.getAuthorid(), this.text);
    }
}
