/*
 * Starts image capture or selection for a support Fragment, which receives the result under
 * REQUEST_PICK. The camera path creates a temporary file path and a MediaStore entry, keeping both
 * in static fields that getCropTmpPath and getTakePhotoUri expose to the result handler. Gallery
 * paths open either the app's PhotoPickerActivity2 or a system picker. Each path except
 * pickImageSelectedSingle launches only when PermissionUtil.checkAndRequestPermission reports that
 * no permission request was needed.
 */
package com.xiaomi.bbs.editor.util;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.xiaomi.bbs.activity.photoPicker.PhotoPickerActivity2;
import com.xiaomi.bbs.activity.photoPicker.PickImageResult;
import com.xiaomi.bbs.attachment.AttachmentUtil;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.KeyBoardUtils;
import com.xiaomi.bbs.util.PermissionUtil;

import java.io.File;
import java.util.ArrayList;
import com.xiaomi.bbs.attachment.MessageType;

public class ImagePicker {
    public static final int FROM_CAMERA = 1;
    public static final int FROM_GALLERY = 2;
    /**
     * One request code for all launches, so the result handler cannot tell camera from gallery by
     * code alone.
     */
    public static final int REQUEST_PICK = 1024;
    /**
     * Static state shared by all callers and overwritten by each camera start, so it reflects only
     * the latest capture.
     */
    private static String cropTmpPath;
    private static final int MAX_SELECTED_COUNT = 9;
    private static final int DEFAULT_COUNT = 1;
    private static Uri takePhotoUri;
    private static ArrayList<PickImageResult> selectedPhotos = null;

    public static String getCropTmpPath() {
        return cropTmpPath;
    }

    /**
     * Hides the soft keyboard first; an ActivityNotFoundException from either branch shows a toast
     * instead of propagating.
     */
    public static void pickImage(Fragment fragment, int from) {
        try {
            KeyBoardUtils.hideSoftInput(fragment.getActivity());
            switch (from) {
                // Any other value does nothing.
                case FROM_CAMERA:
                    startCamera(fragment);
                    break;
                case FROM_GALLERY:
                    // A true result means a permission request was made instead, so nothing
                    // launches now; MIUI devices get a PICK intent, others GET_CONTENT.
                    if (!PermissionUtil.checkAndRequestPermission(fragment, "android.permission.READ_EXTERNAL_STORAGE", 2)) {
                        if (Device.IS_MIUI) {
                            fragment.startActivityForResult(createMiuiPickIntent(), REQUEST_PICK);
                            break;
                        } else {
                            fragment.startActivityForResult(createPickIntent(), REQUEST_PICK);
                            break;
                        }
                    }
                    break;
            }
        } catch (ActivityNotFoundException e) {
            showPickError(fragment.getActivity());
        }
    }

    /**
     * Opens PhotoPickerActivity2 allowing up to MAX_SELECTED_COUNT images and passes
     * selectedPhotos as the current selection.
     */
    public static void pickImage(Fragment fragment) {
        if (!PermissionUtil.checkAndRequestPermission(fragment, "android.permission.READ_EXTERNAL_STORAGE", 2)) {
            Intent i = new Intent(fragment.getActivity(), PhotoPickerActivity2.class);
            i.putExtra("max_selected_count", MAX_SELECTED_COUNT);
            i.putParcelableArrayListExtra("selected_photo", selectedPhotos);
            fragment.startActivityForResult(i, REQUEST_PICK);
        }
    }

    /**
     * Same picker limited to one image, launched without a permission check.
     */
    public static void pickImageSelectedSingle(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), PhotoPickerActivity2.class);
        intent.putExtra("max_selected_count", DEFAULT_COUNT);
        intent.putParcelableArrayListExtra("selected_photo", selectedPhotos);
        fragment.startActivityForResult(intent, REQUEST_PICK);
    }

    private static void startCamera(Fragment fragment) {
        boolean afterResult;
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        // The || stops after the camera check when it returns true, so the write-storage check
        // with code 3 runs only once the camera check reports no request.
        if (PermissionUtil.checkAndRequestPermission(fragment, "android.permission.CAMERA", 1) || PermissionUtil.checkAndRequestPermission(fragment, "android.permission.WRITE_EXTERNAL_STORAGE", 3)) {
            afterResult = true;
        } else {
            afterResult = false;
        }
        // Only continue when no permission request had to be made
        if (!afterResult) {
            // The path is also saved in cropTmpPath, even if no camera app is found below.
            String mCropTmpPath = makeCropTmpPath();
            File outFile = new File(mCropTmpPath);
            File parentFile = outFile.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ContentValues values = new ContentValues(2);
            values.put("_data", mCropTmpPath);
            values.put("mime_type", "image/jpeg");
            // Without an activity for IMAGE_CAPTURE nothing starts and takePhotoUri keeps its
            // previous value.
            if (i.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
                takePhotoUri = fragment.getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // When insertion with an explicit _data path yields null, the entry is inserted
                // again with only a display name taken from the same file name.
                if (takePhotoUri == null) {
                    values.remove("_data");
                    values.put("_display_name", new File(mCropTmpPath).getName());
                    takePhotoUri = fragment.getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                // The camera writes the photo to takePhotoUri; a null value is passed through
                // unchanged.
                i.putExtra("output", takePhotoUri);
                fragment.startActivityForResult(i, REQUEST_PICK);
            }
        }
    }

    private static Intent createPickIntent() {
        Intent picIntent = new Intent("android.intent.action.GET_CONTENT");
        picIntent.setType("image/*");
        return picIntent;
    }

    private static void showPickError(Context cxt) {
        Toast.makeText(cxt, "选择图片失败!", Toast.LENGTH_SHORT).show();
    }

    /**
     * setFlags replaces all flags with FLAG_ACTIVITY_NEW_DOCUMENT; the pick-upper-bound extra is
     * given as 10.
     */
    private static Intent createMiuiPickIntent() {
        Intent in = new Intent("android.intent.action.PICK");
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        in.putExtra("pick-upper-bound", 10);
        in.setType("image/*");
        return in;
    }

    /**
     * The base name is the current date in yyyyMMdd form plus .jpg;
     * AttachmentUtil.getUniqueFileName receives it with the image attachment directory, and its
     * result is stored in cropTmpPath.
     */
    private static String makeCropTmpPath() {
        cropTmpPath = AttachmentUtil.getUniqueFileName(AttachmentUtil.makeDirsIfNeeded(MessageType.IMAGE), DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString() + ".jpg");
        return cropTmpPath;
    }

    public static Uri getTakePhotoUri() {
        return takePhotoUri;
    }
}
