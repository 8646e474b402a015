/*
 * Shared, stateless Rx action that takes two arguments, casts them to TreeMap and Pair in that
 * order, and passes both to the activity's static putImagePair.
 */
package com.xiaomi.bbs.activity.forum;

import android.util.Pair;

import java.util.TreeMap;

import rx.functions.Action2;

final class ForumReplyMapPutAction implements Action2 {
    private static final ForumReplyMapPutAction instance = new ForumReplyMapPutAction();

    private ForumReplyMapPutAction() {
    }

    public static Action2 getInstance() {
        return instance;
    }

    @Override
    public void call(Object map, Object pair) {
        ForumReplyActivity.putImagePair((TreeMap) map, (Pair) pair);
    }
}
