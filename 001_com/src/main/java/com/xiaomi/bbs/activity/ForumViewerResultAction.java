/*
 * Wraps a ForumViewerActivity as an RxJava Action1 that hands each BaseResult it receives to the
 * activity's cacheRecentlyViewed; the private constructor leaves create as the only way to build
 * one.
 */
package com.xiaomi.bbs.activity;

import com.xiaomi.bbs.model.api.BaseResult;

import rx.functions.Action1;

final class ForumViewerResultAction implements Action1<BaseResult> {
    private final ForumViewerActivity activity;

    private ForumViewerResultAction(ForumViewerActivity activity) {
        this.activity = activity;
    }

    public static Action1<BaseResult> create(ForumViewerActivity activity) {
        return new ForumViewerResultAction(activity);
    }

    @Override
    public void call(BaseResult baseResult) {
        activity.cacheRecentlyViewed(baseResult);
    }
}
