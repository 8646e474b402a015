/*
 * Binds one view holder and one GalleryPhoto to a click listener; on click,
 * UserPhotoAdapter.openPhotoDetail receives both captured values plus the clicked view, so each
 * photo item needs its own listener instance.
 */
package com.xiaomi.bbs.activity.user.adapter;

import android.view.View;

import com.xiaomi.bbs.model.GalleryPhoto;

final class UserPhotoItemClickListener implements View.OnClickListener {
    private final UserViewHolder holder;
    private final GalleryPhoto photo;

    private UserPhotoItemClickListener(UserViewHolder holder, GalleryPhoto photo) {
        this.holder = holder;
        this.photo = photo;
    }

    public static View.OnClickListener create(UserViewHolder holder, GalleryPhoto photo) {
        return new UserPhotoItemClickListener(holder, photo);
    }

    @Override
    public void onClick(View v) {
        UserPhotoAdapter.openPhotoDetail(holder, photo, v);
    }
}
