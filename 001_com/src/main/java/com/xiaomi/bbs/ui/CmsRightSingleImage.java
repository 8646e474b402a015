/*
 * Binds a CmsMainEntity to an item with title, summary and author beside one thumbnail. bind
 * estimates how many lines the title needs from the view's measured width and splits the line
 * limits between title and summary. It then sizes the thumbnail to a third of the usable width at
 * a 4:3 ratio and loads the first image cell.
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.CmsMainEntity;
import com.xiaomi.bbs.model.DispatchViewEntity;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CmsRightSingleImage extends BaseListItem<CmsMainEntity> {

    /**
     * Hold the last loaded URI and image cell across binds; bind overwrites both each time it
     * shows an image.
     */
    private Uri imageUri = null;
    DispatchViewEntity.ImgCell imgCell;

    private TextView authorView;
    private SimpleDraweeView imageView;
    private TextView titleView;
    private TextView summaryView;

    private SimpleDateFormat dateFormat;

    private Context context;

    public CmsRightSingleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.title_view);
        authorView = (TextView) findViewById(R.id.poster_name);
        summaryView = (TextView) findViewById(R.id.summary_view);
        imageView = (SimpleDraweeView) findViewById(R.id.image_view);
    }

    @Override
    public void bind(CmsMainEntity cmsMainEntity) {
        String summary = cmsMainEntity.getSummary();
        String subject = cmsMainEntity.getSubject();
        if (!TextUtils.isEmpty(subject)) {

            // The line estimate is the text width divided by the view's current measured width,
            // rounded up. For example, 900px of text in a 600px view gives ceil(1.5) = 2.
            int line = (int) Math.ceil(titleView.getPaint().measureText(subject, 0, subject.length()) / titleView.getMeasuredWidth());

            // Title and summary share three lines: a two-line title leaves one line for the
            // summary, and a one-line title leaves two.
            if (line >= 2) {
                titleView.setMaxLines(2);
                summaryView.setMaxLines(1);
            } else {
                titleView.setMaxLines(1);
                summaryView.setMaxLines(2);
            }

            titleView.setText(subject);
            String bg_Color = cmsMainEntity.getColor();
            if (TextUtils.isEmpty(bg_Color) || !bg_Color.startsWith("#")) {
                titleView.setTextColor(Color.parseColor("#FF444444"));
            } else {
                try{
                    titleView.setTextColor(Color.parseColor(bg_Color));
                }catch (Exception e)
                {
                    LogUtil.d(getClass().getSimpleName(), "error bg_color!");
                }
            }
        }
        // An empty summary clears the previous text rather than hiding the view.
        if (!TextUtils.isEmpty(summary)) {
            summaryView.setText(summary);
        } else {
            summaryView.setText("");
        }

        if (!TextUtils.isEmpty(cmsMainEntity.getAuthor())) {
            authorView.setText(cmsMainEntity.getAuthor());
        } else {
            authorView.setText("");
        }

        ArrayList<DispatchViewEntity.ImgCell> imageList = cmsMainEntity.getViewEntity().imgList;
        if (imageList != null && !imageList.isEmpty()) {
            if (imageList.size() >= 1) {
                imageView.setVisibility(View.VISIBLE);
                imgCell = imageList.get(0);
                int totalWidth = Device.DISPLAY_WIDTH - Coder.dip2px(13.33f);
                // totalWidth * 6 / 18 uses integer arithmetic before the float conversion. For
                // example, totalWidth 1040 gives 6240 / 18 = 346, and the height becomes (int)
                // 259.5 = 259.
                float imgW = totalWidth * 6 / 18;
                // New LinearLayout params replace the view's existing ones on every bind.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) imgW, (int) (imgW * 3.0f / 4.0f));
                imageView.setLayoutParams(params);

                // 设置展示图片的URI
                imageUri = Uri.parse(ImageUtil.xmTFSCompressWithQa(imgCell.img, imgCell.width, 70));
                imageView.setImageURI(imageUri);
            } else {
                imageView.setVisibility(View.GONE);
            }
        } else {
            // Without image cells the thumbnail is set to GONE.
            imageView.setVisibility(View.GONE);
        }
    }
}
