package com.xiaomi.bbs.ui;

import android.view.View;

import com.xiaomi.bbs.util.ToastUtil;

/**
 * A stateless singleton that shows the same toast as CmsHotForum's own "more" listener.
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
        ToastUtil.show("\u8df3\u8f6c\u672a\u5b9e\u73b0");
    }
}
