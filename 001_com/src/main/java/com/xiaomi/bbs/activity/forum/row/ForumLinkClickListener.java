package com.xiaomi.bbs.activity.forum.row;

import android.view.View;

/**
 * Click listener that keeps only a string and forwards it with the clicked view.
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
        ForumLinkRow.access$5800(this.text, view);
    }
}
