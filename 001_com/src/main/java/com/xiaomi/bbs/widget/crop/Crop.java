package com.xiaomi.bbs.widget.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Picking a picture and cropping it. pickImage asks the camera (type 1, writing to the crop temp
 * file) or the gallery (type 2) for a picture, answering under REQUEST_PICK; of(source, output)
 * starts CropImageActivity, which answers under REQUEST_CROP with RESULT_OK and the output, or
 * RESULT_ERROR and the error.
 */
public class Crop {

    /**
     * Request codes to match in onActivityResult: REQUEST_PICK for the picked picture,
     * REQUEST_CROP for the crop.
     */
    public static final int REQUEST_PICK = 9162;
    public static final int REQUEST_CROP = 6709;
    /**
     * Result code CropImageActivity sets with the error under EXTRA_ERROR.
     */
    public static final int RESULT_ERROR = 404;

    public static final int TYPE_CAMERA = 1;
    public static final int TYPE_GALLERY = 2;

    /**
     * Extra keys CropImageActivity reads and writes in this package.
     */
    static final String EXTRA_ASPECT_X = "aspect_x";
    static final String EXTRA_ASPECT_Y = "aspect_y";
    static final String EXTRA_ERROR = "error";

    private final Intent mCropIntent;

    /**
     * The source goes in as the intent's data, the destination as EXTRA_OUTPUT.
     */
    private Crop(Uri source, Uri destination) {
        mCropIntent = new Intent();
        mCropIntent.setData(source);
        mCropIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
    }

    public static Crop of(Uri source, Uri destination) {
        return new Crop(source, destination);
    }

    /** Crops to a square. */
    public Crop asSquare() {
        // An aspect of 1:1; without this the crop has no fixed ratio.
        mCropIntent.putExtra(EXTRA_ASPECT_X, 1);
        mCropIntent.putExtra(EXTRA_ASPECT_Y, 1);
        return this;
    }

    public void start(Activity activity) {
        // Sends the result to the given activity's onActivityResult under REQUEST_CROP.
        mCropIntent.setClass(activity, CropImageActivity.class);
        activity.startActivityForResult(mCropIntent, REQUEST_CROP);
    }

    /** Where the camera writes the picture it takes. */
    public static String getCropTmpPath() {
        // One fixed file at the top of external storage, written over by each camera pick.
        File dir = Environment.getExternalStorageDirectory();
        return new File(dir, "crop_tmp.jpg").getAbsolutePath();
    }

    public static void pickImage(Activity activity, int type) {
        Intent intent;
        // Any type other than TYPE_CAMERA opens the gallery.
        if (type == TYPE_CAMERA) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the picture to the temp file instead of returning it, so read it
            // from getCropTmpPath.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getCropTmpPath())));
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        }
        activity.startActivityForResult(intent, REQUEST_PICK);
    }

    public static Uri getOutput(Intent result) {
        // The output Uri set by the crop; expects a result intent, not null.
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }
}
