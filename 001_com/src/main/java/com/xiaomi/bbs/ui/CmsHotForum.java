/*
 * Renders a horizontal row of forum tiles from a fixed four-entry list built in onFinishInflate,
 * and ignores the entity passed to bind. bind calls populateForums, which clears the row and
 * rebuilds every tile, so onFinishInflate must have run first to set forumList and forums. Each
 * tile is a RelativeLayout holding a padded image, a translucent dark overlay and a centered
 * one-line name. A trailing "more" image ends the row.
 */
package com.xiaomi.bbs.ui;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.CmsMainEntity;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.ToastUtil;

import java.util.ArrayList;

public class CmsHotForum extends BaseListItem<CmsMainEntity> {

    private LinearLayout forumList;
    /**
     * Filled with exactly four entries in onFinishInflate. populateForums reads indexes 0 to 3, so
     * fewer entries would throw IndexOutOfBoundsException.
     */
    private ArrayList<ForumEntry> forums;

    private Context context;

    /**
     * Pairs a tile name with its image URL; populateForums sends the URL through ImageUtil
     * compression before loading it.
     */
    private static class ForumEntry {
        private String name;

        public String getName() {
            return this.name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImageUrl() {
            return this.imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        private String imageUrl;

        public ForumEntry(String name, String imageUrl) {
            this.name = name;
            this.imageUrl = imageUrl;
        }
    }

    public CmsHotForum(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void bind(CmsMainEntity cmsMainEntity) {
        // The entity is never read, so each bind redraws the same four tiles.
        populateForums();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.forumList = (LinearLayout) findViewById(R.id.forum_list);
        this.forums = new ArrayList<>();
        this.forums.add(new ForumEntry("Acme6/6X", "http://cdn.example/b2c-bbs/cn/forum/navimg/58f85c9478cf5.jpeg?_v=1492671636"));
        this.forums.add(new ForumEntry("AcmeMIX 2S", "http://cdn.example/b2c-bbs/cn/forum/navimg/5abb0b69689e0.jpg?_v=1522207593"));
        this.forums.add(new ForumEntry("AcmeNote 3", "http://cdn.example/b2c-bbs/cn/forum/navimg/59b750010240a.jpg?_v=1505185793"));
        this.forums.add(new ForumEntry("Acme5/5X/", "http://cdn.example/b2c-bbs/cn/forum/navimg/5978666539e54.jpeg?_v=1501062757"));
    }

    private synchronized void populateForums() {
        // Sizes are converted from dp on each call. An image tile is imageWidth plus padding on
        // both sides, which is 116.67 + 2 × 6.67 = 130.01 dp wide.
        int tilePadding = DensityUtil.dip2px(6.67f);
        int tileHeight = DensityUtil.dip2px(65.33f);
        int imageWidth = DensityUtil.dip2px(116.67f);
        // Clearing first keeps repeated binds from appending duplicate tiles.
        this.forumList.removeAllViews();
        for (int i = 0; i < 4; i++) {
            RelativeLayout relativeLayout = new RelativeLayout(this.context);
            SimpleDraweeView simpleDraweeView = new SimpleDraweeView(this.context);
            simpleDraweeView.setPadding(tilePadding, 0, tilePadding, 0);
            simpleDraweeView.setAlpha(0.8f);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageWidth + (tilePadding * 2), tileHeight);
            simpleDraweeView.setImageURI(Uri.parse(ImageUtil.xmTFSCompressWithQa(forums.get(i).getImageUrl(), imageWidth, 75)));
            relativeLayout.addView(simpleDraweeView, imageParams);
            FrameLayout frameLayout = new FrameLayout(this.context);
            // The overlay is imageWidth wide, without the image's side padding. #80000000 paints
            // it black at alpha 0x80 of 0xFF, about half opacity.
            relativeLayout.addView(frameLayout, new FrameLayout.LayoutParams(imageWidth, tileHeight));
            frameLayout.setBackgroundColor(Color.parseColor("#80000000"));
            TextView textView = new TextView(this.context);
            textView.setTextSize(13.33f);
            textView.setMaxWidth(imageWidth);
            textView.setMaxLines(1);
            textView.setTextColor(Color.WHITE);
            textView.setText(forums.get(i).getName());
            textView.setGravity(Gravity.CENTER);
            textView.setLineSpacing(6.67f, 1.0f);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(imageWidth + (tilePadding * 2), tileHeight);
            textParams.gravity = Gravity.CENTER;
            relativeLayout.addView(textView, textParams);
            this.forumList.addView(relativeLayout);
        }
        ImageView imageView = new ImageView(this.context);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.cms_get_more));
        imageView.setBackgroundColor(Color.parseColor("#f5f5f5"));
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        // The more button is 20dp plus both paddings wide and tileHeight tall. It is offset from
        // the last tile by one padding on its left.
        LinearLayout.LayoutParams moreParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(20.0f) + (tilePadding * 2), tileHeight);
        moreParams.setMargins(tilePadding, 0, 0, 0);
        this.forumList.addView(imageView, moreParams);
        // Clicking shows a fixed toast message and does not navigate anywhere.
        imageView.setOnClickListener(v -> ToastUtil.show("\u8df3\u8f6c\u672a\u5b9e\u73b0"));
        invalidate();
    }
}
