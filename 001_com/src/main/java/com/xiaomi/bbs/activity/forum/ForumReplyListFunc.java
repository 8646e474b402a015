/*
 * Rx mapping function bound to one activity; it casts each emitted value to ArrayList, passes it
 * with that activity to formatImageList and emits the result. Input that is not an ArrayList
 * throws ClassCastException.
 */
package com.xiaomi.bbs.activity.forum;

import java.util.ArrayList;

import rx.functions.Func1;

final class ForumReplyListFunc implements Func1 {
    private final ForumReplyActivity activity;

    private ForumReplyListFunc(ForumReplyActivity forumReplyActivity) {
        this.activity = forumReplyActivity;
    }

    public static Func1 create(ForumReplyActivity forumReplyActivity) {
        return new ForumReplyListFunc(forumReplyActivity);
    }

    @Override
    public Object call(Object picked) {
        return ForumReplyActivity.formatImageList(this.activity, (ArrayList) picked);
    }
}
