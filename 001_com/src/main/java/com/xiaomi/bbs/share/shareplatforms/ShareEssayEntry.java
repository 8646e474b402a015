/*
 * Share entry that, when clicked, asks the hosting ForumViewerActivity to run onEssayClick instead
 * of sending to another app.
 */
package com.xiaomi.bbs.share.shareplatforms;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.ForumViewerActivity;

public class ShareEssayEntry extends ShareEntry {

    public ShareEssayEntry(CharSequence entryLabel, Drawable entryIcon, String shareText, String shareUrl) {
        super(entryLabel, entryIcon, shareText, shareUrl);
        mIconRes = R.drawable.publish_essay_icon_bold;
    }

    @Override
    public void onClick(Context context) {
        shareToEssay(context);
    }

    /**
     * Does nothing unless context is a ForumViewerActivity and its checkLogin returns true.
     */
    public static void shareToEssay(Context context) {
        if (context instanceof ForumViewerActivity) {
            if (((ForumViewerActivity) context).checkLogin())
                ((ForumViewerActivity) context).onEssayClick();
        }

    }
}
