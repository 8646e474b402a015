/*
 * Binds an entry as a title, an optional summary and one image. The title and its color are set
 * only when the subject is non-empty, and the summary is hidden when it is empty. The first image
 * of the entry's view entity is sized to the item width with its own aspect ratio before its URL
 * is loaded.
 */
package com.xiaomi.bbs.ui;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.CmsMainEntity;
import com.xiaomi.bbs.model.DispatchViewEntity;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.LogUtil;

import java.util.ArrayList;

public class CmsAd extends BaseListItem<CmsMainEntity> {

    /**
     * Item width in pixels: the display width less 33dp, read once when the view is created.
     */
    private int imageWidth = Device.DISPLAY_WIDTH - Coder.dip2px(33);
    private TextView titleView;
    private TextView summaryView;
    private SimpleDraweeView imageView;
    private Context context;

    public CmsAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (SimpleDraweeView) findViewById(R.id.cms_ad_iv);
        titleView = (TextView) findViewById(R.id.cms_title);
        summaryView = (TextView) findViewById(R.id.cms_summary);
    }

    @Override
    public void bind(CmsMainEntity post) {
        // With an empty subject, neither the title text nor its color is touched.
        if (!TextUtils.isEmpty(post.getSubject())) {
            titleView.setText(post.getSubject());
            String bg_color = post.getColor();
            // A color that does not parse is logged and leaves the title's previous color.
            if (!TextUtils.isEmpty(bg_color) && bg_color.startsWith("#")) {
                try {
                    titleView.setTextColor(Color.parseColor(bg_color));
                } catch (Exception e) {
                    LogUtil.d(CmsAd.class.getSimpleName(), "error bg_color!");
                }
            } else {
                // 默认颜色
                titleView.setTextColor(Color.parseColor("#FF444444"));
            }
        }
        if (!TextUtils.isEmpty(post.getSummary())) {
            summaryView.setVisibility(View.VISIBLE);
            summaryView.setText(post.getSummary().trim() + "");
        } else {
            summaryView.setVisibility(View.GONE);
        }

        // getViewEntity must return non-null here; only its image list is read.
        DispatchViewEntity viewEntity = post.getViewEntity();
        ArrayList<DispatchViewEntity.ImgCell> imgList = viewEntity.imgList;
        Uri uri;
        if (imgList != null && !imgList.isEmpty()) {
            //多图仅取第一张
            DispatchViewEntity.ImgCell img = imgList.get(0);
            String url = img.img;
            // Without both dimensions the aspect ratio cannot be worked out, so the image layout
            // is left as it was and no image is shown.
            if (img.width == 0 || img.height == 0) {
                // 没有图片的宽高
                imageView.setImageURI((Uri) null);
                return;
            }
            // Height over width: a 600x300 image gives 0.5, so with a 1000 px item width the view
            // becomes 1000x500 px, and FIT_XY then fills exactly that box.
            float ratio = img.height / (float) img.width;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, (int) (imageWidth * ratio));
            imageView.setLayoutParams(params);
            imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);

            // An empty URL leaves whatever image the view showed before, though its size has
            // already been updated.
            if (!TextUtils.isEmpty(url)) {
                uri = Uri.parse(url);
                imageView.setImageURI(uri);
            }
        } else {
            imageView.setImageURI((Uri) null);
        }
    }

}
