/*
 * Lays out a post's table of images as a grid: one table row per list from the content, with as
 * many cells per row as the longest list has, and shorter rows filled out with empty cells. bind
 * creates the cells and loads each image whose size is already in ForumRowFactory.cache. Any other
 * image waits in pendingSizes until ImageSizeReceiver hears a size broadcast for its url and finds
 * the size cached. Loaded urls are collected in imageUrls row by row, which drives both the photo
 * viewer on click and the memory-cache eviction on detach.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.PhotoViewerActivity;
import com.xiaomi.bbs.activity.forum.ForumRowFactory;
import com.xiaomi.bbs.activity.forum.ForumViewItem;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForumImageTableRow extends TableLayout implements ForumViewItem {

    private String logTag = getClass().getSimpleName();
    // cells whose image size is not known yet: url -> (row, column)
    private Map<String, Pair<Integer, Integer>> pendingSizes = new HashMap<String, Pair<Integer, Integer>>();
    /**
     * Gap above each row after the first and around each cell; the row's placeholder background
     * shows through it as a divider line.
     */
    private int dividerSize = Coder.dip2px(0.67f);
    private int padding = Coder.dip2px(20);
    /**
     * Width of the widest row in the current bind; loadImage divides the available width by it, so
     * it must be set before any cell loads.
     */
    private int maxColumns = 0;
    private ImageSizeReceiver receiver = new ImageSizeReceiver();
    private List<List<String>> rows = new ArrayList<List<String>>();
    /**
     * Urls in row-major order, skipping empty cells, so an image's position here is its index in
     * the photo viewer.
     */
    ArrayList<String> imageUrls;

    public ForumImageTableRow(Context context) {
        this(context, null);
    }

    public ForumImageTableRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        receiver.register();
    }

    @Override
    public void initLayout(int pos, ForumRowFactory.ForumRowWrap data) {
        setPadding(padding, 0, padding, 0);
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap data) {
        // State from the previous bind is dropped first, so a reused view never shows old cells or
        // resolves stale pending entries.
        imageUrls = new ArrayList<String>();
        removeAllViews();
        pendingSizes.clear();
        rows = data.content.getTableImageList();
        // A missing table yields no rows, and maxColumns stays 0.
        if (rows == null) {
            rows = Collections.emptyList();
        }
        int rowNums = rows.size();
        maxColumns = 0;
        for (List<String> imgs : rows) {
            if (imgs.size() > maxColumns) {
                maxColumns = imgs.size();
            }
        }
        Context ctx = getContext();
        for (int i = 0; i < rowNums; i++) {
            TableRow tableRow = new TableRow(ctx);
            tableRow.setBackgroundResource(R.color.forum_image_place_holder);
            if (i != 0) {
                tableRow.setPadding(0, dividerSize, 0, 0);
            }
            for (int j = 0; j < maxColumns; j++) {
                SimpleDraweeView img = new SimpleDraweeView(ctx);
                // The tag holds the cell's url, and indexOf returns its first occurrence, so a url
                // repeated in the table opens at its earlier position. Empty cells have no tag and
                // ignore clicks.
                img.setOnClickListener(v -> {
                    int index = imageUrls.indexOf(v.getTag());
                    if (index != -1) {
                        openPhotoViewer(index);
                    }
                });
                List<String> rowUrls = rows.get(i);
                String url = j < rowUrls.size() ? rowUrls.get(j) : null;
                if (url != null) {
                    img.setTag(url);
                    imageUrls.add(url);
                    // A cached size loads at once; otherwise a url that appears twice keeps only
                    // its later cell in pendingSizes, since put overwrites.
                    Pair<Integer, Integer> size = ForumRowFactory.cache.get(url);
                    if (size != null) {
                        loadImage(img, url, size);
                    } else {
                        // Cells whose size is not cached wait for the size broadcast. pendingSizes
                        // is cleared on rebind, so only entries from this bind match the rows.
                        pendingSizes.put(url, new Pair<Integer, Integer>(i, j));
                    }
                }
                tableRow.addView(img);
            }
            addView(tableRow);
        }
    }


    /**
     * Starts the photo viewer over every image in the table, opening at index; nothing happens
     * while imageUrls is empty.
     */
    final void openPhotoViewer(int index) {
        if (imageUrls != null && imageUrls.size() > 0) {
            Context ctx = getContext();
            Intent intent = new Intent(ctx, PhotoViewerActivity.class);
            intent.putStringArrayListExtra("ext_data_list", imageUrls);
            intent.putExtra("ext_cur_index", index);
            intent.putExtra("ext_subject", "");
            ctx.startActivity(intent);
        }
    }

    private void loadImage(SimpleDraweeView v, String url, Pair<Integer, Integer> size) {
        Integer width = size.first;
        Integer height = size.second;
        TableRow.LayoutParams params = new TableRow.LayoutParams();
        // Cells share the padded screen width equally, and the height keeps the image's aspect
        // ratio. Example: width 1080, padding 60 and 3 columns give cells 320 wide, and an 800x600
        // image gets 600*320/800 = 240. The size's width and maxColumns must be non-zero.
        params.height = height * ((Device.DISPLAY_WIDTH - padding * 2) / maxColumns) / width;
        // A zero width with weight 1 lets the TableRow split its width evenly among the cells.
        params.weight = 1.0f;
        params.width = 0;
        float ratio=width*1.0f/height;
        v.setAspectRatio(ratio);
        int oh=params.height;
        int nh=(int) ((width*1.0f/height)*params.height);
        // The requested height is the larger of the cell height and that height scaled by the
        // aspect ratio. For the 800x600 example, nh = (800/600)*240 = 320, so 320 is requested.
        int ah=oh>nh?oh:nh;

        v.setLayoutParams(params);
        v.setImageURI(ImageUtil.xmTFSCompressWithQa(url, ah, 50));
        v.setPadding(dividerSize, dividerSize, dividerSize, dividerSize);
        v.getHierarchy().setPlaceholderImage(R.color.all9);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor has already registered the receiver, so unregistering first keeps a
        // single registration across the constructor and repeated attaches.
        receiver.unregister();
        receiver.register();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops size updates while off screen and removes this table's decoded images from
        // Fresco's memory cache.
        receiver.unregister();
        if (imageUrls != null) {
            for (String url : imageUrls) {
                Fresco.getImagePipeline().evictFromMemoryCache(Uri.parse(url));
            }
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
                String url = intent.getStringExtra("url");
                LogUtil.d(logTag, "TabImageSizeReceiver\n" + url);
                // A broadcast is ignored if its url is not waiting in this table or if its size is
                // still not cached; in the second case the entry stays pending.
                if (pendingSizes.keySet().contains(url)) {
                    Pair<Integer, Integer> size = ForumRowFactory.cache.get(url);
                    if (size != null) {
                        // The entry is removed before loading, so a later broadcast for the same
                        // url does not reload the cell.
                        Pair<Integer, Integer> pair = pendingSizes.remove(url);
                        TableRow tableRow = (TableRow) getChildAt(pair.first);
                        if (tableRow != null) {
                            SimpleDraweeView img = (SimpleDraweeView) tableRow.getChildAt(pair.second);
                            if (img != null) {
                                loadImage(img, url, size);
                                // The new cell height changes the table's size, so layout has to
                                // run again.
                                requestLayout();
                            }

                        }
                    }
                }
            }
        }
    }

}
