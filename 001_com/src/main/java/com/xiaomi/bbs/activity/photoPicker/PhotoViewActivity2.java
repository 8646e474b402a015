/*
 * Full-screen pager over local images that lets the user check or uncheck the image shown and
 * returns the selection to the caller. onCreate reads the selection, start index, album id,
 * preview flag and limit from the Intent, then wires the buttons and pager. In preview mode no
 * query runs; otherwise MediaStore images are loaded on a background AsyncTask and the cursor is
 * bound to the adapter. The selection list is passed to the adapter, changed by toggleSelection,
 * read by the page listener, and sent back under "selected_photo" with result code 4 from next or
 * RESULT_CANCELED from back. The adapter's cursor is closed in bindCursor when it is replaced, and
 * in onDestroy.
 */
package com.xiaomi.bbs.activity.photoPicker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.adapter.LocalPhotoViewerAdapter;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.StatusBar;
import com.xiaomi.passport.utils.SystemBarTintManager;

import java.util.ArrayList;

public class PhotoViewActivity2 extends Activity {
    /**
     * The picked images. Membership checks use PickImageResult.equals, so two entries match by
     * file path. The list is returned to the caller under "selected_photo".
     */
    ArrayList<PickImageResult> selectedImages;
    private TextView titleText;
    private TextView nextButton;
    ViewPager viewPager;
    private String bucketId;
    private boolean preview;
    /**
     * Upper bound on the size of selectedImages; 0, the default when the extra is missing, means
     * no limit.
     */
    private int maxSelectCount;
    /**
     * Page shown first once the cursor is bound; defaults to 0.
     */
    private int curIndex;
    private View checkBox;
    private View rootView;
    LocalPhotoViewerAdapter photoAdapter;
    public StatusBar mStatusBar;
    public SystemBarTintManager mTintManager;
    public static final String EXTRA_KEY_PREVIEW = "extra_key_preview";
    // 数据源
    public static final String EXTRA_KEY_PHOTOVIEW_DATA_LIST = "ext_data_list";
    // 当前显示照片的index
    public static final String EXTRA_KEY_PHOTOVIEW_CUR_INDEX = "ext_cur_index";
    public static final String EXTRA_KEY_PHOTOVIEW_SUBJECT = "ext_subject";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window flags and status bar tint are set before super.onCreate and setContentView, so
        // the layout is built under the translucent status bar.
        setTranslucent_2(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoviewer_activity2);
        final Intent intent = getIntent();
        selectedImages = intent.getParcelableArrayListExtra(EXTRA_KEY_PHOTOVIEW_DATA_LIST);
        curIndex = intent.getIntExtra(EXTRA_KEY_PHOTOVIEW_CUR_INDEX, 0);
        bucketId = intent.getStringExtra("inner_bucket_id_key");
        preview = intent.getBooleanExtra(EXTRA_KEY_PREVIEW, false);// 是否是预览模式
        maxSelectCount = intent.getIntExtra("max_selected_count", 0);
        // A missing extra leaves an empty list, so contains, size and the result extras never get
        // null.
        if (selectedImages == null) {
            selectedImages = new ArrayList<>();
        }
        rootView = findViewById(R.id.llRootView);
        viewPager = findViewById(R.id.view_pager);
        titleText = findViewById(com.xiaomi.passport.R.id.title);
        nextButton = findViewById(R.id.next);
        checkBox = findViewById(R.id.checkbox);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("selected_photo", selectedImages);
                // Result code 4 means "next" was pressed, unlike RESULT_CANCELED from back; both return the
                // current selection.
                setResult(4, intent);
                finish();
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the image on the page shown now, looked up by the pager's current
                // position.
                toggleSelection(photoAdapter.getPickImageResult(viewPager.getCurrentItem()));
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the checkbox and title in step with the new page; for example, position 2
                // of 10 reads 3/10.
                checkBox.setSelected(selectedImages.contains(photoAdapter.getPickImageResult(position)));
                titleText.setText(String.format("%d/%d", position + 1, photoAdapter.getCount()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        photoAdapter = new LocalPhotoViewerAdapter(this, preview, bucketId, selectedImages);
        viewPager.setAdapter(photoAdapter);
        // Keeps three pages on each side of the current one alive, so nearby images are not
        // rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(3);
        // Preview mode runs no query: the title starts at page 1 and the checkbox starts checked.
        if (preview) {
            titleText.setText(String.format("%d/%d", 1, photoAdapter.getCount()));
            checkBox.setSelected(true);
            customNextButton(selectedImages.size());
        } else {
            // Browsing mode queries the album named by the extra, or camera images when the extra
            // is empty; page, title and checkbox are set once the cursor arrives.
            loadCursor(intent.getStringExtra("inner_bucket_id_key"));
            if (selectedImages != null) {
                customNextButton(selectedImages.size());
            }
        }
        // 设置偏移
        rootView.setPadding(0, Device.STATUS_BAR_HEIGHT, 0, 0);
    }

    /**
     * Removes the image if it is selected, else adds it while below maxSelectCount or when the
     * limit is 0, else shows a toast with the limit. With a limit of 9 and 9 picked, tapping a new
     * image only shows the toast. The next button is refreshed in every branch.
     */
    private void toggleSelection(PickImageResult imageResult) {
        if (selectedImages.contains(imageResult)) {
            selectedImages.remove(imageResult);
            checkBox.setSelected(false);
        } else if (selectedImages.size() < maxSelectCount || maxSelectCount == 0) {
            selectedImages.add(imageResult);
            checkBox.setSelected(true);
        } else {
            Toast.makeText(this, String.format(getString(R.string.max_select_image_count), maxSelectCount), Toast.LENGTH_SHORT).show();
        }
        customNextButton(selectedImages.size());
    }

    /**
     * Enables next only when something is selected and shows the count in its label; for example,
     * 3 selected gives 下一步(3).
     */
    public void customNextButton(int count) {
        nextButton.setEnabled(count > 0);
        if (count == 0) {
            nextButton.setText("下一步");
        } else {
            nextButton.setText(String.format("下一步(%d)", count));
        }
    }

    /**
     * Queries MediaStore off the main thread and binds the result back on the main thread in
     * onPostExecute.
     */
    private void loadCursor(String bucketId) {
        new AsyncTask<String, Void, Cursor>() {
            @Override
            protected Cursor doInBackground(String... params) {
                return queryInBackground(params);
            }

            @Override
            protected void onPostExecute(Cursor cursor) {
                bindCursor(cursor);
            }

            protected Cursor queryInBackground(String... parmas) {
                // A null, empty or missing album id falls back to camera photos.
                if (parmas == null || parmas.length == 0 || TextUtils.isEmpty(parmas[0])) {
                    return queryCameraImages();
                }
                return queryBucketImages(parmas[0]);
            }

            protected void bindCursor(Cursor cursor) {
                // A null cursor from the query is ignored, leaving the adapter's current cursor in
                // place.
                if (cursor != null) {
                    // 释放旧cursor
                    if (photoAdapter.cursor != null && !photoAdapter.cursor.isClosed()) {
                        photoAdapter.cursor.close();
                    }
                    photoAdapter.cursor = cursor;
                    photoAdapter.notifyDataSetChanged();
                    // Jumps to the start page without animation once the adapter has the rows.
                    // Title and checkbox are set here as well, since both depend on curIndex and
                    // the new count.
                    viewPager.setCurrentItem(curIndex, false);
                    titleText.setText(String.format("%d/%d", curIndex + 1, photoAdapter.getCount()));
                    checkBox.setSelected(selectedImages.contains(photoAdapter.getPickImageResult(curIndex)));
                }
            }
        }.execute(bucketId);
    }

    @Override
    public void onBackPressed() {
        // Back also returns the current selection, under RESULT_CANCELED, so the caller can keep
        // toggles made on this screen; finish is called directly instead of super.
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("selected_photo", selectedImages);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Closes whatever cursor the adapter holds last, because bindCursor only closes the cursor
        // it replaces.
        if (photoAdapter != null && photoAdapter.cursor != null && !photoAdapter.cursor.isClosed()) {
            photoAdapter.cursor.close();
        }
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    private Cursor queryCameraImages() {
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
        };
        // Camera photos are rows whose bucket name is Camera and whose path contains DCIM, such as
        // .../DCIM/Camera/a.jpg, ordered newest first by descending _ID.
        String selection = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + "=? AND " +
                MediaStore.Images.ImageColumns.DATA + " like ?";
        String[] selectionArgs = new String[]{"Camera", "%" + Environment.DIRECTORY_DCIM + "%"};
        return getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                MediaStore.Images.ImageColumns._ID + " DESC");
    }


    private Cursor queryBucketImages(String bucketId) {
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
        };
        // Only rows of the given album, with the same columns and order as the camera query.
        String selection = MediaStore.Images.ImageColumns.BUCKET_ID + "=?";
        String[] selectionArgs = new String[]{bucketId};
        return getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                MediaStore.Images.ImageColumns._ID + " DESC");
    }

    protected void setTranslucent_2(boolean support) {
        // The translucent flag and tint are applied only from KitKat on; older versions keep the
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            setTranslucentStatusBar(support);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setTranslucentStatus(boolean on) {
        // Makes the status bar translucent, so the window draws behind it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }


    protected void setTranslucentStatusBar(boolean support) {
        // Tints the status bar area with the title bar color and passes support to StatusBar's
        // dark mode setting.
        mStatusBar = new StatusBar(this);
        // 创建TintManager
        mTintManager = new SystemBarTintManager(this);
        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setTintColor(getResources().getColor(R.color.main_titlebar_bg));
        mStatusBar.setStatusBarDarkMode(support);
    }
}
