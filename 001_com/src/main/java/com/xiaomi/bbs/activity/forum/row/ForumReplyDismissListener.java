package com.xiaomi.bbs.activity.forum.row;

import android.widget.PopupWindow;

/**
 * Dismiss listener that tells the reply row when its popup window closes.
 */
final class ForumReplyDismissListener implements PopupWindow.OnDismissListener {

    private final ForumReplyRow row;

    private ForumReplyDismissListener(ForumReplyRow row){
        this.row = row;
    }

    public static PopupWindow.OnDismissListener create(ForumReplyRow row){
        return new ForumReplyDismissListener(row);
    }

    @Override
    public void onDismiss() {
        ForumReplyRow.access$10100(this.row);
    }
}
