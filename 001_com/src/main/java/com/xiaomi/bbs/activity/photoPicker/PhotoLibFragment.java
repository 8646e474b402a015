/*
 * Lists the device's image folders as a vertical menu that slides down over its host. Each row is
 * one MediaStore bucket with a thumbnail, a name and an image count, plus a mark when any
 * already-selected photo belongs to that bucket. The bucket query runs on a background AsyncTask,
 * and its cursor goes to LibAdapter, which reads rows by position and is closed with the fragment.
 * Tapping a row sends the bucket id to the target fragment through onActivityResult, sets the
 * activity title and slides the list out. When the slide-out ends, the host, cast to
 * PhotoPickerActivity2, is asked to toggle this fragment.
 */
package com.xiaomi.bbs.activity.photoPicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.util.DensityUtil;

import java.io.File;
import java.util.ArrayList;

public class PhotoLibFragment extends Fragment {
    private Context context;
    /**
     * Photos already picked, read from the "selected_photo" argument. They only decide which
     * bucket rows show the selected mark, and null means no row is marked.
     */
    @Nullable
    private ArrayList<PickImageResult> selectedPhotos;
    private RecyclerView recyclerView;
    private LibAdapter adapter;
    /**
     * Display width in pixels, taken once in initView and used as the minimum width of every
     * bucket row.
     */
    private int screenWidth;
    /**
     * True between the start and the end of a slide animation.
     */
    private boolean animating = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_lib_layout, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read before initView, so the adapter does not exist yet and
        // loadSelectedPhotos skips its refresh on this first call.
        loadSelectedPhotos(getArguments());
        initView(view);
    }

    /**
     * Replaces the selection from a bundle and, once the list exists, rebinds every row so the
     * selected marks follow the new list; a null bundle clears all marks.
     */
    void loadSelectedPhotos(Bundle bundle) {
        if (bundle != null) {
            selectedPhotos = bundle.getParcelableArrayList("selected_photo");
        } else {
            selectedPhotos = null;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initView(View view) {
        screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        recyclerView = (RecyclerView) view.findViewById(R.id.libListView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // A tap on the fragment's root, outside the list rows, closes the menu with the slide-out,
        // but only when the host is a PhotoPickerActivity2.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof PhotoPickerActivity2) {
                    listViewAnimation(false);
                }
            }
        });

        // The bucket query runs off the main thread. onPostExecute is delivered on the main thread
        // only after initView has returned, so adapter is already assigned when showCursor uses
        // it, even though the task starts first.
        AsyncTask<Void, Void, Cursor> task = new AsyncTask<Void, Void, Cursor>() {
            @Override
            protected Cursor doInBackground(Void... params) {
                return queryInBackground(params);
            }

            @Override
            protected void onPostExecute(Cursor result) {
                showCursor(result);
            }

            protected Cursor queryInBackground(Void... params) {
                return queryBuckets();
            }

            protected void showCursor(Cursor result) {
                // The cursor stays open for row binding and is closed in onDestroy.
                adapter.cursor = result;
                adapter.notifyDataSetChanged();
            }
        };

        task.execute();

        adapter = new LibAdapter();
        recyclerView.setAdapter(adapter);
        // Every newly created view slides in from above.
        listViewAnimation(true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged can arrive before the view exists, so this guard keeps the animation
        // from touching a null list.
        if (recyclerView != null) {
            boolean enter = !hidden;
            listViewAnimation(enter);
        }
    }

    /**
     * Moves the list vertically by its own height: showing goes from -1 (fully above) to 0, and
     * hiding goes from 0 to -1, over 300 ms. Only a finished hide calls back into the host, so the
     * host toggles the fragment after the list is out of sight.
     */
    public void listViewAnimation(final boolean show) {
        TranslateAnimation translateAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f
                , TranslateAnimation.RELATIVE_TO_SELF, 0.0f
                , TranslateAnimation.RELATIVE_TO_SELF, show ? -1.0f : 0.0f
                , TranslateAnimation.RELATIVE_TO_SELF, show ? 0.0f : -1.0f
        );
        translateAnimation.setDuration(300);
        // An overshoot tension of 1.0 lets the list bounce slightly past its resting place when it
        // enters; leaving uses AnticipateOvershootInterpolator2.
        translateAnimation.setInterpolator(show ? new OvershootInterpolator(1.0f) : new AnticipateOvershootInterpolator2());
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                if (!show) {
                    ((PhotoPickerActivity2) context).toggleLibFragment();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        recyclerView.startAnimation(translateAnimation);
    }
    /**
     * Returns one row per bucket, most recently modified first. The count(_id) column comes first
     * in the projection, so the binder can read the image count with getInt(0).
     */
    private Cursor queryBuckets() {
        String bucketOrderBy = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
        // the selection closes the WHERE clause early to inject a GROUP BY on the bucket
        String bucketGroupBy = "0=0) GROUP BY (" + MediaStore.Images.Media.BUCKET_ID;
        return context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"count(" + MediaStore.Images.Media._ID + ")",
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
                },
                bucketGroupBy,
                null,
                bucketOrderBy);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is created in initView together with the list, so a non-null list means the
        // adapter exists and its cursor may be open.
        if (recyclerView != null) {
            if (adapter.cursor != null && !adapter.cursor.isClosed()) {
                adapter.cursor.close();
            }
        }
    }

    /**
     * Rows map one to one onto cursor rows; a null cursor gives an empty list until the query
     * finishes.
     */
    class LibAdapter extends RecyclerView.Adapter {
        public Cursor cursor;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindLibViewHolder((LibViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createLibViewHolder(parent, viewType);
        }

        public LibViewHolder createLibViewHolder(ViewGroup parent, int viewType) {
            View itemView = View.inflate(parent.getContext(), R.layout.photo_picker_lib_layout, null);
            // Rows are inflated without a parent, so the minimum width keeps each row as wide as
            // the screen.
            itemView.setMinimumWidth(screenWidth);
            return new LibViewHolder(itemView);
        }

        /**
         * Moves the shared cursor to the row's position and reads the path, name, count and bucket
         * id from that row. The thumbnail is decoded at a 46 dp square with EXIF-based auto
         * rotation, and setOldController lets the view reuse its previous controller.
         */
        public void bindLibViewHolder(LibViewHolder holder, int position) {
            cursor.moveToPosition(position);
            SimpleDraweeView imageView = holder.photoView;
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            imageView.setImageURI(Uri.fromFile(new File(path)));
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.fromFile(new File(path)))
                    .setResizeOptions(ResizeOptions.forSquareSize(DensityUtil.dip2px(46)))
                    .setRotationOptions(RotationOptions.autoRotate())
                    .setProgressiveRenderingEnabled(true)
                    .build();
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                    .setOldController(imageView.getController());
            AbstractDraweeController controller = builder.setImageRequest(request).build();
            imageView.setController(controller);
            imageView.getHierarchy().setPlaceholderImage(R.color.all9);

            final String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
            holder.nameView.setText(bucketName);
            holder.countView.setText(String.format("(%d)", cursor.getInt(0)));
            final String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
            // Holders are recycled, so the mark is reset before the selection is scanned. It turns
            // visible on the first selected photo whose bucketId equals this row's id, and the
            // scan stops there.
            holder.selectedMark.setVisibility(View.GONE);
            if (null != selectedPhotos) {
                for (PickImageResult result : selectedPhotos) {
                    if (TextUtils.equals(result.bucketId, bucketId)) {
                        holder.selectedMark.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
            holder.itemView.setOnClickListener(onBucketClick(bucketId, bucketName));
        }

        /**
         * Delivers the choice to the target fragment as if an activity had returned RESULT_OK with
         * the bucket id under "inner_bucket_id_key", using the target request code given with
         * setTargetFragment. The title change and the slide-out follow, in that order.
         */
        @NonNull
        private View.OnClickListener onBucketClick(final String bucketId, final String bucketName) {
            return new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("inner_bucket_id_key", bucketId);
                    getActivity().setTitle(bucketName);
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    listViewAnimation(false);
                }
            };
        }

        @Override
        public int getItemCount() {
            return cursor == null ? 0 : cursor.getCount();
        }

        /**
         * Looks up the row's four views once, so binding does not search the layout each time.
         */
        class LibViewHolder extends RecyclerView.ViewHolder {

            private final SimpleDraweeView photoView;
            private final TextView nameView;
            private final TextView countView;
            private final View selectedMark;

            public LibViewHolder(View itemView) {
                super(itemView);
                photoView = (SimpleDraweeView) itemView.findViewById(R.id.lib_item_photo);
                nameView = (TextView) itemView.findViewById(R.id.lib_item_name);
                countView = (TextView) itemView.findViewById(R.id.lib_item_count);
                selectedMark = itemView.findViewById(R.id.hasImage);
            }
        }
    }

}
