package com.xiaomi.bbs.ui;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.xiaomi.bbs.activity.GalleryPhotoDetailActivity;
import com.xiaomi.bbs.model.GalleryInfo;

/**
 * Opens the detail screen of the GalleryInfo bound when the listener is created, as
 * GalleryPhotoView's photo tap does. The field is named view, so this.view is needed to tell it
 * apart from the clicked-view parameter.
 */
final class GalleryPhotoInfoClickListener implements View.OnClickListener {
    private final GalleryPhotoView view;
    private final GalleryInfo info;

    private GalleryPhotoInfoClickListener(GalleryPhotoView view, GalleryInfo info) {
        this.view = view;
        this.info = info;
    }

    public static View.OnClickListener create(GalleryPhotoView view, GalleryInfo info) {
        return new GalleryPhotoInfoClickListener(view, info);
    }

    @Override
    public void onClick(View view) {
        Activity activity = (Activity) this.view.getContext();
        Bundle options;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.view.photo.setTransitionName("photo");
            this.view.descView.setTransitionName("desc");
            options = ActivityOptions.makeSceneTransitionAnimation(activity,
                    new Pair<View, String>(this.view.photo, "photo")).toBundle();
        } else {
            options = null;
        }
        GalleryPhotoDetailActivity.showDetail(activity, info.getPic(), info.getWidth(), info.getHeight(),
                info.getPid(), null, options, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }
}
