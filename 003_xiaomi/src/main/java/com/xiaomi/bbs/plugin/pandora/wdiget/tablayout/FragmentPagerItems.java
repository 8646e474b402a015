package com.xiaomi.bbs.plugin.pandora.wdiget.tablayout;

import android.content.Context;

import com.xiaomi.bbs.widget.tablayout.FragmentPagerItem;

import java.util.ArrayList;

/**
 * A simple collection of {@link FragmentPagerItem} instances, linked to a {@link
 * Context} instance.
 */
public class FragmentPagerItems extends ArrayList<FragmentPagerItem> {

    /**
     * Holds a Context, which is not serializable, so serializing a non-empty instance is not
     * expected to work.
     */
    private static final long serialVersionUID = -8380813305405627225L;

    private final Context mContext;

    /**
     * Create a new instance, linked to the given {@link Context} instance.
     *
     * @param context the calling context.
     */
    public FragmentPagerItems(Context context) {
        // Handed to each item when its fragment is built through the adapter.
        mContext = context;
    }

    /**
     * The calling {@link Context} instance.
     */
    public Context getContext() {
        return mContext;
    }
}
