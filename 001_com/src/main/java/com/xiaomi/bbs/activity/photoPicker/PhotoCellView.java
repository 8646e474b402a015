package com.xiaomi.bbs.activity.photoPicker;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;

/**
 * One photo of the picker's grid (PhotoPickerGridFragment): the picture, the pick-order badge
 * (R.id.tagView) and the check area (R.id.checkbox) over its corner.
 */
public class PhotoCellView extends FrameLayout {
    public SimpleDraweeView photoView;

    public PhotoCellView(Context context) {
        super(context);
        // The layout is inflated into this frame, so its views, the badge and check area among
        // them, are children of this cell.
        View.inflate(context, R.layout.photo_cell_view, this);
        photoView = (SimpleDraweeView) findViewById(R.id.photoView);
    }
}
