package com.xiaomi.bbs.activity.main.tabfragment.home.item;

import android.view.View;

import com.xiaomi.bbs.util.ToastUtil;

/**
 * Stateless singleton; every click shows the toast that HomeHotForumItemView's "more" view
 * shows.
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
        ToastUtil.show("跳转未实现");
    }
}
