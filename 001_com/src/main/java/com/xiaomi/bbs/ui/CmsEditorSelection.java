/*
 * Fills a horizontal list with three picture-and-title cards followed by a "more" tile, rebuilding
 * it on each bind. The card content comes from three fixed entries created in populateItems rather
 * than from the bound entity. Each card's image is 4:3 at a fixed height, and its title sits under
 * it with matching left spacing.
 */
package com.xiaomi.bbs.ui;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.CmsMainEntity;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.ImageUtil;

import java.util.ArrayList;

public class CmsEditorSelection extends BaseListItem<CmsMainEntity> {

    private LinearLayout selectionList;
    private ArrayList<SelectionItem> items;
    private Context context;

    public CmsEditorSelection(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        selectionList = (LinearLayout) findViewById(R.id.selection_list);
    }

    @Override
    public void bind(CmsMainEntity post) {

        // The bound entity is not read.
        populateItems();

    }

    private synchronized void populateItems() {

        // space is the gap between cards; itemHeight is the height of each image and of the more
        // tile.
        int space = DensityUtil.dip2px(6.67f);
        int itemHeight = DensityUtil.dip2px(180);

        items = new ArrayList<CmsEditorSelection.SelectionItem>();

        items.add(new SelectionItem("http://cdn.example/b2c-bbs/cn/attachment/b858d34b5ac5a3d84e607dcba5a7c573.jpg", "芳华再现 | 星河6X摄影作品，致我们无处安放的青春"));
        items.add(new SelectionItem("http://cdn.example/b2c-bbs/cn/thread/stickImg/8292d0607a3d8f82fa2e367dfe56286d.jpg", "新品曝光！猜猜海报中这个“S”代表的是什么"));
        items.add(new SelectionItem("http://cdn.example/b2c-bbs/cn/attachment/5c6f1b3782e5f05f6bff938d048fb1c3d914ff6d.jpg", "张明的公开信：星河是谁，星河为什么而奋斗"));

        // Clearing the list first keeps repeated binds from stacking cards.
        selectionList.removeAllViews();

        // The loop reads exactly three entries, so the items list must hold at least three.
        for (int i = 0; i < 3; i++) {

            LinearLayout cont = new LinearLayout(context);
            cont.setOrientation(LinearLayout.VERTICAL);
            SimpleDraweeView draweeView = new SimpleDraweeView(context);
            if (i == 0) {
                // The first card has no left padding so it lines up with the list's left edge;
                // later cards get space on both sides.
                draweeView.setPadding(0, 0, space, 0);
            } else {
                draweeView.setPadding(space, 0, space, 0);
            }

            // The 4:3 width is derived from the height, and the division happens first: a 540 px
            // height gives 540 / 3 * 4 = 720 px.
            int width = itemHeight / 3 * 4;
            // The view is widened by two gaps to leave room for the horizontal padding around the
            // picture.
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(width + space * 2, itemHeight);
            // The URL, the card width and the value 75 go through ImageUtil.xmTFSCompressWithQa,
            // and the returned string is loaded.
            draweeView.setImageURI(Uri.parse(ImageUtil.xmTFSCompressWithQa(items.get(i).getImageUrl(), width, 75)));
            cont.addView(draweeView, imageParams);
            TextView pageTitle = new TextView(context);
            // 13.33sp text, at most two lines, cut with an ellipsis at the end; the 6.67
            // line-spacing value is extra pixels added to each line.
            pageTitle.setTextSize(13.33f);
            pageTitle.setEllipsize(TextUtils.TruncateAt.END);
            pageTitle.setText(items.get(i).title);
            pageTitle.setMaxLines(2);
            pageTitle.setLineSpacing(6.67f, 1);
            pageTitle.setTextColor(Color.parseColor("#202020"));
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
            if (i == 0) {
                textParams.setMargins(0, DensityUtil.dip2px(13.33f), 0, 0);
            } else {
                // The left margin matches the image's left padding so each title and picture line
                // up.
                textParams.setMargins(space, DensityUtil.dip2px(13.33f), 0, 0);
            }
            cont.addView(pageTitle, textParams);

            selectionList.addView(cont);
        }

        ImageView getMore = new ImageView(context);
        getMore.setImageDrawable(getResources().getDrawable(R.drawable.cms_get_more));
        getMore.setBackgroundColor(Color.parseColor("#f5f5f5"));
        getMore.setScaleType(ImageView.ScaleType.CENTER);
        // The more tile is 100dp plus two gaps wide, as tall as the cards, and set one gap apart
        // from the last card.
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(100) + space * 2, itemHeight);
        mParams.setMargins(space, 0, 0, 0);
        selectionList.addView(getMore, mParams);

        // 点击暂不处理
        getMore.setOnClickListener(v -> {
        });

        invalidate();
    }

    /**
     * 编辑精选条目
     */
    private static class SelectionItem {
        /**
         * 图片url
         */
        private String imageUrl;
        /**
         * 条目标题
         */
        private String title;

        public SelectionItem(String url, String headline) {
            imageUrl = url;
            title = headline;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
