package com.xiaomi.bbs.activity.forum.row;

import android.view.View;

/**
 * Click listener that passes the tap to the activity row's enroll handler.
 */
final class ForumActivityClickListener implements View.OnClickListener {

    private final ForumActivityRow row;

    private ForumActivityClickListener(ForumActivityRow row){
        this.row = row;
    }

    public static View.OnClickListener create(ForumActivityRow row){
        return new ForumActivityClickListener(row);
    }

    @Override
    public void onClick(View view) {
        this.row.enroll();
    }
}
