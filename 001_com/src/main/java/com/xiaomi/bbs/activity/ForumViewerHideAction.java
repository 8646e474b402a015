/*
 * Wraps a ForumViewerActivity as an RxJava Action0 whose call runs the activity's
 * endEssayMoreLoading, for use wherever an Action0 is expected.
 */
package com.xiaomi.bbs.activity;

import rx.functions.Action0;

final class ForumViewerHideAction implements Action0 {
    private final ForumViewerActivity activity;

    private ForumViewerHideAction(ForumViewerActivity activity) {
        this.activity = activity;
    }

    public static Action0 create(ForumViewerActivity activity) {
        return new ForumViewerHideAction(activity);
    }

    @Override
    public void call() {
        activity.endEssayMoreLoading();
    }
}
