/*
 * Holds an ordered list of FragmentPagerItem entries and keeps the Context they were built with,
 * which callers read back through getContext.
 */
package com.xiaomi.bbs.widget.tablayout;

import android.content.Context;

import java.util.ArrayList;

/**
 * Fragment页面结构
 */

public class FragmentPagerItems extends ArrayList<FragmentPagerItem> {

    private static final long serialVersionUID = -8380813305405627225L;

    /**
     * Set once in the constructor and never replaced, so every item in the list shares this
     * Context.
     */
    private final Context mContext;

    public FragmentPagerItems(Context context) {
        super();
        this.mContext = context;
    }

    public Context getContext() {
        return this.mContext;
    }

}
