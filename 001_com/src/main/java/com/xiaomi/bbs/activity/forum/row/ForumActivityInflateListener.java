/*
 * Forwards a finished AsyncLayoutInflater inflation to the activity row. The inflated view, its
 * layout id and the parent go to ForumActivityRow.access$6900, together with the row captured at
 * creation.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.support.v4.view.AsyncLayoutInflater;
import android.view.View;
import android.view.ViewGroup;

final class ForumActivityInflateListener implements AsyncLayoutInflater.OnInflateFinishedListener {

    /**
     * Fixed at creation, because the constructor is private and create is the only way to build
     * one.
     */
    private final ForumActivityRow row;

    private ForumActivityInflateListener(ForumActivityRow row){
        this.row = row;
    }

    public static AsyncLayoutInflater.OnInflateFinishedListener create(ForumActivityRow row){
        return new ForumActivityInflateListener(row);
    }

    @Override
    public void onInflateFinished(View view, int resId, ViewGroup parent) {
        ForumActivityRow.access$6900(this.row, view, resId, parent);
    }
}
