/*
 * Shared, stateless Rx function that casts each emitted value to an Android Pair and emits the
 * result of the activity's static convertImagePair.
 */
package com.xiaomi.bbs.activity.forum;

import android.util.Pair;

import rx.functions.Func1;

final class ForumReplyPairFunc implements Func1 {
    private static final ForumReplyPairFunc instance = new ForumReplyPairFunc();

    private ForumReplyPairFunc() {
    }

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object pair) {
        return ForumReplyActivity.convertImagePair((Pair) pair);
    }
}
