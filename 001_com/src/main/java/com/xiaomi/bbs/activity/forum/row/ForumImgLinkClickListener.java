package com.xiaomi.bbs.activity.forum.row;

import android.view.View;

/**
 * Click listener that keeps only a string, so no row instance is held.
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
        // The handler takes the captured text and the clicked view.
        ForumImgLinkRow.access$7500(this.text, view);
    }
}
