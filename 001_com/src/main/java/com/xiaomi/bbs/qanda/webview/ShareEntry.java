/*
 * Models one share option: a label and icon for display, plus the title and URL to share, with
 * each subclass defining in onClick what selecting it does.
 */
package com.xiaomi.bbs.qanda.webview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public abstract class ShareEntry {

    protected CharSequence entryLabel;
    protected Drawable entryIcon;

    protected String shareTitle;
    protected String shareUrl;


    public static final String SHARE_PLATFORM_WEIBO = "1";
    public static final String SHARE_PLATFORM_WEICHAT = "2";

    public static final String URL = "url";
    public static final String ID = "id";
    public static final String PLATFORM = "platform";
    public static final String TIME = "time";

    /**
     * Leaves all four fields null, so getLabel and getIcon return null unless a subclass assigns
     * them.
     */
    public ShareEntry() {
    }

    public ShareEntry(CharSequence label, Drawable icon, String title, String url) {
        this.entryLabel = label;
        this.entryIcon = icon;
        this.shareTitle = title;
        this.shareUrl = url;
    }

    public CharSequence getLabel() {
        return entryLabel;
    }

    public Drawable getIcon() {
        return entryIcon;
    }

    /**
     * Receives the Context at click time; subclasses can use shareTitle and shareUrl here.
     */
    public abstract void onClick(Context context);

}
