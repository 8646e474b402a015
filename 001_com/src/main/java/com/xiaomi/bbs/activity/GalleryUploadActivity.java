/*
 * Lets the user pick one photo, check its EXIF data, choose a category, at most one activity and a
 * short description, and then upload it. onCreate starts fetching categories and activities and
 * wires the views. The fetched GalleryMatch feeds the category picker dialog and the activity
 * checkbox list. Picking a photo goes through a permission check, the system chooser and
 * onActivityResult, which validates EXIF before setPickedImage shows the photo and records it in
 * imageFile. uploadImage reads the shared fields imageFile, typeId, selectedActivityIds and the
 * description text, validates them, sends them through GalleryApi and, on success, opens the
 * author page and finishes.
 */
package com.xiaomi.bbs.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.attachment.AttachmentUtil;
import com.xiaomi.bbs.model.GalleryActivityInfo;
import com.xiaomi.bbs.model.GalleryMatch;
import com.xiaomi.bbs.model.GalleryResult;
import com.xiaomi.bbs.model.GalleryTypeInfo;
import com.xiaomi.bbs.model.api.BaseApi;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.GalleryApi;
import com.xiaomi.bbs.ui.GalleryTypeSelectFragment;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.ExifUtil;
import com.xiaomi.bbs.util.GalleryPicker;
import com.xiaomi.bbs.util.ImageCompress;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.PermissionUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import retrofit2.Retrofit;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class GalleryUploadActivity extends MiThemeActivity {
    /**
     * Request code that onActivityResult matches to recognize the chooser result started by
     * pickImage.
     */
    private final static int REQUEST_CODE_PICK_IMAGE = 100;

    /**
     * Created when the upload subscription starts and dismissed in both the success and error
     * handlers; it is made non-cancelable so it stays up for the whole request.
     */
    ProgressDialog progressDialog;
    static final String TAG = GalleryUploadActivity.class.getSimpleName();

    private SimpleDraweeView pickerImage;
    private Button uploadButton;
    private ImageView deleteButton;
    private TextView exifText;
    private TextView messageText;
    /**
     * Kept in a field so showDefaultImage can reattach tap-to-pick to the preview after
     * onActivityResult has cleared it.
     */
    private View.OnClickListener pickerClickListener = v -> pickImage();
    private BaseApi api;

    /**
     * Category id set by the type picker callback; 0 means none is chosen, which validateInput
     * rejects.
     */
    private int typeId;
    /**
     * The picked source file, or null while the placeholder is shown; the upload button sends
     * whatever this holds at click time.
     */
    File imageFile;
    /**
     * Null until loadGalleryTypes delivers; the category click handler checks for that and shows a
     * loading toast instead of the picker.
     */
    GalleryMatch galleryMatch;
    /**
     * Number of checked activities, which the checkbox listener keeps at no more than 1.
     */
    private int selectedActivityCount = 0;
    /**
     * Maps each checked activity's aid to itself; only the keys are read, to build the aid upload
     * parameter.
     */
    private HashMap<Integer, Integer> selectedActivityIds = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTranslucent_2(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_upload);
        api = new Retrofit.Builder().baseUrl("https://api.forum.example/bbsapp/").build().create(BaseApi.class);
        loadGalleryTypes();
        initViews();
    }

    private void loadGalleryTypes() {
        // Unwraps BaseResult.data as a GalleryMatch and switches delivery to the main thread so
        // the callbacks can touch views. A failed fetch is only logged, which leaves galleryMatch
        // null.
        GalleryApi.getType()
                .map((BaseResult result) -> result.data)
                .cast(GalleryMatch.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.e(TAG, e);
                    }

                    @Override
                    public void onNext(Object galleryMatch) {
                        onGalleryMatch((GalleryMatch) galleryMatch);
                    }

                    // Stores the match for later use by the category picker, then builds the
                    // activity list from it.
                    public void onGalleryMatch(GalleryMatch object) {
                        galleryMatch = object;
                        showActivities();
                    }
                });
    }

    private void initViews() {
        pickerImage = (SimpleDraweeView) findViewById(R.id.gallery_image_picker);
        uploadButton = (Button) findViewById(R.id.gallery_upload);
        // The lambda reads the imageFile field when clicked, not when bound, so it always sees the
        // latest pick or the null set by showDefaultImage.
        uploadButton.setOnClickListener(v -> uploadImage(imageFile));
        deleteButton = (ImageView) findViewById(R.id.gallery_image_delete);
        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(v -> showDefaultImage());
        exifText = (TextView) findViewById(R.id.gallery_exif);
        messageText = (TextView) findViewById(R.id.gallery_title);
        // Puts the screen in its no-picture state: placeholder shown, delete button hidden,
        // imageFile cleared.
        showDefaultImage();
        findViewById(R.id.cancel).setOnClickListener(v -> finish());
        TextView typeText = (TextView) findViewById(R.id.gallery_type);
        typeText.setOnClickListener(v -> {
            // The dialog is shown only when types have arrived and the list is non-empty;
            // otherwise a loading toast appears.
            if (galleryMatch != null && galleryMatch.getTypes() != null && !galleryMatch.getTypes().isEmpty()) {
                GalleryTypeSelectFragment fragment = new GalleryTypeSelectFragment.GalleryTypeSelectFragmentBuilder()
                        .setData(galleryMatch.getTypes()).create();
                fragment.show(getSupportFragmentManager(), "GalleryTypeSelect");
                // The chosen type updates both the visible label and typeId, which is what the
                // upload sends.
                fragment.setGalleryTypeSelectCallback(new GalleryTypeSelectFragment.IGalleryTypeSelectCallback() {
                    @Override
                    public void callback(GalleryTypeInfo info) {
                        typeText.setText(info.getTitle());
                        typeId = info.getId();
                    }
                });
            } else {
                ToastUtil.show(getString(R.string.loading_category));
            }
        });
    }

    /**
     * Rebuilds the activity checkbox rows from galleryMatch. With a null or empty activity list it
     * returns without touching the layout, which keeps whatever visibility it had.
     */
    private void showActivities() {
        List<GalleryActivityInfo> galleryActivities = galleryMatch.getActivities();
        if (galleryActivities == null || galleryActivities.isEmpty()) {
            return;
        }
        LinearLayout activityLayout = (LinearLayout) findViewById(R.id.gallery_activity);
        // Clearing first keeps a repeated call from duplicating rows.
        activityLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < galleryActivities.size(); i++) {
            final GalleryActivityInfo activityInfo = galleryActivities.get(i);
            // Each row is inflated without a parent and attached by the addView call at the end of
            // the loop.
            View view = inflater.inflate(R.layout.gallery_activity_item, null);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.gallery_activity_item_cb);
            TextView titleView = (TextView) view.findViewById(R.id.gallery_activity_item_title);
            titleView.setText(activityInfo.getTitle());
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Enforces a single selection: checking a second box shows a toast and
                        // unchecks it. That uncheck re-enters this listener with isChecked false,
                        // but remove returns null for the never-added aid, so the count is not
                        // decremented. Example: check A (count 1), check B (rejected, count stays
                        // 1), uncheck A (count 0).
                        if (selectedActivityCount < 1) {
                            selectedActivityCount++;
                            selectedActivityIds.put(activityInfo.getAid(), activityInfo.getAid());
                        } else {
                            ToastUtil.show(getString(R.string.participate_only_one_activity));
                            buttonView.setChecked(false);
                        }
                    } else if (selectedActivityIds.remove(activityInfo.getAid()) != null) {
                        selectedActivityCount--;
                    }
                }
            });
            activityLayout.addView(view);
        }
        activityLayout.setVisibility(View.VISIBLE);
    }

    final void pickImage() {
        // A true return stops here. Request code 2 is the one onRequestPermissionsResult handles,
        // and it calls pickImage again once the permission is granted.
        if (PermissionUtil.checkAndRequestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, 2)) {
            return;
        }
        Intent intent = new Intent();
        // 默认查找所有的图片文件
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.please_choose_upload_picture)), REQUEST_CODE_PICK_IMAGE);
    }

    /**
     * Resets the preview to the placeholder drawable at the fixed default size and reenables
     * tap-to-pick. It also clears imageFile, so upload validation fails until a new picture is
     * chosen.
     */
    final void showDefaultImage() {
        Uri uri = Utils.Resources.getDrawableUri(R.drawable.gallery_image_picker_default);
        setImageLayout(true, null);
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .build();
        pickerImage.setController(controller);
        // FIT_XY stretches the placeholder over the fixed box; setPickedImage switches to
        // CENTER_CROP for real photos.
        setHierarchyStyle(ScalingUtils.ScaleType.FIT_XY);
        deleteButton.setVisibility(View.GONE);
        pickerImage.setOnClickListener(pickerClickListener);
        exifText.setVisibility(View.GONE);
        imageFile = null;
    }

    /**
     * Applies the same fade, placeholder, failure image, scale type and 5-pixel corner rounding,
     * whether the view already has a hierarchy or needs a new one built.
     */
    private void setHierarchyStyle(ScalingUtils.ScaleType scaleType) {
        GenericDraweeHierarchy hierarchy = pickerImage.getHierarchy();
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setCornersRadius(5);
        if (hierarchy == null) {
            hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                    .setFadeDuration(300)
                    .setPlaceholderImage(getResources().getDrawable(R.drawable.gallery_image_picker_vector))
                    .setFailureImage(getResources().getDrawable(R.drawable.gallery_image_picker_vector))
                    .setActualImageScaleType(scaleType)
                    .setRoundingParams(roundingParams)
                    .build();
            pickerImage.setHierarchy(hierarchy);
        } else {
            hierarchy.setFadeDuration(300);
            hierarchy.setPlaceholderImage(getResources().getDrawable(R.drawable.gallery_image_picker_vector));
            hierarchy.setFailureImage(getResources().getDrawable(R.drawable.gallery_image_picker_vector));
            hierarchy.setActualImageScaleType(scaleType);
            hierarchy.setRoundingParams(roundingParams);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 2 matches the request made in pickImage. An empty result array, which Android
        // returns when the request is interrupted, is treated as a denial.
        if (requestCode == 2) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
            } else {
                ToastUtil.show(getString(R.string.access_permission_failed));
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result of the pick request is handled; a null intent or any other result code
        // leaves the screen unchanged.
        switch (requestCode) {
            case REQUEST_CODE_PICK_IMAGE:
                switch (resultCode) {
                    case RESULT_OK:
                        if (data != null) {
                            Uri uri = data.getData();
                            // The content URI is resolved to a filesystem path; an empty path
                            // stops with a toast before any file access.
                            String path = GalleryPicker.getCopatiblePath(this, uri);
                            if (TextUtils.isEmpty(path)) {
                                Toast.makeText(this, "illegal file path", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            File file = new File(path);
                            if (file != null && file.exists()) {
                                ExifUtil.print_exif(file.getAbsolutePath());
                                // Three ExifUtil checks run in order, each with its own toast. The
                                // first failure returns without showing the picture, so the
                                // preview and imageFile stay as they were.
                                if (!ExifUtil.exif_available(file.getAbsolutePath())) {
                                    ToastUtil.show(getString(R.string.need_complete_exif_info));
                                    return;
                                } else if (!ExifUtil.xiaomi_make(file.getAbsolutePath())) {
                                    ToastUtil.show(getString(R.string.please_use_xiaomi_telephone));
                                    return;
                                } else if (!ExifUtil.width_available(file.getAbsolutePath())) {
                                    ToastUtil.show(getString(R.string.picture_width_not_bigger_than_1500px));
                                    return;
                                } else {
                                    exifText.setText(ExifUtil.get_exif(file.getAbsolutePath()));
                                    exifText.setVisibility(View.VISIBLE);
                                }
                                Log.d(GalleryUploadActivity.class.getSimpleName(), "uri:" + uri);
                                setPickedImage(file);
                                deleteButton.setVisibility(View.VISIBLE);
                                // Tapping the preview no longer reopens the picker; the delete
                                // button restores that through showDefaultImage.
                                pickerImage.setOnClickListener(null);
                            } else {
                                Toast.makeText(this, "file not found", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Copies the pick into the gallery folder under a unique millisecond-stamped .jpg name,
     * compresses that copy and displays it. The preview height is computed from the original
     * file's dimensions, and imageFile keeps the original file rather than the copy.
     */
    private void setPickedImage(File image) {
        File dir = new File(BbsApp.IMAGE_PATH + "gallery/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String path = AttachmentUtil.getUniqueFileName(dir, System.currentTimeMillis() + ".jpg");
        File file = new File(path);
        try {
            Utils.FileCache.copy(image, file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ImageCompress.compress(file.getAbsolutePath(), 1000, 1000, 80);
        setHierarchyStyle(ScalingUtils.ScaleType.CENTER_CROP);
        setImageLayout(false, image);
        pickerImage.setImageURI(Uri.fromFile(file));
        imageFile = image;
    }

    /**
     * Sizes the preview. The placeholder gets a fixed 324 by 107 dp box; a picked image keeps the
     * 324 dp width, and its height is scaled to the image's aspect ratio. Example: if 324 dp
     * converts to 972 px and the image is 4000x3000, then height = 3000*972/4000 = 729 px.
     */
    private void setImageLayout(boolean defaultImage, File file) {
        int width = Coder.dip2px(324);
        int height = Coder.dip2px(107);
        int margin = Coder.dip2px(8);
        if (defaultImage) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.setMargins(margin, margin, margin, margin);
            pickerImage.setLayoutParams(params);
        } else {
            int[] wh = ExifUtil.width_and_height(file.getAbsolutePath());
            int imgWidth = wh[0];
            int imgHeight = wh[1];
            // When either dimension reads as 0, the previous layout is kept, which also avoids
            // dividing by zero.
            if (imgWidth != 0 && imgHeight != 0) {
                height = imgHeight * width / imgWidth;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                params.setMargins(margin, margin, margin, margin);
                pickerImage.setLayoutParams(params);
            }
        }
    }

    /**
     * Maps a file or content URI to an existing File. A file URI uses its path directly; a content
     * URI reads the MediaStore DATA column of the first row. Any other scheme, a null DATA value
     * or a path that does not exist yields null.
     */
    public static File getFileFromUri(final Context context, final Uri uri) {
        if (uri == null) {
            return null;
        }

        File file = null;
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            file = new File(uri.getPath());
        } else if ("content".equals(scheme)) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
            cursor.moveToFirst();
            String imagePath = cursor.getString(columnIndex);

            cursor.close();
            if (imagePath != null) {
                file = new File(imagePath);
            }
        }
        if (file != null && !file.exists()) {
            file = null;
        }
        return file;
    }

    final void uploadImage(File imageFile) {
        // Validation runs before any network work; a failure has already shown its toast.
        if (!validateInput(imageFile)) {
            return;
        }
        Map<String, String> parameters = new HashMap<String, String>();
        // Flattens the key set's toString into a comma list. Example: {12} becomes "[12]" and then
        // "12"; an empty set becomes "[]" and then "", so aid is left out.
        String actitiveIds = selectedActivityIds.keySet().toString()
                .replace("[", "")
                .replace("]", "")
                .replace(" ", "");
        if (!TextUtils.isEmpty(actitiveIds)) {
            parameters.put("aid", actitiveIds);
        }
        // typeId is nonzero here because validateInput has already run.
        parameters.put("type", String.valueOf(typeId));
        parameters.put("message", messageText.getText().toString());

        GalleryApi.sendGallery(imageFile, parameters)
                .doOnSubscribe(() -> {
                    progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.uploading));
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    LogUtil.d(TAG, "galleryResult:" + result);
                    progressDialog.dismiss();
                    if (result != null) {
                        ToastUtil.show(result.msg);
                        // Any non-null result shows its message. Only the success code broadcasts
                        // the new id, when data is a GalleryResult, then opens the logged-in
                        // user's author page and closes this screen.
                        if (result.code == BaseResult.SUCCESS_CODE) {
                            if (result.data instanceof GalleryResult) {
                                Utils.Essay.broadcastAddAction(this, ((GalleryResult) result.data).getId());
                            }
                            Intent intent = new Intent(this, GalleryAuthorPage.class);
                            // Long.parseLong throws NumberFormatException if the stored user id is
                            // not numeric.
                            intent.putExtra("authorId", Long.parseLong(LoginManager.getInstance().getUserId()));
                            startActivity(intent);
                            finish();
                        }
                    }
                }, e -> {
                    // Errors dismiss the dialog and show the exception message as a toast.
                    e.printStackTrace();
                    progressDialog.dismiss();
                    ToastUtil.show(e.getMessage());
                });
    }

    /**
     * Checks, in order: an existing image, a chosen category, a non-empty description, and a
     * description of at most 15 chars. The first failure shows a toast and returns false.
     */
    private boolean validateInput(File imageFile) {
        if (imageFile == null || !imageFile.exists()) {
            ToastUtil.show(getString(R.string.please_choose_upload_picture));
            return false;
        }
        if (typeId == 0) {
            ToastUtil.show(R.string.please_choose_category);
            return false;
        }
        String description = messageText.getText().toString();
        if (TextUtils.isEmpty(description)) {
            ToastUtil.show(getString(R.string.please_input_description));
            return false;
        }

        // length() counts UTF-16 code units, so 15 Chinese characters pass and a 16th fails.
        if (description.length() > 15) {
            ToastUtil.show(getString(R.string.do_not_exceed_15_chinese_characters));
            return false;
        }
        return true;
    }

    /**
     * Wraps a file as an OkHttp request body whose declared length is the file size and whose
     * content is streamed from disk on demand.
     */
    public static RequestBody createCustomRequestBody(final MediaType contentType, final File file, final UploadProgressListener listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source;
                try {
                    source = Okio.source(file);
                    Buffer buf = new Buffer();
                    long remaining = contentLength();
                    long read;
                    // read returns -1 at end of file. Each chunk of up to 2048 bytes is moved from
                    // the buffer into the sink, which empties the buffer for the next read.
                    while ((read = source.read(buf, 2048)) != -1) {
                        sink.write(buf, read);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * Callback signature that carries the bytes sent so far, the total byte count and a completion
     * flag.
     */
    interface UploadProgressListener {

        void onProgress(long currentBytesCount, long totalBytesCount, boolean done);
    }

}
