/*
 * Lays out a thread's image table as a TableLayout, one TableRow per list in the content's table
 * and one SimpleDraweeView per cell. bind rebuilds every cell: cells whose size is already in
 * ForumRowFactory.cache are sized and loaded at once, and the others are recorded by URL in
 * pendingPositions. The inner receiver fills those cells in when a local broadcast for
 * GET_IMAGE_SIZE_ACTION arrives and the cache then holds that URL's size. Tapping a cell opens
 * PhotoViewerActivity with all URLs of the table and the tapped cell's index. On detach the
 * receiver is unregistered and the table's URLs are evicted from Fresco's memory cache.
 */
package com.xiaomi.bbs.activity.forum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.PhotoViewerActivity;
import com.xiaomi.bbs.activity.forum.model.ThreadContent;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ForumImageTableRow extends TableLayout implements ForumViewItem {
    private String tag = getClass().getSimpleName();
    private List<List<String>> tableImages;
    /**
     * Maps a URL to the (row, column) of the cell still waiting for its size; it is cleared on
     * each bind. If a URL appears twice, put keeps only the last cell, so only that cell is
     * resized later.
     */
    private Map<String, Pair<Integer, Integer>> pendingPositions = new ArrayMap<>();
    private int rowSpacing = Coder.dip2px(0.67f);
    private int sidePadding = Coder.dip2px(20);
    private ImageSizeReceiver sizeReceiver;
    /**
     * Length of the longest row, set in bind before any cell is sized. bindImageSize divides the
     * content width by it, so bind must run first.
     */
    private int columnCount = 0;
    /**
     * Non-null URLs in row-major order. Its order gives the index that is passed to the photo
     * viewer.
     */
    private ArrayList<String> imageUrls;

    public ForumImageTableRow(Context context) {
        this(context, null);
    }

    public ForumImageTableRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        tableImages = new ArrayList<>();
        sizeReceiver = new ImageSizeReceiver();
        // The receiver is registered when the view is built and again on each attach, and
        // unregistered in onDetachedFromWindow.
        sizeReceiver.register();
    }

    @Override
    public void initLayout(int itemType, ForumRowFactory.ForumRowWrap item) {
        setPadding(sidePadding, 0, sidePadding, 0);
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap forumRowWrap) {
        // A view can be bound again for another item, so all cells, pending entries and URLs from
        // the previous binding are dropped first.
        imageUrls = new ArrayList<>();
        removeAllViews();
        pendingPositions.clear();
        ThreadContent item = forumRowWrap.content;
        tableImages = item.getTableImageList();
        if (tableImages == null) tableImages = Collections.emptyList();
        int rowCount = tableImages.size();
        columnCount = 0;
        // Example: rows of sizes 3 and 2 give columnCount 3.
        for (List<String> row : tableImages) {
            if (row.size() > columnCount) {
                columnCount = row.size();
            }
        }
        Context ctx = getContext();
        for (int i = 0; i < rowCount; i++) {
            TableRow row = new TableRow(ctx);
            row.setBackgroundResource(R.color.forum_image_place_holder);
            // Top padding on every row after the first leaves a gap of rowSpacing between rows,
            // and the row's placeholder colour shows through that gap.
            if (i!=0) row.setPadding(0,rowSpacing,0,0);
            for (int j = 0; j < columnCount; j++) {
                SimpleDraweeView imageView = new SimpleDraweeView(ctx);
                imageView.setOnClickListener(this::onImageClick);
                String url = tableImages.get(i).get(j);
                // A null URL leaves an empty cell with no tag. A tap on it finds no index and does
                // nothing.
                if (url != null) {
                    imageView.setTag(url);
                    imageUrls.add(url);
                    Pair<Integer, Integer> size = ForumRowFactory.cache.get(url);
                    if (size != null) {
                        bindImageSize(imageView, url, size);
                    } else {
                        pendingPositions.put(url,new Pair<>(i,j));
                    }
                }
                row.addView(imageView);
            }
            addView(row);
        }
    }

    private void onImageClick(View v) {
        // The tag holds the cell's URL. indexOf returns the first match, so duplicate URLs open at
        // their first position.
        int i= imageUrls.indexOf(v.getTag());
        if (i != -1){
            openPhotoViewer(i);
        }
    }

    /**
     * 查看大图
     */
    private void openPhotoViewer(int index) {
        if (imageUrls != null && imageUrls.size() > 0) {
            Context ctx = getContext();
            Intent intent = new Intent(ctx, PhotoViewerActivity.class);
            intent.putStringArrayListExtra("ext_data_list", imageUrls);
            intent.putExtra("ext_cur_index", index);
            intent.putExtra("ext_subject", "");
            ctx.startActivity(intent);
        }
    }

    private class ImageSizeReceiver extends BroadcastReceiver {

        public void register() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ForumRowFactory.GET_IMAGE_SIZE_ACTION);
            LocalBroadcastManager.getInstance(BbsApp.getContext()).registerReceiver(this, filter);
        }

        public void unregister() {
            LocalBroadcastManager.getInstance(BbsApp.getContext()).unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ForumRowFactory.GET_IMAGE_SIZE_ACTION)) {
                String imgUrl = intent.getStringExtra("url");
                LogUtil.d(tag,"TabImageSizeReceiver\n"+imgUrl);
                // Only URLs still pending in this table are handled. If the cache still has no
                // size, the entry stays pending for a later broadcast.
                if (pendingPositions.keySet().contains(imgUrl)){
                    Pair<Integer, Integer> size = ForumRowFactory.cache.get(imgUrl);
                    if (size != null) {
                        Pair<Integer, Integer> posb = pendingPositions.remove(imgUrl);
                        // Row and column indexes match child indexes, because bind added the rows
                        // and cells in that order after removeAllViews.
                        TableRow row = (TableRow) getChildAt(posb.first);
                        if (row != null) {
                            SimpleDraweeView imageView = (SimpleDraweeView) row.getChildAt(posb.second);
                            if (imageView != null) {
                                bindImageSize(imageView, imgUrl, size);
                                requestLayout();
                            }
                        }
                    }
                }
            }
        }
    }


    private void bindImageSize(SimpleDraweeView iv, String url, Pair<Integer, Integer> size) {
        int source_width=size.first,source_height=size.second;
        TableRow.LayoutParams lp = new TableRow.LayoutParams();
        // Example: DISPLAY_WIDTH 1080, sidePadding 60 and 3 columns give (1080-120)/3 = 320; a
        // 800x600 source then gives height 600*320/800 = 240.
        int img_width= (Device.DISPLAY_WIDTH - sidePadding*2)/columnCount;
        int img_height=source_height * img_width/source_width;
        lp.height=img_height;
        // Width 0 with weight 1 makes the cells of a row share its width equally.
        lp.weight=1;
        lp.width=0;

        iv.setAspectRatio(1.f* source_width / source_height);

        int wh = img_height;
        // wh is the larger of the cell's height and its aspect width. For 800x600 at height 240
        // this gives max(240, 320) = 320, which is passed with 50 to build the load URL.
        wh = Math.max(wh, (int) (1f * source_width / source_height * lp.height));

        iv.setLayoutParams(lp);
        String targetUrl = ImageUtil.xmTFSCompressWithQa(url,wh,50);
        iv.setImageURI(targetUrl);
        iv.setPadding(rowSpacing,rowSpacing,rowSpacing,rowSpacing);
        iv.getHierarchy().setPlaceholderImage(R.color.all9);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Unregistering first keeps the registration made in the constructor from being added a
        // second time.
        sizeReceiver.unregister();
        sizeReceiver.register();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        sizeReceiver.unregister();
        if (imageUrls != null) {
            for (String url : imageUrls) {
                Fresco.getImagePipeline().evictFromMemoryCache(Uri.parse(url));
            }
        }
    }
}
