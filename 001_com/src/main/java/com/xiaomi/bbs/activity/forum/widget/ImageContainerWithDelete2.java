/*
 * Works like ImageContainerWithDelete but inflates the second layout; callers set the image and
 * the delete click through the public fields, which are set once the constructor returns.
 */
package com.xiaomi.bbs.activity.forum.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;

public class ImageContainerWithDelete2 extends RelativeLayout {

    public SimpleDraweeView photo;
    public TextView         deleteIcon;

    public ImageContainerWithDelete2(Context context) {
        this(context, null);
    }

    public ImageContainerWithDelete2(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageContainerWithDelete2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Only the layout resource differs; the layout must contain the photo and delete_icon ids,
        // or the fields stay null.
        inflate(context, R.layout.image_container_delete2, this);
        photo = (SimpleDraweeView) findViewById(R.id.photo);
        deleteIcon = (TextView) findViewById(R.id.delete_icon);
    }
}
