package com.xiaomi.bbs.activity.forum.row;

import android.view.View;

import com.xiaomi.bbs.activity.ForumViewerActivity;

/**
 * Click listener that keeps only a link's URL and opens it, as the link row's text does.
 */
final class ForumLinkClickListener implements View.OnClickListener {

    private final String text;

    private ForumLinkClickListener(String text){
        this.text = text;
    }

    public static View.OnClickListener create(String text){
        return new ForumLinkClickListener(text);
    }

    @Override
    public void onClick(View view) {
        ForumViewerActivity.onUrlClick(view.getContext(), this.text);
    }
}
