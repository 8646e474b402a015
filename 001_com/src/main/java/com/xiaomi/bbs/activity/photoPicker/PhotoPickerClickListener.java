/*
 * Wraps a PhotoPickerActivity2 as a click listener: create builds it, and every click is passed
 * with the activity and view to PhotoPickerActivity2.handleClick.
 */
package com.xiaomi.bbs.activity.photoPicker;

import android.view.View;

final class  PhotoPickerClickListener implements View.OnClickListener{
   private final PhotoPickerActivity2  activity;

    private PhotoPickerClickListener(PhotoPickerActivity2 activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(final PhotoPickerActivity2  activity){
        return new PhotoPickerClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        PhotoPickerActivity2.handleClick(activity,v);
    }
}
