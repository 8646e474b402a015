/*
 * Defines the two-step contract every question-list row follows: newView builds and caches a row's
 * views once, then bindView fills them for each result. It also offers image loading that skips
 * the work when a view already shows the requested URL.
 */
package com.xiaomi.bbs.qanda.qandalist.itemview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.qanda.qandalist.QAndAInfoResult;
import com.xiaomi.bbs.qanda.util.GlideUtil;

public abstract class QAndAItemBaseView {

    protected String mType;


    /**
     * The subclasses' bind code reads this flag to switch to the recommend presentation.
     */
    public boolean mIsRecommendType = false;

    public void setType(String type) {
        this.mType = type;
    }

    public void loadImage(Context context, ImageView imageView, String url, int defaultColor) {
        if (imageView == null) {
            return;
        }
        // The URL last loaded is kept under a dedicated tag key, so rebinding a view to the same
        // URL does nothing. url must not be null, because equals is called on it.
        Object tag = imageView.getTag(R.id.pseudo_topic_image_id);
        if (url.equals(tag)) {
            return;
        }
        GlideUtil.loadDrawableImage(context, imageView, url, defaultColor);
        imageView.setTag(R.id.pseudo_topic_image_id, url);
    }

    public void loadImage(SimpleDraweeView draweeView, String url) {
        if (draweeView == null) {
            return;
        }
        Object tag = draweeView.getTag(R.id.pseudo_topic_image_id);
        if (url.equals(tag)) {
            return;
        }
        draweeView.setTag(R.id.pseudo_topic_image_id, url);
        draweeView.setImageURI(url);
    }

    public abstract View newView(Context context, ViewGroup parent);

    public abstract void bindView(Context context, QAndAInfoResult data);
}
