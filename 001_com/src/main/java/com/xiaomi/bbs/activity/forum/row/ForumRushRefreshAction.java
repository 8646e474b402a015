package com.xiaomi.bbs.activity.forum.row;

import rx.functions.Action1;

/**
 * Rx action for each tick of the rush row's end countdown: it refreshes the time left, and once
 * the rush has ended it stops the countdown and says so.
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
        long left = row.endTime - System.currentTimeMillis();
        if (left > 0L) {
            row.titleView.setText(String.format("距抢楼结束还有 %s", row.formatRemaining(left)));
        } else {
            row.cancelCountdown();
            row.titleView.setText("抢楼已结束");
        }
    }
}
