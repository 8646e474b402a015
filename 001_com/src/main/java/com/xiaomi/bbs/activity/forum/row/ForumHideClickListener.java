package com.xiaomi.bbs.activity.forum.row;

import android.view.View;

/**
 * Click listener that passes the tap to the hide row's handler.
 */
final class ForumHideClickListener implements View.OnClickListener {

    private final ForumHideRow row;

    private ForumHideClickListener(ForumHideRow row){
        this.row = row;
    }

    public static View.OnClickListener create(ForumHideRow row){
        return new ForumHideClickListener(row);
    }

    @Override
    public void onClick(View view) {
        this.row.onClick();
    }
}
