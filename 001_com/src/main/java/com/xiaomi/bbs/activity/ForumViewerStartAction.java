/*
 * Wraps a ForumViewerActivity as an RxJava Action0 whose call runs the activity's
 * beginEssayMoreLoading, for use wherever an Action0 is expected.
 */
package com.xiaomi.bbs.activity;

import rx.functions.Action0;

final class ForumViewerStartAction implements Action0 {
    private final ForumViewerActivity activity;

    private ForumViewerStartAction(ForumViewerActivity activity) {
        this.activity = activity;
    }

    public static Action0 create(ForumViewerActivity activity) {
        return new ForumViewerStartAction(activity);
    }

    @Override
    public void call() {
        activity.beginEssayMoreLoading();
    }
}
