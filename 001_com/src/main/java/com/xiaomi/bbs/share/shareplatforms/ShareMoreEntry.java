/*
 * Share entry that passes the title and URL to ShareUtil.shareInPlainText and shows the share_more
 * icon.
 */
package com.xiaomi.bbs.share.shareplatforms;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.share.ShareUtil;

public class ShareMoreEntry extends ShareEntry {

    public ShareMoreEntry(CharSequence entryLabel, Drawable entryIcon, String shareText, String shareUrl) {
        super(entryLabel, entryIcon, shareText, shareUrl);
        mIconRes = R.drawable.share_more;
    }

    @Override
    public void onClick(Context context) {
        ShareUtil.shareInPlainText(context, mShareTitle, mShareUrl);
    }
}
