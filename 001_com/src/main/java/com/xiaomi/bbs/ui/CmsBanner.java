/*
 * Shows the first image of an entry's view entity as a full-width banner whose height follows the
 * image's aspect ratio. The image is cleared when there is none or when its size is unknown.
 */
package com.xiaomi.bbs.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.CmsMainEntity;
import com.xiaomi.bbs.model.DispatchViewEntity;
import com.xiaomi.bbs.util.Device;

import java.util.ArrayList;

public class CmsBanner extends BaseListItem<CmsMainEntity> {

    private SimpleDraweeView bannerView;

    public CmsBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bannerView = (SimpleDraweeView) findViewById(R.id.cms_banner);
    }

    @Override
    public void bind(CmsMainEntity post) {

        DispatchViewEntity viewEntity = post.getViewEntity();
        ArrayList<DispatchViewEntity.ImgCell> imgList = viewEntity.imgList;
        if (imgList != null && !imgList.isEmpty()) {
            //多图仅取第一张
            DispatchViewEntity.ImgCell img = imgList.get(0);
            if (img.width == 0 || img.height == 0) {
                // 没有图片的宽高
                bannerView.setImageURI((Uri) null);
                return;
            }
            String url = img.img;
            // For example, a 750x300 image on a 1080 px wide display gives ratio 0.4 and a
            // 1080x432 px banner.
            float ratio = img.height / (float) img.width;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Device.DISPLAY_WIDTH, (int) (ratio * Device.DISPLAY_WIDTH));
            bannerView.setLayoutParams(params);
            bannerView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);

            // With an empty URL the banner is resized but keeps its previous image.
            if (!TextUtils.isEmpty(url)) {
                bannerView.setImageURI(Uri.parse(url));
            }
        } else {
            bannerView.setImageURI((Uri) null);
        }
    }
}
