package com.xiaomi.bbs.activity.forum.row;

import android.view.View;

import com.xiaomi.bbs.activity.ForumViewerActivity;

/**
 * Click listener that keeps only a link's URL, so no row instance is held, and opens it as the
 * image link row's image does.
 */
final class ForumImgLinkClickListener implements View.OnClickListener {

    private final String text;

    private ForumImgLinkClickListener(String text){
        this.text = text;
    }

    public static View.OnClickListener create(String text){
        return new ForumImgLinkClickListener(text);
    }

    @Override
    public void onClick(View view) {
        ForumViewerActivity.onUrlClick(view.getContext(), this.text);
    }
}
