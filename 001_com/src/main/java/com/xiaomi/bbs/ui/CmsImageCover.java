/*
 * Binds a CmsMainEntity to a cover-style item with a title, author, summary and one large image.
 * onFinishInflate looks up the four views, and bind needs them to fill in the data. The first
 * image cell is loaded center-cropped into a frame with a 4:3 ratio, sized from the screen width
 * minus both side margins.
 */
package com.xiaomi.bbs.ui;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.CmsMainEntity;
import com.xiaomi.bbs.model.DispatchViewEntity;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CmsImageCover extends BaseListItem<CmsMainEntity> {

    /**
     * Width passed to the compression request in bind; it subtracts one 13.33dp margin from the
     * display width.
     */
    private int imageWidth = Device.DISPLAY_WIDTH - Coder.dip2px(13.33f);
    private TextView authorView;
    private TextView summaryView;
    private SimpleDraweeView imageView;
    private TextView titleView;
    private SimpleDateFormat dateFormat;
    private Context context;

    public CmsImageCover(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.authorView = (TextView) findViewById(R.id.poster_name);
        this.summaryView = (TextView) findViewById(R.id.summary_view);
        this.imageView = (SimpleDraweeView) findViewById(R.id.cms_image_cover_iv);
        this.titleView = (TextView) findViewById(R.id.title_view);
    }

    @Override
    public void bind(CmsMainEntity cmsMainEntity) {
        // An empty subject leaves the title text and color as they were.
        if (!TextUtils.isEmpty(cmsMainEntity.getSubject())) {
            this.titleView.setText(cmsMainEntity.getSubject());
            String bg_Color = cmsMainEntity.getColor();
            // A missing color, or one that does not start with '#', falls back to opaque dark gray
            // #FF444444.
            if (TextUtils.isEmpty(bg_Color) || !bg_Color.startsWith("#")) {
                this.titleView.setTextColor(Color.parseColor("#FF444444"));
            } else {
                try {
                    this.titleView.setTextColor(Color.parseColor(bg_Color));
                } catch (Exception e) {
                    LogUtil.d(getClass().getSimpleName(), "error bg_color!");
                }
            }
        }
        this.authorView.setText(cmsMainEntity.getAuthor());
        String summary = cmsMainEntity.getSummary();
        // An empty summary clears whatever text the view already shows.
        if (!TextUtils.isEmpty(summary)) {
            this.summaryView.setText(summary);
        } else {
            this.summaryView.setText("");
        }
        ArrayList<DispatchViewEntity.ImgCell> imageList = cmsMainEntity.getViewEntity().imgList;
        if (imageList != null && !imageList.isEmpty()) {
            String imageLink = imageList.get(0).img;
            // Example: with a 1080px display and dip2px(13.33f) returning 40, the frame is 1000px
            // wide and (1000 × 3) / 4 = 750px tall.
            int width = Device.DISPLAY_WIDTH - (DensityUtil.dip2px(13.33f) * 2);
            int i = (width * 3) / 4;
            ViewGroup.LayoutParams layoutParams = this.imageView.getLayoutParams();
            layoutParams.height = i;
            layoutParams.width = width;
            this.imageView.setLayoutParams(layoutParams);
            this.imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            // An empty link keeps the resized frame but leaves any previously set image in place.
            if (!TextUtils.isEmpty(imageLink)) {
                this.imageView.setImageURI(Uri.parse(ImageUtil.xmTFSCompressWithQa(imageLink, this.imageWidth, 75)));
            }
        } else {
            // With no image cells the URI is cleared, so no image from an earlier bind remains.
            this.imageView.setImageURI((Uri) null);
        }
    }
}
