/*
 * Lets the user pick local photos from the media store and returns their file paths to the caller
 * as a result list. onCreate builds a two-page pager (camera grid and album list), a separate grid
 * for one album, and a bottom strip of selected thumbnails. loadPhotos and loadBuckets query on a
 * background executor and attach cursors to adapters on the main thread; albums load only when
 * their page is first selected. selectedPhotos is shared state, kept in the strip's child order by
 * toggleSelect and the strip click handlers, and updateTitle refreshes title, OK button and strip
 * from it.
 */
package com.xiaomi.bbs.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.imagecache.ImageCacheManager;
import com.xiaomi.bbs.imagecache.ImageWorker;
import com.xiaomi.bbs.imagecache.ThumbnailImage;
import com.xiaomi.bbs.imagecache.ThumbnailImage.CompletedListener;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.widget.PhotoPickerViewPager;
import com.xiaomi.bbs.widget.listview.MLBaseListView;

import java.io.File;
import java.util.ArrayList;

public class PhotoPickerActivity extends Activity {
    /**
     * Intent key used both ways: on input it seeds the already selected paths, and on OK the
     * result intent carries the final list of file paths under it.
     */
    public static final String EXTRA_SELECTED_PHOTO = "selected_photo";
    /**
     * Upper bound on selections; it is read with default 0, so when the caller omits it
     * toggleSelect refuses every addition.
     */
    public static final String EXTRA_MAX_SELECTED_COUNT = "max_selected_count";
    /**
     * When true, toggleSelect asks Utils.Attachments.isGIFSizeExceed about each newly picked file
     * and rejects it if that call reports an excess.
     */
    public static final String EXTRA_GIF_SIZE_LIMIT = "gif_size_limit";
    /**
     * Single-selection mode: tapping a photo toggles it and immediately confirms, check marks and
     * the OK button are hidden, and the bottom strip is not updated.
     */
    public static final String EXTRA_SINGLE_SELECTED = "extra_single_selected";

    /**
     * Values stored in currentPage; showPage and currentAdapter branch on them, and the back
     * handlers step from detail (2) to list (1) by subtracting one.
     */
    private static final int STATE_PHOTO_LIST = 1;
    private static final int STATE_PHOTO_DETAIL = 2;
    /**
     * Compared with the page reported by the pager in pageSelListener, not with currentPage.
     */
    private static final int STATE_PHOTO_LIST_ALT = 1;
    private static final int STATE_EXTRA = 3;

    private View okView;
    private View cancelView;
    private TextView titleView;
    private View backView;
    private PhotoGridAdapter photoGridAdapter;
    private PhotoGridAdapter detailGridAdapter;
    private ListView detailListView;
    private MLBaseListView photoListView;
    private MLBaseListView albumListView;
    private PhotoPickerViewPager viewPager;

    /**
     * Which screen is shown, STATE_PHOTO_LIST for the pager or STATE_PHOTO_DETAIL for one album's
     * grid; it also decides which grid adapter receives loaded cursors.
     */
    private int currentPage;
    /**
     * Edge length in pixels of each grid cell, also used as the requested size of every thumbnail
     * decode.
     */
    private int thumbSize;
    /**
     * Paths of the selected photos, kept in the same order as the child views of selectedContainer
     * so a list index also locates the matching strip thumbnail.
     */
    private ArrayList<String> selectedPhotos;
    /**
     * One row per album from queryBuckets; null until the album page is first shown, replaced with
     * the old one closed on each load, and closed in onDestroy.
     */
    private Cursor albumCursor;
    private TextView detailTitle;
    private View detailArea;
    private ImageWorker imageWorker;
    private LinearLayout selectedContainer;
    private HorizontalScrollView selectedScroll;

    private int maxSelectedCount;
    private boolean gifSizeLimited = false;
    private AlbumAdapter albumAdapter;
    /**
     * Set once the album query has started so that returning to the album page does not query
     * again.
     */
    private boolean pageLoaded = false;
    /**
     * Tracks whether the bottom strip is shown, so its show or hide animation runs only when the
     * selection changes between empty and non-empty.
     */
    private boolean animationShown = false;
    private View scrollViewContainer;
    private View emptyMsgView;
    private boolean singleSelected = false;

    /**
     * Loads albums lazily: the bucket query runs only the first time the pager reports page
     * STATE_PHOTO_LIST_ALT, and pageLoaded stops later repeats.
     */
    private PhotoPickerViewPager.OnPageSelectedListener pageSelListener = new PhotoPickerViewPager.OnPageSelectedListener() {

        @Override
        public void onPageSelected(int page) {
            if (page == STATE_PHOTO_LIST_ALT && !pageLoaded) {
                loadBuckets();
                pageLoaded = true;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_picker_activity);
        currentPage = STATE_PHOTO_LIST;
        viewPager = (PhotoPickerViewPager) findViewById(R.id.photo_view_pager);
        // Both pager pages are built in code with the application context and pull-down disabled;
        // the order of addPage calls sets the page numbers reported to pageSelListener.
        photoListView = new MLBaseListView(BbsApp.getContext(), null);
        albumListView = new MLBaseListView(BbsApp.getContext(), null);
        photoListView.setPullDownEnabled(false);
        albumListView.setPullDownEnabled(false);
        viewPager.addPage(getString(R.string.user_info_avatar_wall), photoListView);
        viewPager.addPage(getString(R.string.photo_lib_select_lib), albumListView);
        viewPager.registerPageSelListener(pageSelListener);
        detailListView = (ListView) findViewById(R.id.photo_detail_view);
        okView = findViewById(R.id.title_ok);
        cancelView = findViewById(R.id.title_cancel);
        titleView = (TextView) findViewById(com.xiaomi.passport.R.id.title);
        detailArea = findViewById(R.id.photo_detail_area);
        backView = findViewById(R.id.title_back);
        detailTitle = (TextView) findViewById(R.id.photo_detail_title);
        selectedContainer = (LinearLayout) findViewById(R.id.bottom_bar);
        selectedScroll = (HorizontalScrollView) findViewById(R.id.scroll_view);
        scrollViewContainer = findViewById(R.id.scroll_view_container);
        emptyMsgView = findViewById(R.id.empty_msg);

        // The caller's options are read before any selection work, since toggleSelect and
        // updateTitle depend on them.
        maxSelectedCount = getIntent().getIntExtra(EXTRA_MAX_SELECTED_COUNT, 0);
        gifSizeLimited = getIntent().getBooleanExtra(EXTRA_GIF_SIZE_LIMIT, false);
        singleSelected = getIntent().getBooleanExtra(EXTRA_SINGLE_SELECTED, false);
        // Three cells per row with four 2dp gaps; for example on a 1080px-wide screen where
        // dip2px(2.0f) gives 6, (1080 - 24) / 3 = 352px per cell.
        thumbSize = (Device.DISPLAY_WIDTH - Coder.dip2px(2.0f) * 4) / 3;

        // One ImageWorker backed by a shared cache serves every thumbnail on this screen;
        // onDestroy stops it.
        imageWorker = new ImageWorker(getApplicationContext());
        imageWorker.setImageCache(ImageCacheManager.get(this, "common_image_cache"));

        backView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Steps back one screen, from the detail grid (2) to the list (1).
                showPage(currentPage - 1);
            }
        });
        // Two instances of the same grid adapter, one for the camera photos in the pager and one
        // for a chosen album, so opening an album does not replace the camera cursor.
        photoGridAdapter = new PhotoGridAdapter();
        photoListView.setAdapter(photoGridAdapter);
        detailGridAdapter = new PhotoGridAdapter();
        detailListView.setAdapter(detailGridAdapter);
        // Pauses thumbnail decoding during a fling and resumes it in any other scroll state, so
        // fast scrolling does not queue loads for rows that only pass by.
        photoListView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
                    imageWorker.pause();
                } else {
                    imageWorker.resume();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // A null bucket id makes loadPhotos query the camera folder; currentPage is already
        // STATE_PHOTO_LIST, so the result goes to photoGridAdapter.
        loadPhotos(null);
        cancelView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        okView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                confirmSelection();
            }
        });
        // albumCursor is still null here, so the album list starts empty and gets its cursor
        // through changeCursor in loadBuckets.
        albumAdapter = new AlbumAdapter(this, R.layout.photo_picker_lib_item, albumCursor, false);
        albumListView.setAdapter(albumAdapter);
        albumListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // list positions are offset by one from cursor rows
                albumCursor.moveToPosition(position - 1);
                // showPage runs before loadPhotos so that currentPage is STATE_PHOTO_DETAIL when
                // the query finishes and the cursor lands in detailGridAdapter.
                showPage(STATE_PHOTO_DETAIL);
                String detailTitleText = albumCursor.getString(albumCursor.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME));
                if (!TextUtils.isEmpty(detailTitleText) && null != detailTitle) {
                    detailTitle.setText(detailTitleText);
                }
                loadPhotos(albumCursor.getString(albumCursor.getColumnIndex(ImageColumns.BUCKET_ID)));
            }
        });

        // Rebuilds the bottom strip from the caller's preselected paths, one 50dp thumbnail per
        // path in list order, so strip children line up with selectedPhotos.
        selectedPhotos = getIntent().getStringArrayListExtra(EXTRA_SELECTED_PHOTO);
        if (selectedPhotos == null) {
            selectedPhotos = new ArrayList<String>();
        } else {
            for (final String path : selectedPhotos) {
                ImageView iv = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Coder.dip2px(50.0f), Coder.dip2px(50.0f));
                params.setMargins(Coder.dip2px(2.0f), 0, Coder.dip2px(2.0f), 0);
                iv.setLayoutParams(params);
                iv.setScaleType(ScaleType.CENTER_CROP);
                ThumbnailImage thumbnailImage = new ThumbnailImage(path, thumbSize, thumbSize);
                thumbnailImage.loadingImage = ((BitmapDrawable) getResources().getDrawable(R.drawable.all_checkbox_list_radio_2))
                        .getBitmap();
                imageWorker.loadImage(thumbnailImage, iv);
                selectedContainer.addView(iv);
                iv.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The child's index is looked up at click time because earlier removals
                        // shift the positions of the remaining thumbnails.
                        int deletePosition = selectedContainer.indexOfChild(v);
                        selectedPhotos.remove(path);
                        selectedContainer.removeViewAt(deletePosition);
                        // Refreshes whichever grid is showing so the removed photo loses its check
                        // mark and mask.
                        currentAdapter().notifyDataSetChanged();
                        updateTitle();
                    }
                });
            }
            // Posted so the scroll happens after the new thumbnails are laid out and the strip's
            // full width is known.
            selectedScroll.post(new Runnable() {
                public void run() {
                    selectedScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                }
            });
        }

        updateTitle();
    }

    /**
     * Returns RESULT_OK with the selected paths and finishes; with an empty selection it only
     * shows a toast and the screen stays open.
     */
    private void confirmSelection() {
        if (selectedPhotos.size() <= 0) {
            Toast.makeText(this, R.string.photo_lib_must_select, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            intent.putStringArrayListExtra(EXTRA_SELECTED_PHOTO, selectedPhotos);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Grid that receives loaded photo cursors and selection refreshes; any page value other than
     * STATE_PHOTO_LIST maps to the detail grid.
     */
    PhotoGridAdapter currentAdapter() {
        return currentPage == STATE_PHOTO_LIST ? photoGridAdapter : detailGridAdapter;
    }

    /**
     * Binds one album row: a thumbnail of the row's DATA file, then the album name followed by the
     * image count from column 0, the count(_id) column of queryBuckets.
     */
    private class AlbumAdapter extends ResourceCursorAdapter {

        public AlbumAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
            super(context, layout, c, autoRequery);

        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ImageView iv = (ImageView) view.findViewById(R.id.photo);
            // CENTER_INSIDE suits the loading placeholder; the completion listener switches to
            // CENTER_CROP once the real bitmap arrives.
            iv.setScaleType(ScaleType.CENTER_INSIDE);
            ThumbnailImage thumbnailImage = new ThumbnailImage(cursor.getString(cursor.getColumnIndex(ImageColumns.DATA)), thumbSize,
                    thumbSize);
            thumbnailImage.loadingImage = ((BitmapDrawable) getResources().getDrawable(R.drawable.photo_lib_loading)).getBitmap();

            thumbnailImage.setCompletedListener(new CompletedListener() {

                @Override
                public void onComplete(ImageView view, Bitmap bitmap) {
                    view.setScaleType(ScaleType.CENTER_CROP);

                }
            });
            imageWorker.loadImage(thumbnailImage, iv);
            TextView titleView = (TextView) view.findViewById(R.id.photo_text);
            // For an album named Camera holding 42 images this shows Camera(42).
            titleView.setText(cursor.getString(cursor.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME)) + "(" + cursor.getInt(0) + ")");
        }

    }

    /**
     * Refreshes everything derived from selectedPhotos: title count, bottom strip in multi mode
     * only, and OK enabled only when at least one photo is chosen.
     */
    private void updateTitle() {
        titleView.setText(getString(R.string.photo_lib_title, selectedPhotos.size()));
        if (!singleSelected) {
            updateBottomBar();
        }
        okView.setEnabled(selectedPhotos.size() != 0);
        // showPage makes okView visible before calling updateTitle, so in single mode this line
        // hides it again; updateTitle must stay after those visibility calls.
        okView.setVisibility(singleSelected ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Switches between the pager and the detail grid by visibility; only values 1 and 2 change any
     * view, other values only update currentPage.
     */
    private void showPage(int page) {
        currentPage = page;
        switch (page) {
            case STATE_PHOTO_LIST:
                viewPager.setVisibility(View.VISIBLE);
                detailListView.setVisibility(View.GONE);
                cancelView.setVisibility(View.VISIBLE);
                okView.setVisibility(View.VISIBLE);
                // The detail area holds the album title and is shown only with the detail grid.
                detailArea.setVisibility(View.GONE);
                updateTitle();
                break;
            case STATE_PHOTO_DETAIL:
                viewPager.setVisibility(View.GONE);
                detailListView.setVisibility(View.VISIBLE);
                cancelView.setVisibility(View.VISIBLE);
                okView.setVisibility(View.VISIBLE);
                updateTitle();
                detailArea.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * Back from the list leaves the activity without setting a result; from the detail grid it
     * returns to the list.
     */
    @Override
    public void onBackPressed() {
        if (currentPage == STATE_PHOTO_LIST) {
            super.onBackPressed();
            return;
        }
        showPage(currentPage - 1);
    }

    /**
     * Lays out a cursor of images three per list row; the cursor field is set and replaced by
     * loadPhotos and closed in onDestroy.
     */
    private class PhotoGridAdapter extends BaseAdapter {
        private Cursor cursor;

        @Override
        public int getCount() {
            // Rows needed for three cells each, rounding up: 7 images give 7 / 3 = 2 with
            // remainder 1, so 3 rows; no cursor or 0 images give 0 rows.
            return cursor == null ? 0 : (cursor.getCount() % 3 == 0 ? cursor.getCount() / 3 : cursor.getCount() / 3 + 1);
        }

        @Override
        public Object getItem(int position) {
            // Each row holds three images, so no single item or id is exposed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused when given; every cell is fully rebound below, so content
            // from the previous row is overwritten or hidden.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.photo_picker_item, null);
            }
            int[] ids = new int[] { R.id.image1, R.id.image2, R.id.image3 };
            for (int i = 0; i < 3; i++) {
                View root = convertView.findViewById(ids[i]);
                final ImageView iv = (ImageView) root.findViewById(R.id.photo);
                ImageView checkView = (ImageView) root.findViewById(R.id.check);
                final ImageView maskView = (ImageView) root.findViewById(R.id.mask);

                // Cell i of a row maps to cursor row position * 3 + i; with 7 images row 2 asks
                // for rows 6, 7 and 8, moveToPosition fails for 7 and 8, and those cells are
                // hidden.
                if (cursor.moveToPosition(position * 3 + i)) {
                    root.setVisibility(View.VISIBLE);
                    iv.setVisibility(View.VISIBLE);
                    iv.setScaleType(ScaleType.CENTER_INSIDE);
                    checkView.setVisibility(singleSelected ? View.INVISIBLE : View.VISIBLE);
                    // The photo's LayoutParams object is reused for the mask too, so both are
                    // thumbSize square.
                    LayoutParams params = iv.getLayoutParams();
                    params.height = thumbSize;
                    params.width = thumbSize;
                    iv.setLayoutParams(params);
                    maskView.setLayoutParams(params);
                    final String path = cursor.getString(cursor.getColumnIndex(ImageColumns.DATA));
                    // Selection is looked up by file path, so the same file shows as selected in
                    // both grids.
                    if (selectedPhotos.contains(path)) {
                        checkView.setImageDrawable(getResources().getDrawable(R.drawable.all_checkbox_round_pressed));
                        maskView.setVisibility(View.VISIBLE);
                    } else {
                        checkView.setImageDrawable(getResources().getDrawable(R.drawable.all_checkbox_round_normal_night));
                        maskView.setVisibility(View.GONE);
                    }
                    ThumbnailImage thumbnailImage = new ThumbnailImage(path, thumbSize, thumbSize);
                    thumbnailImage.setCompletedListener(new CompletedListener() {

                        @Override
                        public void onComplete(ImageView view, Bitmap bitmap) {
                            view.setScaleType(ScaleType.CENTER_CROP);

                        }
                    });
                    thumbnailImage.loadingImage = ((BitmapDrawable) getResources().getDrawable(R.drawable.all_checkbox_list_radio_2))
                            .getBitmap();
                    imageWorker.loadImage(thumbnailImage, iv);

                    // A new listener is set on each bind so the click toggles the photo now in
                    // this cell, not one left from a recycled row.
                    root.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            toggleSelect(path);
                            if (singleSelected) {
                                // In single mode a tap both selects and returns; if the add was
                                // refused the list stays empty and confirmSelection shows its
                                // toast instead.
                                confirmSelection();
                            }
                        }
                    });
                } else {
                    root.setVisibility(View.GONE);
                }

            }
            return convertView;
        }
    }

    /**
     * Camera photos only: rows whose album name is Camera and whose file path contains the DCIM
     * directory name, newest first by descending _ID.
     */
    @SuppressLint("NewApi")
    private Cursor queryAllImages() {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] { ImageColumns._ID, ImageColumns.DATA, ImageColumns.BUCKET_ID, ImageColumns.BUCKET_DISPLAY_NAME };
        String selection = ImageColumns.BUCKET_DISPLAY_NAME + "=? AND " + ImageColumns.DATA + " like ?";
        String[] selectionArgs = new String[] { "Camera", "%" + Environment.DIRECTORY_DCIM + "%" };
        Cursor imagesCursor = getContentResolver().query(uri, projection, selection, selectionArgs, ImageColumns._ID + " DESC");
        return imagesCursor;
    }

    /**
     * All images of one album, matched by bucket id through a bound argument, newest first.
     */
    private Cursor queryImagesInBucket(String bucketId) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] { ImageColumns._ID, ImageColumns.DATA, ImageColumns.BUCKET_ID, ImageColumns.BUCKET_DISPLAY_NAME };
        String selection = ImageColumns.BUCKET_ID + "=?";
        String[] selectionArgs = new String[] { bucketId };
        Cursor imagesCursor = getContentResolver().query(uri, projection, selection, selectionArgs, ImageColumns._ID + " DESC");
        return imagesCursor;
    }

    /**
     * Queries photos off the main thread; an empty or null bucketId means the camera folder. The
     * cursor is attached to currentAdapter() as it is on completion, not as it was when the task
     * started.
     */
    private void loadPhotos(final String bucketId) {
        AsyncTaskUtils.exe(BbsApp.ASYNC_EXECUTOR_LEVEL_LOCAL_IO, new AsyncTask<Void, Void, Cursor>() {

            @Override
            protected Cursor doInBackground(Void... params) {
                return TextUtils.isEmpty(bucketId) ? queryAllImages() : queryImagesInBucket(bucketId);
            }

            @Override
            protected void onPostExecute(Cursor result) {
                super.onPostExecute(result);
                if (result != null) {
                    // The adapter's previous cursor is closed before replacement so each reload
                    // does not leave an open cursor behind.
                    Cursor oldCursor = currentAdapter().cursor;
                    if (oldCursor != null && !oldCursor.isClosed()) {
                        oldCursor.close();
                    }
                    currentAdapter().cursor = result;
                    currentAdapter().notifyDataSetChanged();
                    // An empty result shows the empty message over the grid; any rows hide it
                    // again.
                    if (result.getCount() == 0) {
                        emptyMsgView.setVisibility(View.VISIBLE);
                    } else {
                        emptyMsgView.setVisibility(View.GONE);
                    }
                } else {
                    // A null cursor is reported as an unknown error and the adapter keeps its
                    // previous cursor.
                    String message = getString(R.string.sns_unknown_error);
                    Toast.makeText(PhotoPickerActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Void[0]);

    }

    @SuppressLint("NewApi")
    private Cursor queryBuckets() {
        // count(_id) comes first so AlbumAdapter can read each album's image count with getInt(0).
        String[] columns = new String[] { "count(_id)", ImageColumns._ID, ImageColumns.DATA, ImageColumns.BUCKET_ID,
                ImageColumns.BUCKET_DISPLAY_NAME };
        // The parentheses are placed so that, once the selection is wrapped in parentheses in the
        // WHERE clause, it reads as an always-true condition followed by GROUP BY bucket_id,
        // giving one row per album.
        String selection = "0=0) GROUP BY (" + ImageColumns.BUCKET_ID;
        Cursor bucketCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection, null,
                ImageColumns.DATE_MODIFIED + " DESC");
        return bucketCursor;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each grid owns its cursor, so both are closed here along with the album cursor when the
        // activity ends.
        if (photoGridAdapter != null && photoGridAdapter.cursor != null && !photoGridAdapter.cursor.isClosed()) {
            photoGridAdapter.cursor.close();
        }
        if (detailGridAdapter != null && detailGridAdapter.cursor != null && !detailGridAdapter.cursor.isClosed()) {
            detailGridAdapter.cursor.close();
        }
        if (albumCursor != null && !albumCursor.isClosed()) {
            albumCursor.close();
        }
        // Stops pending thumbnail work and detaches the page listener from the pager.
        imageWorker.stop();
        viewPager.unRegisterPageSelListener(pageSelListener);

    }

    /**
     * Runs queryBuckets on the background executor and, on the main thread, swaps the result into
     * albumCursor and the album adapter.
     */
    private void loadBuckets() {
        AsyncTaskUtils.exe(BbsApp.ASYNC_EXECUTOR_LEVEL_LOCAL_IO, new AsyncTask<Void, Void, Cursor>() {

            @Override
            protected Cursor doInBackground(Void... params) {
                return queryBuckets();
            }

            @Override
            protected void onPostExecute(Cursor result) {
                super.onPostExecute(result);
                if (result != null) {
                    if (albumCursor != null && !albumCursor.isClosed()) {
                        albumCursor.close();
                    }
                    albumCursor = result;
                    // The album list reads rows from albumCursor directly in its click handler, so
                    // the field and the adapter must hold the same cursor.
                    albumAdapter.changeCursor(albumCursor);
                    albumAdapter.notifyDataSetChanged();
                } else {
                    String message = getString(R.string.sns_unknown_error);
                    Toast.makeText(PhotoPickerActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Void[0]);

    }

    /**
     * Adds or removes one path, keeping selectedPhotos and the strip in step, then refreshes the
     * visible grid and title. Additions are refused with a toast at the limit or, with
     * gifSizeLimited, for a file reported as an oversized GIF.
     */
    private void toggleSelect(final String path) {
        if (selectedPhotos.contains(path)) {
            // The index is taken before removal; since the list and strip children share one
            // order, the same index removes the matching thumbnail.
            int removeIndex = selectedPhotos.indexOf(path);
            selectedPhotos.remove(path);
            selectedContainer.removeViewAt(removeIndex);
        } else {
            // With maxSelectedCount 9 and nine paths chosen, a tenth tap shows the limit toast and
            // changes nothing.
            if (selectedPhotos.size() >= maxSelectedCount) {
                Toast.makeText(this, getString(R.string.photo_lib_can_not_select_any_more, maxSelectedCount), Toast.LENGTH_SHORT).show();
                return;
            }

            LogUtil.d("mbbs_debug", "Uri.fromFile(new File(path))):" + Uri.fromFile(new File(path)));
            // The size check receives a file Uri built from the path.
            if (gifSizeLimited && Utils.Attachments.isGIFSizeExceed(this, Uri.fromFile(new File(path)))) {
                Toast.makeText(this, getString(R.string.exceed_local_gif_picture_size_hint, 2),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            if (selectedPhotos.size() == 0) {
            }
            // Appended to the list and the strip together, so both keep the same order.
            selectedPhotos.add(path);
            ImageView iv = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Coder.dip2px(50.0f), Coder.dip2px(50.0f));
            params.setMargins(Coder.dip2px(2.0f), 0, Coder.dip2px(2.0f), 0);
            iv.setLayoutParams(params);
            iv.setScaleType(ScaleType.CENTER_CROP);
            ThumbnailImage thumbnailImage = new ThumbnailImage(path, thumbSize, thumbSize);
            imageWorker.loadImage(thumbnailImage, iv);
            selectedContainer.addView(iv);
            iv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int deletePosition = selectedContainer.indexOfChild(v);
                    selectedPhotos.remove(path);
                    selectedContainer.removeViewAt(deletePosition);
                    currentAdapter().notifyDataSetChanged();
                    updateTitle();
                }
            });
            // Scrolls the strip to its right end so the newest thumbnail is visible.
            selectedScroll.post(new Runnable() {
                public void run() {
                    selectedScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                }
            });
        }
        // Reached after both adding and removing, but not after a refused add, which returns
        // early.
        currentAdapter().notifyDataSetChanged();
        updateTitle();
    }

    /**
     * Shows the strip with its slide animation on the first selection and hides it when the last
     * one is removed; repeated calls in the same state do nothing.
     */
    private void updateBottomBar() {
        if (selectedPhotos != null && selectedPhotos.size() > 0) {
            if (!animationShown) {
                Animation anim = AnimationUtils.loadAnimation(BbsApp.getContext(), R.anim.conversation_edit_title_bottom_show);
                anim.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });
                scrollViewContainer.startAnimation(anim);
                // Visibility is set right after the animation starts; the listener callbacks do no
                // work.
                scrollViewContainer.setVisibility(View.VISIBLE);
                animationShown = true;
            }
        } else {
            if (animationShown) {
                Animation anim = AnimationUtils.loadAnimation(BbsApp.getContext(), R.anim.conversation_edit_title_bottom_hide);
                anim.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });
                scrollViewContainer.startAnimation(anim);
                scrollViewContainer.setVisibility(View.GONE);
                animationShown = false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
