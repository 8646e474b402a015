/*
 * Handles a tap inside a reply popup. create captures the ForumReplyRow$8 owner, the PopupWindow
 * and the ForumReply, and onClick passes all three plus the tapped view to
 * ForumReplyRow$8.access$5800.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.view.View;
import android.widget.PopupWindow;

import com.xiaomi.bbs.activity.forum.ForumReply;

final class ForumReplyPopupClickListener implements View.OnClickListener {

    private final ForumReplyRow$8 owner;
    /**
     * Kept so that access$5800 receives the window along with the reply.
     */
    private final PopupWindow window;
    private final ForumReply reply;

    private ForumReplyPopupClickListener(ForumReplyRow$8 owner, PopupWindow window, ForumReply reply){
        this.owner = owner;
        this.window = window;
        this.reply = reply;
    }

    public static View.OnClickListener create(ForumReplyRow$8 owner, PopupWindow window, ForumReply reply){
        return new ForumReplyPopupClickListener(owner, window, reply);
    }
    @Override
    public void onClick(View view) {
        ForumReplyRow$8.access$5800(this.owner, this.window, this.reply, view);
    }
}
