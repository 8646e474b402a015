/*
 * Sends a tap to ForumInfoRow.gotoForum with the ForumInfoData captured by create, so each
 * listener is tied to one data object and never reads the tapped view.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.view.View;

import com.xiaomi.bbs.activity.forum.model.ForumInfoData;

final class ForumInfoDataClickListener implements View.OnClickListener {

    private final ForumInfoRow row;
    private final ForumInfoData data;

    private ForumInfoDataClickListener(ForumInfoRow row, ForumInfoData data){
        this.row = row;
        this.data = data;
    }

    public static View.OnClickListener create(ForumInfoRow row, ForumInfoData data){
        return new ForumInfoDataClickListener(row, data);
    }

    @Override
    public void onClick(View view) {
        this.row.gotoForum(this.data);
    }
}
