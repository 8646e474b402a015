/*
 * Binds a CmsMainEntity to an item with a title, author, optional summary and a row of up to three
 * images. onFinishInflate gathers the three image views into the images array in slot order. bind
 * then fills the slots from the entity's image cells in list order.
 */
package com.xiaomi.bbs.ui;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.CmsMainEntity;
import com.xiaomi.bbs.model.DispatchViewEntity;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.LogUtil;

import java.util.ArrayList;

public class CmsImageFlow extends BaseListItem<CmsMainEntity> {

    private TextView authorView;
    private SimpleDraweeView image1;
    private SimpleDraweeView image2;
    private SimpleDraweeView image3;
    /**
     * Slots 0 to 2 in layout order. bind indexes this array directly, so it must hold exactly
     * three views.
     */
    private SimpleDraweeView[] images;
    private TextView summaryView;
    private TextView titleView;
    private Context context;

    public CmsImageFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.titleView = (TextView) findViewById(R.id.title_view);
        this.authorView = (TextView) findViewById(R.id.poster_name);
        this.summaryView = (TextView) findViewById(R.id.summary_view);
        this.image1 = (SimpleDraweeView) findViewById(R.id.image_flow_iv1);
        this.image2 = (SimpleDraweeView) findViewById(R.id.image_flow_iv2);
        this.image3 = (SimpleDraweeView) findViewById(R.id.image_flow_iv3);
        this.images = new SimpleDraweeView[]{this.image1, this.image2, this.image3};
    }

    @Override
    public void bind(CmsMainEntity cmsMainEntity) {
        // Empty or non-'#' colors fall back to #FF444444. A string that parseColor rejects is
        // logged, and the old color stays.
        if (!TextUtils.isEmpty(cmsMainEntity.getSubject())) {
            this.titleView.setText(cmsMainEntity.getSubject());
            String bg_Color = cmsMainEntity.getColor();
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
        // An empty author leaves the previous author text unchanged.
        if (!TextUtils.isEmpty(cmsMainEntity.getAuthor())) {
            this.authorView.setText(cmsMainEntity.getAuthor());
        }
        // Without a summary the view is set to GONE, so it takes no space in the layout.
        if (!TextUtils.isEmpty(cmsMainEntity.getSummary())) {
            this.summaryView.setVisibility(View.VISIBLE);
            this.summaryView.setText(cmsMainEntity.getSummary());
        } else {
            this.summaryView.setVisibility(View.GONE);
        }
        ArrayList<DispatchViewEntity.ImgCell> imgUrls = cmsMainEntity.getViewEntity().imgList;
        // With a null or empty image list, the slots keep the visibility and images from the
        // previous bind.
        if (imgUrls != null && !imgUrls.isEmpty()) {
            // At most three cells are used and extra cells are ignored; for example, five cells
            // fill slots 0 to 2.
            int length = imgUrls.size() > 3 ? 3 : imgUrls.size();
            int i = 0;
            while (i < length) {
                this.images[i].setVisibility(View.VISIBLE);
                DispatchViewEntity.ImgCell cell = imgUrls.get(i);
                // Each cell is compressed to its own stated width at quality 70.
                this.images[i].setImageURI(Uri.parse(ImageUtil.xmTFSCompressWithQa(cell.img, cell.width, 70)));
                // Transition names exist only from API 21, so older devices skip this call; here
                // the name is set to null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    this.images[i].setTransitionName(null);
                }
                i++;
            }
            // Unused slots are made invisible so the remaining images keep their positions.
            // Example: two cells show slots 0 and 1 and hide slot 2.
            if (i < 3) {
                do {
                    this.images[i].setVisibility(View.INVISIBLE);
                    i++;
                } while (i < 3);
            }
        }
    }
}
