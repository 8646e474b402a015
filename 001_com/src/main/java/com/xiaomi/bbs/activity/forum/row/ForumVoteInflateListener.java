/*
 * Finishes the vote row's asynchronous inflation. AsyncLayoutInflater does not attach the inflated
 * layout, so it is added to the parent here. Only after that does the row look up its views and
 * bind any data that arrived early.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.support.v4.view.AsyncLayoutInflater;
import android.view.View;
import android.view.ViewGroup;

final class ForumVoteInflateListener implements AsyncLayoutInflater.OnInflateFinishedListener {
    private final ForumVoteRow row;

    private ForumVoteInflateListener(ForumVoteRow row) {
        this.row = row;
    }

    public static AsyncLayoutInflater.OnInflateFinishedListener create(ForumVoteRow row) {
        return new ForumVoteInflateListener(row);
    }

    @Override public void onInflateFinished(View view, int resid, ViewGroup parent) {
        parent.addView(view);

        row.bindViews();
    }
}
