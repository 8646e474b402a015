/*
 * Shared, stateless Rx function that casts each emitted value to TreeMap and emits what the
 * activity's static convertImageMap returns for it.
 */
package com.xiaomi.bbs.activity.forum;

import java.util.TreeMap;

import rx.functions.Func1;

final class ForumReplyMapFunc implements Func1 {
    private static final ForumReplyMapFunc instance = new ForumReplyMapFunc();

    private ForumReplyMapFunc() {
    }

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object map) {
        return ForumReplyActivity.convertImageMap((TreeMap) map);
    }
}
