/*
 * Shows a single full-width advertising image in the question list, sized to a 360:1080 ratio of
 * the screen width, and opens either a thread or a URL when tapped. newView inflates the layout,
 * sizes the image and stores this object as the root view's tag. bindView relies on the image view
 * cached by newView, loads the picture and sets the click action.
 */
package com.xiaomi.bbs.qanda.qandalist.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.qanda.qandalist.QAndAInfoResult;
import com.xiaomi.bbs.qanda.util.GlideUtil;
import com.xiaomi.bbs.qanda.util.PxUtil;

public class AdViewItem extends QAndAItemBaseView {

    private ImageView adImageView;
    /**
     * Static, so it is shared by all instances; initImageSize computes it once and every later
     * item keeps that size.
     */
    private static int screenWidth;
    private static int imageHeight;

    @Override
    public View newView(Context context, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.item_only_one_image, parent, false);

        adImageView = (ImageView) view.findViewById(R.id.ivAd);
        ViewGroup.LayoutParams lp = adImageView.getLayoutParams();
        initImageSize(context);
        lp.height = imageHeight;
        lp.width = screenWidth;
        adImageView.setLayoutParams(lp);

        view.setTag(this);
        return view;
    }

    @Override
    public void bindView(Context context, final QAndAInfoResult result) {
        initImageSize(context);
        GlideUtil.loadDrawableImage(context, adImageView, result.getFirstImageUrl(), screenWidth, imageHeight);
        adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A specialType of "1" opens the thread with this result's id; any other value,
                // including null, opens result.url.
                if("1".equals(result.specialType)) {
                    UIHelper.viewThread(adImageView.getContext(), result.id, (String) null, (String) null, -1);
                } else {
                    UIHelper.viewUrl(adImageView.getContext(), result.url);
                }
            }
        });
    }

    private void initImageSize(Context context) {
        // Once both sizes are positive they are never recomputed, so the screen width read on the
        // first call is kept.
        if (screenWidth  <= 0 || imageHeight <= 0) {
            screenWidth = PxUtil.getScreenWidth(context);
            // Integer division keeps the 360:1080 ratio, e.g. a 1080 px wide screen gives 360 and
            // a 720 px screen gives 240.
            imageHeight = screenWidth * 360 / 1080;
        }
    }
}
