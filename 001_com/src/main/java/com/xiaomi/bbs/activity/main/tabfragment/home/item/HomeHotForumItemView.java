/*
 * Renders a horizontal row of forum tiles from a fixed list of title and image pairs, followed by
 * a trailing more button. onFinishInflate must run before bind, because it looks up the container
 * and fills the list that buildForumList reads by index. Each bind ignores its bean and rebuilds
 * the whole row, removing earlier children first. Each tile stacks a dimmed network image, a
 * half-transparent black overlay and a centred one-line white title inside a RelativeLayout.
 */
package com.xiaomi.bbs.activity.main.tabfragment.home.item;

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
import com.xiaomi.bbs.activity.main.tabfragment.home.HomeBean;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.ToastUtil;

import java.util.ArrayList;

public class HomeHotForumItemView extends BaseHomeItem {
    private Context context;
    /**
     * Filled in onFinishInflate; buildForumList reads entries 0 to 3 by index, so it must hold at
     * least four entries before bind is called.
     */
    private ArrayList<ForumEntry> forums;
    private LinearLayout forumList;

    /**
     * Plain title and image URL pair that supplies the text and picture for one tile.
     */
    private static class ForumEntry {

        private String title;
        private String imageUrl;

        public String getTitle() {
            return this.title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImageUrl() {
            return this.imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public ForumEntry(String title, String imageUrl) {
            this.title = title;
            this.imageUrl = imageUrl;
        }
    }

    @Override
    public void bind(HomeBean.DataBodyItemBean bean) {
        this.buildForumList();

    }

    public HomeHotForumItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.forumList = (LinearLayout) this.findViewById(R.id.forum_list);
        this.forums = new ArrayList();
        // Fixed set of forums shown in this item
        this.forums.add(new ForumEntry("Nova6/6X", "http://media.example/b2c-bbs/cn/forum/navimg/58f85c9478cf5.jpeg?_v=1492671636"));
        this.forums.add(new ForumEntry("NovaMIX 2S", "http://media.example/b2c-bbs/cn/forum/navimg/5abb0b69689e0.jpg?_v=1522207593"));
        this.forums.add(new ForumEntry("NovaNote 3", "http://media.example/b2c-bbs/cn/forum/navimg/59b750010240a.jpg?_v=1505185793"));
        this.forums.add(new ForumEntry("Nova5/5X/", "http://media.example/b2c-bbs/cn/forum/navimg/5978666539e54.jpeg?_v=1501062757"));
    }

    /**
     * Sizes are converted from dp to pixels once per call. For example, if dip2px returns 20 for
     * the padding and 350 for the image width, the image and title boxes are 350 + 2 * 20 = 390 px
     * wide and 65.33dp tall, while the overlay is 350 px wide.
     */
    private synchronized void buildForumList() {
        int padding = DensityUtil.dip2px(6.67F);
        int itemHeight = DensityUtil.dip2px(65.33F);
        int imageWidth = DensityUtil.dip2px(116.67F);
        // Clearing first keeps a second bind from appending a second set of tiles after the first.
        this.forumList.removeAllViews();

        RelativeLayout item;
        // The count is fixed at four rather than taken from forums.size(); a shorter list would
        // throw IndexOutOfBoundsException at forums.get(i).
        for(int i = 0; i < 4; ++i) {
            item = new RelativeLayout(this.context);
            SimpleDraweeView image = new SimpleDraweeView(this.context);
            image.setPadding(padding, 0, padding, 0);
            // Alpha 0.8 makes the picture slightly see-through, so it reads as dimmed behind the
            // overlay and title.
            image.setAlpha(0.8F);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageWidth + padding * 2, itemHeight);
            image.setImageURI(Uri.parse(ImageUtil.xmTFSCompressWithQa(this.forums.get(i).getImageUrl(), imageWidth, 75)));
            item.addView(image, imageParams);
            FrameLayout overlay = new FrameLayout(this.context);
            // The overlay box is only imageWidth wide, without the padding added to the image box;
            // #80000000 is black with alpha 0x80, about half opacity.
            item.addView(overlay, new FrameLayout.LayoutParams(imageWidth, itemHeight));
            overlay.setBackgroundColor(Color.parseColor("#80000000"));
            TextView title = new TextView(this.context);
            title.setTextSize(13.33F);
            title.setMaxWidth(imageWidth);
            title.setMaxLines(1);
            title.setTextColor(Color.WHITE);
            title.setText(this.forums.get(i).getTitle());
            title.setGravity(Gravity.CENTER);
            title.setLineSpacing(6.67F, 1.0F);
            // Uses the same box as the image, and gravity is centred, so the single-line title
            // sits in the middle of the tile.
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(imageWidth + padding * 2, itemHeight);
            titleParams.gravity = Gravity.CENTER;
            item.addView(title, titleParams);
            this.forumList.addView(item);
        }

        ImageView moreView = new ImageView(this.context);
        moreView.setImageDrawable(this.getResources().getDrawable(R.drawable.cms_get_more));
        moreView.setBackgroundColor(Color.parseColor("#f5f5f5"));
        moreView.setScaleType(ImageView.ScaleType.CENTER);
        // The more button is 20dp wide plus twice the padding and as tall as a tile. Its left
        // margin of one padding separates it from the last tile.
        LinearLayout.LayoutParams moreParams = new LinearLayout.LayoutParams(padding * 2 + DensityUtil.dip2px(20.0F), itemHeight);
        moreParams.setMargins(padding, 0, 0, 0);
        this.forumList.addView(moreView, moreParams);
        moreView.setOnClickListener(v -> ToastUtil.show("跳转未实现"));
        // Requests a redraw now that the child set has changed.
        this.invalidate();
    }
}
