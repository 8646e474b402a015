/*
 * Shared, stateless Rx factory kept as a single instance; each call returns whatever the
 * activity's static createImageMap builds.
 */
package com.xiaomi.bbs.activity.forum;

import rx.functions.Func0;

final class ForumReplyDefaultFunc implements Func0 {
    private static final ForumReplyDefaultFunc instance = new ForumReplyDefaultFunc();

    private ForumReplyDefaultFunc() {
    }

    public static Func0 getInstance() {
        return instance;
    }

    @Override
    public Object call() {
        return ForumReplyActivity.createImageMap();
    }
}
