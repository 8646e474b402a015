package com.xiaomi.bbs.activity.main.tabfragment.home.item;

import android.view.View;

/**
 * Stateless singleton; every click is forwarded to HomeHotForumItemView with only the clicked
 * view.
 */
final class HotForumClickListener implements View.OnClickListener {

    private static final HotForumClickListener getInstance = new HotForumClickListener();

    private HotForumClickListener() {
    }

    public static View.OnClickListener getInstance() {
        return getInstance;
    }

    @Override
    public void onClick(View v) {
        HomeHotForumItemView.access$5800(v);
    }
}
