/*
 * Passes a tap to ForumReplyRow.access$9800 with the row, list and position captured by create,
 * plus the tapped view.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.view.View;

import java.util.List;

final class ForumReplyListClickListener implements View.OnClickListener {

    private final ForumReplyRow row;
    private final List items;
    /**
     * Copied at creation, so it does not follow later changes to the list's size.
     */
    private final int index;

    private ForumReplyListClickListener(ForumReplyRow row, List items, int index){
        this.row = row;
        this.items = items;
        this.index = index;
    }
    public static View.OnClickListener create(ForumReplyRow row, List items, int index){
        return new ForumReplyListClickListener(row, items, index);
    }
    @Override
    public void onClick(View view) {
        ForumReplyRow.access$9800(this.row, this.items, this.index, view);
    }
}
