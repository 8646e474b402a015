/*
 * Action1 capturing both a GalleryPhotoDetailActivity and a View at creation; each item is cast to
 * BaseResult and forwarded with both to GalleryPhotoDetailActivity.access$10200.
 */
package com.xiaomi.bbs.activity;

import android.view.View;

import com.xiaomi.bbs.model.api.BaseResult;

import rx.functions.Action1;

final class GalleryPhotoDetailViewResultAction implements Action1 {

    private final GalleryPhotoDetailActivity activity;
    /**
     * The view is fixed per instance, so handling a result for another view needs a new action
     * from create.
     */
    private final View view;

    private GalleryPhotoDetailViewResultAction(GalleryPhotoDetailActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    public static Action1 create(GalleryPhotoDetailActivity activity, View view) {
        return new GalleryPhotoDetailViewResultAction(activity, view);
    }

    @Override
    public void call(Object o) {
        GalleryPhotoDetailActivity.access$10200(activity, view, (BaseResult)o);
    }
}
