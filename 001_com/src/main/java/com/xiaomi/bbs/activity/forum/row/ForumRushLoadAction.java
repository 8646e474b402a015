/*
 * Rx callback that passes each emitted value, cast to Long, to ForumRushRow.access$5800 along with
 * the rush row and row wrap it was created with. A value that is not a Long fails the cast.
 */
package com.xiaomi.bbs.activity.forum.row;

import com.xiaomi.bbs.activity.forum.ForumRowFactory;

import rx.functions.Action1;

final class ForumRushLoadAction implements Action1 {
    private final ForumRushRow row;
    private final ForumRowFactory.ForumRowWrap wrap;

    private ForumRushLoadAction(ForumRushRow row, ForumRowFactory.ForumRowWrap wrap) {
        this.row = row;
        this.wrap = wrap;
    }

    public static Action1 create(ForumRushRow row, ForumRowFactory.ForumRowWrap wrap) {
        return new ForumRushLoadAction(row, wrap);
    }

    @Override public void call(Object o) {
        ForumRushRow.access$5800(row, wrap, (Long) o);
    }
}
