/*
 * Forwards a finished AsyncLayoutInflater inflation for a reply row. The inflated view, its layout
 * id and the parent go to ForumReplyRow.access$8700, together with the row captured at creation.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.support.v4.view.AsyncLayoutInflater;
import android.view.View;
import android.view.ViewGroup;

final class ForumReplyInflateListener implements AsyncLayoutInflater.OnInflateFinishedListener {

    private final ForumReplyRow row;

    private ForumReplyInflateListener(ForumReplyRow row){
        this.row = row;
    }

    public static AsyncLayoutInflater.OnInflateFinishedListener create(ForumReplyRow row){
        return new ForumReplyInflateListener(row);
    }

    @Override
    public void onInflateFinished(View view, int resId, ViewGroup parent) {
        ForumReplyRow.access$8700(this.row, view, resId, parent);
    }
}
