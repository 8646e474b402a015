/*
 * Shows the images of one MediaStore bucket in a four-column grid whose first cell opens the
 * camera, and keeps an ordered multi-selection capped by maxSelectedCount, where 0 means no cap.
 * The first load queries images in the Camera bucket under DCIM, takes the bucket id of the newest
 * one and reloads that bucket. Results under request code 210 switch the bucket, finish the
 * activity with the returned data, or replace the selection. Each selection change refreshes the
 * grid and the host's next button through PhotoPickerActivity2.setNextButton. A camera shot is
 * inserted into MediaStore first and, when there is room, is added to the selection before the
 * host exits.
 */
package com.xiaomi.bbs.activity.photoPicker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.attachment.AttachmentUtil;
import com.xiaomi.bbs.util.DensityUtil;

import java.io.File;
import java.util.ArrayList;
import com.xiaomi.bbs.attachment.MessageType;

public class PhotoPickerGridFragment extends Fragment {

    private static final int REQUEST_CODE_SECOND = 0xB;
    private static final int REQUEST_CODE_CAMERA = 0xA;
    /**
     * Id of the bucket on screen; null until the first load picks one. toggleSelection also stores
     * it in new selections.
     */
    private String bucketId;

    /**
     * Ordered list of picked photos, never null after initViews; a photo's index in it plus one is
     * the number drawn on its cell.
     */
    @Nullable
    private ArrayList<PickImageResult> selectedPhotos;
    /**
     * Side length in pixels of each square grid cell, computed in initViews.
     */
    private int itemSize;
    private View previewButton;
    private PhotoAdapter adapter;
    private RecyclerView recyclerView;
    private Context context;
    private int maxSelectedCount;
    /**
     * MediaStore row created just before the camera is launched. It is read back when the capture
     * result arrives, so it must survive between the two calls.
     */
    private Uri cameraUri;
    /**
     * View types: position 0 is the camera cell and every later position is a photo.
     */
    private final int viewTypeCamera = 1;
    private final int viewTypePhoto = 2;
    /**
     * Gap between cells: outer columns get the full gap on their outer edge and every inner edge
     * gets half, so two neighbours together also make one full gap.
     */
    private final int itemSpacing = DensityUtil.dip2px(6.33f);
    private String bucketName;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_grid_layout, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        previewButton = view.findViewById(R.id.preview);
        recyclerView = (RecyclerView) view.findViewById(R.id.photoListView);
        // A missing "max_selected_count" argument gives 0, which the selection checks treat as
        // unlimited.
        maxSelectedCount = getArguments().getInt("max_selected_count", 0);
        selectedPhotos = getArguments().getParcelableArrayList("selected_photo");
        // When no selection is passed in, an empty list is created so later code can add to it
        // without null checks. A passed list sets the next and preview buttons from its size right
        // away.
        if (null == selectedPhotos) {
            selectedPhotos = new ArrayList<>();
        } else {
            ((PhotoPickerActivity2) getActivity()).setNextButton(selectedPhotos.size());
            previewButton.setEnabled(selectedPhotos.size() > 0);
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // Splits the screen width into four columns after the spacing. The subtracted 31.67 dp is
        // close to five times itemSpacing, the total horizontal offset the decoration gives a row
        // (a full gap at each side and two half gaps between each pair). For a 1080 px screen
        // where that margin comes to 95 px, each cell is (1080 - 95) / 4 = 246 px after
        // truncation.
        itemSize = (int) ((width - DensityUtil.dip2px(31.67f)) / 4.0);
        previewButton.setOnClickListener(v -> openPreview(v));

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image decoding is paused while a fling coasts and resumed when the list is
                // dragged or comes to rest, so fast scrolling does not start loads for cells that
                // only pass by.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Fresco.getImagePipeline().pause();
                } else {
                    Fresco.getImagePipeline().resume();
                }
            }
        });

        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int childAdapterPosition = recyclerView.getChildAdapterPosition(view);
                int halfSpace = itemSpacing / 2;
                // The column is position % 4: column 0 gets the full gap on the left, column 3
                // gets it on the right, and the others get half gaps on both sides. For example,
                // position 6 is column 2 and gets half gaps.
                int leftSpace = childAdapterPosition % 4 == 0 ? itemSpacing : halfSpace;
                int rightSpace = childAdapterPosition % 4 == 3 ? itemSpacing : halfSpace;
                int topSpace = halfSpace;
                int bottomSpace = (childAdapterPosition - adapter.getItemCount()) <= 0 ? itemSpacing : halfSpace;
                outRect.set(leftSpace, topSpace, rightSpace, bottomSpace);
            }
        });
        adapter = new PhotoAdapter();
        recyclerView.setAdapter(adapter);
        // A null id makes the first load query the default camera images rather than a chosen
        // bucket.
        loadBucket(null);
    }

    /**
     * Opens the viewer on the selected photos only, flagged as a preview; its answer comes back
     * under request code 210.
     */
    void openPreview(View view) {
        Intent intent = new Intent(view.getContext(), PhotoViewActivity2.class);
        intent.putParcelableArrayListExtra("ext_data_list", selectedPhotos);
        intent.putExtra("extra_key_preview", true);
        intent.putExtra("max_selected_count", maxSelectedCount);
        startActivityForResult(intent, 210);
    }

    /**
     * Starts an async query for bucketId, or for the default camera images when it is null or
     * empty, and hands the cursor to showCursor on the main thread.
     */
    private void loadBucket(String bucketId) {
        (new AsyncTask<String, Void, Cursor>() {

            protected Cursor queryCursor(String... params) {
                if (params == null || params.length == 0 || TextUtils.isEmpty(params[0])) {
                    return queryAllImages();
                }
                return queryBucketImages(params[0]);
            }

            @Override
            protected Cursor doInBackground(String... params) {
                return queryCursor(params);
            }

            @Override
            protected void onPostExecute(Cursor result) {
                showCursor(result);
            }

            protected void showCursor(Cursor data) {
                // A failed query returns null and leaves the grid as it is.
                if (data == null) return;
                // The previous cursor is closed before either branch runs, so each load releases
                // the cursor it replaces.
                if (adapter.cursor != null && !adapter.cursor.isClosed()) {
                    adapter.cursor.close();
                }
                // On the first load, with no bucket chosen yet, the result only serves to pick a
                // bucket. The newest camera image gives the title and bucket id, and a second load
                // of that bucket fills the grid. An empty camera query falls to the else branch
                // and shows just the camera cell.
                if (data.getCount() > 0 && PhotoPickerGridFragment.this.bucketId == null) {
                    data.moveToPosition(0);
                    final String name = data.getString(data.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                    getActivity().setTitle(name);
                    PhotoPickerGridFragment.this.bucketId = data.getString(data.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
                    if (PhotoPickerGridFragment.this.bucketId != null) {
                        loadBucket(PhotoPickerGridFragment.this.bucketId);
                    }
                } else {
                    // Here bucketId is loadBucket's parameter, which shadows the field inside the
                    // task; a null parameter, as on the first load, leaves the field unchanged.
                    if (bucketId != null) {
                        PhotoPickerGridFragment.this.bucketId = bucketId;
                    }
                    adapter.cursor = data;
                    adapter.notifyDataSetChanged();
                    // Each new bucket starts at the top rather than at the old scroll offset.
                    recyclerView.scrollToPosition(0);
                }
            }
        }).execute(bucketId);
    }

    /**
     * Selects images whose bucket display name is Camera and whose path contains the DCIM folder
     * name, highest _ID first, the same order queryBucketImages uses.
     */
    private Cursor queryAllImages() {
        String orderByColumn = MediaStore.Images.Media._ID + " DESC";
        String COLUMNS_IN_CAMERA = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=? AND " + MediaStore.Images.ImageColumns.DATA + " like ?";
        return context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
                },
                COLUMNS_IN_CAMERA,
                new String[]{"Camera", "%" + Environment.DIRECTORY_DCIM + "%"},
                orderByColumn
        );
    }

    /**
     * Selects every image of one bucket id, highest _ID first. The projection matches
     * queryAllImages, so the binder reads the same columns from either cursor.
     */
    private Cursor queryBucketImages(String bucketId) {
        String orderByColumn = MediaStore.Images.Media._ID + " DESC";
        String COLUMNS_IN_CAMERA = MediaStore.Images.ImageColumns.BUCKET_ID + "=?";
        return context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
                },
                COLUMNS_IN_CAMERA,
                new String[]{
                        bucketId
                },
                orderByColumn
        );
    }


    /**
     * Packs the current selection under "selected_photo" for the host to return.
     */
    public Intent getResult() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("selected_photo", selectedPhotos);
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 210 covers viewer launches and the bucket choice delivered as RESULT_OK with
        // "inner_bucket_id_key". Any RESULT_OK with data is treated as a bucket switch, and one
        // without data does nothing.
        if (requestCode == 210) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String bucketId = data.getStringExtra("inner_bucket_id_key");
                    loadBucket(bucketId);
                }
            } else if (resultCode == 4) {
                // Result code 4 forwards the viewer's data as this activity's RESULT_OK and closes
                // it.
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            } else if (resultCode == Activity.RESULT_CANCELED && data != null) {
                // A cancelled viewer may still return its edited selection. When present, it
                // replaces the local list and the grid and next button are refreshed; a cancel
                // without a list keeps the old selection.
                ArrayList<PickImageResult> tempSelectedPhotos = data.getParcelableArrayListExtra("selected_photo");
                if (tempSelectedPhotos != null) {
                    selectedPhotos = tempSelectedPhotos;
                    ((PhotoPickerActivity2) getActivity()).setNextButton(selectedPhotos.size());
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                if (cameraUri != null) {
                    String[] columns = new String[]{
                            MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.BUCKET_ID,
                            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
                    };
                    // Reads back the bucket and file path of the row inserted before the capture.
                    Cursor cursor = context.getContentResolver().query(cameraUri, columns, null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        cursor.close();
                        // The shot is added only while there is room. With a cap of 9 and 9
                        // already picked, it is dropped and the host does not exit; with a cap of
                        // 0 it is always added.
                        if (selectedPhotos.size() < maxSelectedCount || maxSelectedCount == 0) {
                            selectedPhotos.add(new PickImageResult(path, bucketId));
                            ((PhotoPickerActivity2) getActivity()).exitWithResult();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter's cursor stays open as long as the grid can bind rows, so it is closed only
        // here.
        if (adapter != null && adapter.cursor != null && !adapter.cursor.isClosed()) {
            adapter.cursor.close();
        }
    }

    /**
     * Adapter position 0 is the camera cell, and position p shows cursor row p - 1.
     */
    class PhotoAdapter extends RecyclerView.Adapter {
        private Cursor cursor;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * Removes the photo if an equal PickImageResult is already listed; otherwise adds it when
         * under the cap, or shows a toast naming the cap. The whole grid is rebound rather than
         * one cell because removing a photo renumbers the later ones: with [a, b, c] selected,
         * removing a makes b show 1 and c show 2.
         */
        private void toggleSelection(String path) {
            // The new entry takes the field bucketId, the bucket on screen; matching in contains
            // and remove depends on how PickImageResult defines equals.
            PickImageResult pickImageResult = new PickImageResult(path, bucketId);
            if (selectedPhotos.contains(pickImageResult)) {
                selectedPhotos.remove(pickImageResult);
            } else {
                if (selectedPhotos.size() < maxSelectedCount || maxSelectedCount == 0) {
                    selectedPhotos.add(pickImageResult);
                } else {
                    Toast.makeText(context, String.format("最多选择%d张图片", maxSelectedCount), Toast.LENGTH_SHORT).show();
                }
            }
            adapter.notifyDataSetChanged();
            ((PhotoPickerActivity2) getActivity()).setNextButton(selectedPhotos.size());
            previewButton.setEnabled(selectedPhotos.size() > 0);
        }

        public ViewHolder createHolder(ViewGroup parent, int viewType) {
            View itemView = null;
            // Both cell kinds are created in code with the computed itemSize as their height, and
            // the grid supplies the width.
            if (viewType == viewTypeCamera) {
                ImageView imageView = new ImageView(parent.getContext());
                imageView.setImageResource(R.drawable.pick_photo_camera_icon);
                imageView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, itemSize));
                itemView = imageView;
            } else {
                PhotoCellView cell = new PhotoCellView(parent.getContext());
                cell.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, itemSize));
                itemView = cell;
            }
            return new ViewHolder(itemView);
        }

        public void bindHolder(final ViewHolder holder, int position) {
            int type = holder.getItemViewType();
            if (type == viewTypeCamera) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The file name is the current date in yyyyMMdd form plus .jpg, passed to
                        // AttachmentUtil.getUniqueFileName together with the image attachment
                        // folder.
                        StringBuilder builder = new StringBuilder();
                        builder.append(DateFormat.format("yyyyMMdd", System.currentTimeMillis()));
                        builder.append(".jpg");
                        String strFileName = AttachmentUtil.getUniqueFileName(AttachmentUtil.makeDirsIfNeeded(MessageType.IMAGE), builder.toString());

                        File uri = new File(strFileName);
                        File folder = uri.getParentFile();
                        // The parent folder is created when absent, so the camera app has
                        // somewhere to write.
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        ContentValues values = new ContentValues(2);
                        values.put(MediaStore.Images.Media.DATA, strFileName);
                        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                        // Nothing happens when no app handles ACTION_IMAGE_CAPTURE.
                        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                            cameraUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            // If MediaStore returns no row for values carrying an explicit DATA
                            // path, the insert is retried with only a display name and the MIME
                            // type.
                            if (cameraUri == null) {
                                values.remove(MediaStore.Images.ImageColumns.DATA);
                                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, uri.getName());
                                cameraUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                            // The camera writes into the new MediaStore row, and onActivityResult
                            // later queries that same uri.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                            startActivityForResult(intent, REQUEST_CODE_CAMERA);
                        }
                    }
                });
            } else if (type == viewTypePhoto) {
                PhotoCellView cell = (PhotoCellView) holder.itemView;
                SimpleDraweeView imageView = cell.photoView;
                // Shifts by one because adapter position 0 is the camera cell, so position 5 reads
                // cursor row 4.
                cursor.moveToPosition(position - 1);
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                // Cells decode as ARGB_4444, which uses half the bytes per pixel of ARGB_8888,
                // resized to itemSize squares with auto rotation and progressive rendering.
                ImageDecodeOptions decodeOption = ImageDecodeOptions.newBuilder()
                        .setBitmapConfig(Bitmap.Config.ARGB_4444)
                        .build();
                // set rotation certainly
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(Uri.fromFile(new File(path)))
                        .setResizeOptions(ResizeOptions.forSquareSize(itemSize))
                        .setImageDecodeOptions(decodeOption)
                        .setRotationOptions(RotationOptions.autoRotate())
                        .setProgressiveRenderingEnabled(true)
                        .build();
                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                        .setOldController(imageView.getController());
                AbstractDraweeController controller = builder.setImageRequest(request).build();
                imageView.getHierarchy().setPlaceholderImage(R.color.all9);
                imageView.setController(controller);


                TextView seqView = (TextView) holder.itemView.findViewById(R.id.tagView);
                View checkbox = holder.itemView.findViewById(R.id.checkbox);
                PickImageResult pickImageResult = new PickImageResult(path, null);
                // The probe carries a null bucket id. A photo's sequence number is its index in
                // the selection plus one, so index 2 shows 3, and an unselected cell shows an
                // empty, unselected tag.
                int idx = selectedPhotos.indexOf(pickImageResult);
                if (idx != -1) {
                    seqView.setText(String.valueOf(idx + 1));
                    seqView.setSelected(true);
                } else {
                    seqView.setText("");
                    seqView.setSelected(false);
                }
                // The checkbox toggles the selection, while a tap elsewhere on the cell opens the
                // viewer at this photo.
                checkbox.setOnClickListener(v -> onCheckboxClick(path, v));
                cell.setOnClickListener(v -> onPhotoClick(position, v));
            }
        }

        @SuppressWarnings("UnusedParameters")
        private void onCheckboxClick(String path, View v) {
            toggleSelection(path);
        }

        @SuppressWarnings("UnusedParameters")
        private void onPhotoClick(int position, View v) {
            Intent intent = new Intent(v.getContext(), PhotoViewActivity2.class);
            // The viewer index is the cursor row, one less than the adapter position, and the
            // current bucket id, selection and cap are passed along.
            intent.putExtra("ext_cur_index", position - 1);
            intent.putExtra("inner_bucket_id_key", bucketId);
            intent.putParcelableArrayListExtra("ext_data_list", selectedPhotos);
            intent.putExtra("max_selected_count", maxSelectedCount);
            startActivityForResult(intent, 210);
        }

        @Override
        public int getItemCount() {
            // One extra item for the camera cell once a cursor exists; before the first load the
            // grid is empty, camera cell included.
            return cursor == null ? 0 : cursor.getCount() + 1;
        }

        public int getItemViewType(int position) {
            return position == 0 ? viewTypeCamera : viewTypePhoto;
        }

        /**
         * Plain holder; the binder finds the child views itself at bind time.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
