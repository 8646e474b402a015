/*
 * Lays out a grid of image thumbnails inside a RelativeLayout, placing each cell by its left and
 * top margins rather than with a grid container. setParams and setColumnCount fix the sizes, and
 * then startLoadImages (view mode) or startEditImages (edit mode) rebuilds the whole grid. Both
 * start methods first call init, which clears the children and returns tagged ImageViews to
 * mImageCache. getImageView then draws from that pool for each new cell. Local image files are
 * handed to an ImageWorker as ThumbnailImage requests, and each completion callback switches the
 * view to CENTER_CROP.
 */
package com.xiaomi.bbs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.imagecache.ImageWorker;
import com.xiaomi.bbs.imagecache.ThumbnailImage;
import com.xiaomi.bbs.util.Coder;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("deprecation")
public class MLMultiImageView extends RelativeLayout {
    /**
     * The gap between cells is 2 dp, converted once to pixels, and is used both between columns
     * and between rows.
     */
    private static final int COLUMN_SEPRATE_DIP = 2;
    private static final int COLUMN_SEPRATE_PX = Coder.dip2px(COLUMN_SEPRATE_DIP);
    /**
     * The fields set by setParams are where every cell size comes from, so setParams has to run
     * before either start method.
     */
    private int totalWidth;
    private int longPx;
    private int shortPx;
    private boolean fillWidth;

    /**
     * Sets the number of columns; squared, it is also the most images shown before the "more" tile
     * appears (3 columns allow 9).
     */
    private int mColumnCount = 3;
    /**
     * Pool of ImageViews removed by init and handed out again by getImageView, so a rebuild does
     * not create a new view for every cell.
     */
    private LinkedList<ImageView> mImageCache = new LinkedList<ImageView>();

    private final int GIF_WIDTH = Coder.dip2px(29);
    private final int GIF_HEIGHT = Coder.dip2px(16);

    public MLMultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Setting a listener makes the view long-clickable; returning false leaves the long press
        // unconsumed.
        this.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
    }

    public void setParams(int totalWidth, int longPx, int shortPx, boolean fillWidth) {
        this.totalWidth = totalWidth;
        this.longPx = longPx;
        this.shortPx = shortPx;
        this.fillWidth = fillWidth;
    }

    public void setColumnCount(int columnCount) {
        mColumnCount = columnCount;
    }

    public void startLoadImages(List<String> imageUrls, final ImageWorker loader, final boolean showAll, OnClickListener moreListener,
                                final OnClickListener imagesOnclickListener, final boolean longClickable) {
        // With 3 columns, up to 9 images are shown unless showAll is set.
        final int maxImageCount = mColumnCount * mColumnCount;
        int actualImageCount = imageUrls.size() > maxImageCount && !showAll ? maxImageCount
                : imageUrls.size();
        init(actualImageCount);
        if (imageUrls != null) {
            // Each column gets an equal share of the width left after the separators. For example,
            // with totalWidth 306, 3 columns and a 3 px separator, the width is (306 - 6) / 3 =
            // 100.
            final int columnWidth = (totalWidth - (COLUMN_SEPRATE_PX * (mColumnCount - 1))) / mColumnCount;
            int localLongPx = columnWidth;
            int localShortPx = columnWidth;
            // A single image does not use the column width. It is shortPx square, or totalWidth
            // wide by shortPx high when fillWidth is set.
            if (imageUrls.size() == 1) {
                localLongPx = shortPx;
                localShortPx = shortPx;
                if (fillWidth) {
                    localLongPx = totalWidth;
                    localShortPx = shortPx;
                }
            }

            final int pxLongSide = localLongPx;
            final int pxShortSide = localShortPx;
            int currentColumn = mColumnCount;
            // Exactly (columns-1)² images are laid out one column narrower. With 3 columns, 4
            // images form a 2×2 block instead of a 3+1 layout.
            if (imageUrls.size() == (mColumnCount - 1) * (mColumnCount - 1)) {
                currentColumn = mColumnCount - 1;
            }
            final int length = currentColumn;
            final int cellWidth = pxLongSide;
            // True only when images are cut off; this decides whether the last visible cell
            // becomes the "more" tile.
            final boolean moreImages = !showAll && imageUrls.size() > maxImageCount;
            final List<String> selectTypes = new ArrayList<String>();
            int size = imageUrls.size();
            int index = 0;
            for (final String imageUrl : imageUrls) {
                final View imgContainer = getImageView();
                imgContainer.setVisibility(View.VISIBLE);
                imgContainer.setBackgroundColor(getResources().getColor(R.color.loading_bg_color));
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgContainer.getLayoutParams();
                if (params == null) {
                    params = new RelativeLayout.LayoutParams(cellWidth, pxShortSide);
                } else {
                    params.width = cellWidth;
                    params.height = pxShortSide;
                }

                // The cell index maps to a column and a row through the current column count. With
                // 3 columns and a cell 100 px wide, index 4 is column 1, row 1, so it sits at left
                // 103 and top 103 with a 3 px gap.
                int m = index % length;
                int n = index / length;
                int left = (cellWidth + COLUMN_SEPRATE_PX) * m;
                int top = (pxShortSide + COLUMN_SEPRATE_PX) * n;

                params.setMargins(left, top, 0, 0);
                imgContainer.setLayoutParams(params);

                addView(imgContainer);

                View imagePanel;
                imagePanel = imgContainer;

                final ImageView imageView = (ImageView) imagePanel;
                final Bitmap defaultBitmap = getDefaultBitmap(getContext(), true);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                selectTypes.clear();
                selectTypes.add(getResources().getString(R.string.long_click_item_view_image));

                // Only paths that name an existing local file are loaded. Other entries keep the
                // loading background colour and no bitmap.
                if (!TextUtils.isEmpty(imageUrl) && new File(imageUrl).isFile()) {
                    selectTypes.add(getResources().getString(R.string.save_image));
                    ThumbnailImage item;
                    // A lone image is decoded at 320×320 because it is drawn larger; grid cells
                    // use 150×150.
                    if (imageUrls.size() == 1) {
                        item = new ThumbnailImage(imageUrl, 320, 320);
                        item.setCompletedListener(new ThumbnailImage.CompletedListener() {

                            @Override
                            public void onComplete(ImageView imageView, Bitmap bitmap) {
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                imgContainer.setBackgroundColor(getResources().getColor(R.color.loading_bg_color));
                            }
                        });
                    } else {
                        item = new ThumbnailImage(imageUrl, 150, 150);
                        item.setCompletedListener(new ThumbnailImage.CompletedListener() {

                            @Override
                            public void onComplete(ImageView imageView, Bitmap bitmap) {
                                imgContainer.setBackgroundColor(getResources().getColor(R.color.loading_bg_color));
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            }
                        });
                    }
                    // The placeholder bitmap is shown in the ImageView while the loader works.
                    item.loadingImage = defaultBitmap;
                    loader.loadImage(item, imageView);
                }

                // When images are cut off, the last visible cell (index 8 with 3 columns) gets a
                // translucent text tile at the same margins. Because the tile is added after the
                // image, it is drawn on top of it.
                if (moreImages && index >= (mColumnCount * mColumnCount) - 1) {
                    if (mTextView == null) {
                        mTextView = new MLTextView(getContext());
                        mTextView.setBackgroundColor(getResources().getColor(R.color.class_O_50_trans));
                        mTextView.setTextColor(getResources().getColor(R.color.class_A));
                        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                        mTextView.setGravity(Gravity.CENTER);
                    }
                    mTextView.setOnClickListener(moreListener);
                    mTextView.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams textParams = (LayoutParams) mTextView.getLayoutParams();

                    if (textParams == null) {
                        textParams = new RelativeLayout.LayoutParams(cellWidth, pxShortSide);
                    }

                    textParams.setMargins(left, top, 0, 0);
                    mTextView.setLayoutParams(textParams);
                    // The text is formatted with the total number of URLs, not with the number
                    // shown.
                    mTextView.setText(getResources().getString(R.string.multi_graph_more, size));
                    addView(mTextView);
                    // Leaving the loop here means the remaining URLs get no view, and the covered
                    // image gets no click listener of its own.
                    break;
                } else {
                    // Without a listener the view gets an empty click handler and no tag. init
                    // only returns tagged ImageViews to the pool, so these views are not reused.
                    if (imagesOnclickListener == null) {
                        imgContainer.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                            }

                        });
                    } else {
                        // The tag carries the image's position in the list, so one shared listener
                        // can tell which image was tapped.
                        imgContainer.setTag(Integer.valueOf(index));
                        imgContainer.setOnClickListener(imagesOnclickListener);
                    }
                }
                index++;
            }

        }
    }

    private TextView mTextView;

    /**
     * A pooled view has its bitmap and background cleared so it does not flash its old image. Its
     * old layout params are kept, and the callers overwrite them.
     */
    private ImageView getImageView() {
        ImageView iv;
        if (mImageCache.size() > 0) {
            iv = mImageCache.remove();
            iv.setImageBitmap(null);
            iv.setBackgroundDrawable(null);
        } else {
            iv = new ImageView(getContext());
        }
        return iv;
    }

    @Override
    protected void finalize() throws Throwable {
        // Empties the pool of recycled views when the object is finalized.
        mImageCache.clear();
        super.finalize();
    }

    /**
     * Builds an editable grid: one square cell per path, each tagged with its index and given the
     * same click listener. When showAddBtn is set, an add button takes the next free cell.
     */
    public void startEditImages(List<String> imageViews, final ImageWorker loader, OnClickListener imagesOnclickListener, OnClickListener addImageListener,
                                boolean showAddBtn) {
        init(imageViews.size());
        final int columnWidth = (totalWidth - (COLUMN_SEPRATE_PX * (mColumnCount - 1))) / mColumnCount;
        int pxLongSide = columnWidth;

        int size = 0;
        if (imageViews != null) {
            size = imageViews.size();
            int index = 0;
            for (String imagePath : imageViews) {
                final View imgContainer = getImageView();
                imgContainer.setVisibility(View.VISIBLE);
                imgContainer.setBackgroundColor(getResources().getColor(R.color.loading_bg_color));
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgContainer.getLayoutParams();
                if (params == null) {
                    params = new RelativeLayout.LayoutParams(pxLongSide, pxLongSide);
                }

                // Edit mode always uses the full column count. With 3 columns, index 5 sits in
                // column 2, row 1.
                int m = index % mColumnCount;
                int n = index / mColumnCount;

                int left = (pxLongSide + COLUMN_SEPRATE_PX) * m;
                int top = (pxLongSide + COLUMN_SEPRATE_PX) * n;

                params.setMargins(left, top, 0, 0);
                imgContainer.setLayoutParams(params);
                addView(imgContainer);

                View imagePanel;
                imagePanel = imgContainer;

                final ImageView imageView = (ImageView) imagePanel;
                final Bitmap defaultBitmap = getDefaultBitmap(getContext(), true);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                if (!TextUtils.isEmpty(imagePath) && new File(imagePath).isFile()) {
                    ThumbnailImage item = new ThumbnailImage(imagePath, 150, 150);
                    item.setCompletedListener(new ThumbnailImage.CompletedListener() {

                        @Override
                        public void onComplete(ImageView imageView, Bitmap bitmap) {
                            imgContainer.setBackgroundColor(getResources().getColor(R.color.loading_bg_color));
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                    });
                    item.loadingImage = defaultBitmap;
                    loader.loadImage(item, imageView);
                }
                imgContainer.setTag(Integer.valueOf(index));
                imgContainer.setOnClickListener(imagesOnclickListener);
                index++;
            }
        }

        // The add button sits at index size, directly after the last image. With 4 images and 3
        // columns that is column 1, row 1.
        if (showAddBtn) {
            RelativeLayout.LayoutParams addBtnParams;
            addBtnParams = new RelativeLayout.LayoutParams(pxLongSide, pxLongSide);
            final int m = size % mColumnCount;
            final int n = size / mColumnCount;
            int left = (pxLongSide + COLUMN_SEPRATE_PX) * m;
            int top = (pxLongSide + COLUMN_SEPRATE_PX) * n;
            addBtnParams.setMargins(left, top, 0, 0);

            // The add button is a new, untagged ImageView each time, so init discards it instead
            // of pooling it.
            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(addBtnParams);
            imageView.setOnClickListener(addImageListener);
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.image_add_btn));
            addView(imageView);
        }
    }

    /**
     * Removes every child; the imageCount argument is not read. Tagged ImageViews first have their
     * pending ImageWorker work cancelled, so a late load cannot land in a reused view, and are
     * then pooled.
     */
    private void init(int imageCount) {
        int childCount = getChildCount();
        // Walking from the last child to the first keeps each removeViewAt index valid as the list
        // shrinks.
        for (int i = childCount; i > 0; i--) {
            View childAt = getChildAt(i - 1);
            Object tag = childAt.getTag();
            if (tag != null && childAt instanceof ImageView) {
                ImageView imageView = (ImageView) childAt;
                if (imageView != null) {
                    ImageWorker.cancelWork(imageView);
                }
                mImageCache.add(imageView);
            }
            childAt.setVisibility(View.GONE);
            removeViewAt(i - 1);
        }
    }

    /**
     * Returns the bitmap of the default_bg_icon_150 drawable whatever the isBig argument is.
     */
    public static Bitmap getDefaultBitmap(Context context, boolean isBig) {
        return ((BitmapDrawable) (context.getResources().getDrawable(R.drawable.default_bg_icon_150))).getBitmap();
    }
}
