package com.xiaomi.bbs.activity.forum.row;

import rx.functions.Action1;

/**
 * Rx action that passes each emitted Long to the rush row's refresh handler.
 */
final class ForumRushRefreshAction implements Action1 {
    private final ForumRushRow row;

    private ForumRushRefreshAction(ForumRushRow row) {
        this.row = row;
    }

    public static Action1 create(ForumRushRow row) {
        return new ForumRushRefreshAction(row);
    }

    @Override public void call(Object o) {
        ForumRushRow.access$6700(row, (Long) o);
    }
}
