package com.xiaomi.bbs.ui;

import android.view.View;

/**
 * A stateless singleton that passes the clicked view to the CmsHotForum accessor method.
 */
final class HotForumClickListener implements View.OnClickListener {
    private static final HotForumClickListener INSTANCE = new HotForumClickListener();

    private HotForumClickListener() {
    }

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View view) {
        CmsHotForum.access$5800(view);
    }
}
