/*
 * Container that inflates a layout holding a photo view and a delete label, and exposes both as
 * public fields. Callers fill the photo and attach the delete click handler through these fields.
 * All three constructors end in initViews, so the fields are set as soon as the view exists.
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

/**
 * 带删除按钮的图片容器
 */

public class ImageContainerWithDelete extends RelativeLayout {

    public SimpleDraweeView photo;
    public TextView         deleteIcon;

    public ImageContainerWithDelete(Context context) {
        this(context, null);
    }

    public ImageContainerWithDelete(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageContainerWithDelete(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflates into this view as parent, so the ids below are found among its own children.
        inflate(context, R.layout.image_container_delete, this);
        photo = (SimpleDraweeView) findViewById(R.id.photo);
        deleteIcon = (TextView) findViewById(R.id.delete_icon);
    }
}
