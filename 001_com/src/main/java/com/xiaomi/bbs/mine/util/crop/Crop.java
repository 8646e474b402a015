package com.xiaomi.bbs.mine.util.crop;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

/**
 * Picking the image to crop and the crop step's result. The picked image comes back to the
 * fragment under REQUEST_PICK: from the gallery as the result's data, from the camera in the file
 * at getCropTmpPath(). A crop answers under REQUEST_CROP; RESULT_ERROR is the result code of a
 * failed crop, whose cause travels in the result as "error".
 */
public class Crop {
    public static final int REQUEST_PICK = 9162;
    public static final int REQUEST_CROP = 6709;
    public static final int RESULT_ERROR = 404;
    public static final String EXTRA_ERROR = "error";
    public static final int FROM_CAMERA = 1;
    public static final int FROM_GALLERY = 2;

    /**
     * Null until the first camera pick; holds only the most recent camera file, and only while the
     * process lives.
     */
    private static String cropTmpPath;

    public static String getCropTmpPath() {
        return cropTmpPath;
    }

    /**
     * Opens the camera (FROM_CAMERA), writing the photo to a new file at getCropTmpPath(), or the
     * gallery (FROM_GALLERY).
     */
    public static void pickImage(Fragment fragment, int from) {
        Context context = fragment.getActivity();
        try {
            // A from value other than FROM_CAMERA or FROM_GALLERY starts nothing.
            if (from == FROM_CAMERA) {
                // The external cache dir can be null when shared storage is unavailable, so the
                // internal cache is used instead. The provider's paths must cover whichever dir is
                // chosen, or getUriForFile throws IllegalArgumentException.
                File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
                // A millisecond timestamp gives each capture its own file, as crop_<millis>.jpg.
                File out = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
                // Set before launching, so that the result handler can find the file the camera
                // writes.
                cropTmpPath = out.getPath();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, "com.xiaomi.bbs.fileprovider", out));
                fragment.startActivityForResult(intent, REQUEST_PICK);
            } else if (from == FROM_GALLERY) {
                fragment.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "选择图片失败!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Never returns null: without a result or an "error" extra, a generic exception is returned.
     */
    public static Throwable getError(Intent result) {
        Throwable error = result == null ? null : (Throwable) result.getSerializableExtra(EXTRA_ERROR);
        return error != null ? error : new Exception("裁剪失败");
    }
}
