/*
 * Launches the system camera with a new temp file as its output and returns that file. When the
 * result later arrives under IntentExtra.REQUEST_TAKE_PHOTO, the caller reads the photo from that
 * file. Both takePhoto overloads take the same steps and differ only in whether the Fragment or
 * the Activity receives the result. Both build their intent through createCaptureIntent.
 */
package com.xiaomi.bbs.qanda.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.xiaomi.bbs.qanda.utility.IntentExtra;
import com.xiaomi.bbs.util.PermissionUtil;

import java.io.File;
import java.io.IOException;

public class CameraUtil {

    public static final int ANDROID_M = 23;
    /**
     * Compared with Build.VERSION.SDK_INT, so the permission step runs on API 26 and above.
     */
    public static final int ANDROID_O = 26;

    /**
     * Returns the file the camera app will write into, or null. The result comes back to the
     * fragment with request code IntentExtra.REQUEST_TAKE_PHOTO.
     */
    public static File takePhoto(Fragment fragment, int msgId) {
        if (Build.VERSION.SDK_INT >= ANDROID_O) {
            // When PermissionUtil returns true for this request (request code 2), no file is made
            // and null is returned.
            if (PermissionUtil.checkAndRequestPermission(fragment.getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE, 2)) {
                return null;
            }
        }
        File outFile = null;
        boolean foundApp = false;
        Intent takePictureIntent = null;
        try {
            outFile = FileUtils.createTmpFile(fragment.getActivity());
            takePictureIntent = createCaptureIntent(fragment.getActivity(), outFile);
            // foundApp becomes false only when an IOException is thrown. So the toast below
            // appears only on that path, even when createCaptureIntent returned null.
            foundApp = true;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (takePictureIntent != null) {
            fragment.startActivityForResult(takePictureIntent, IntentExtra.REQUEST_TAKE_PHOTO);
        }
        if (!foundApp) {
            Toast.makeText(fragment.getActivity(), fragment.getString(msgId),
                    Toast.LENGTH_SHORT).show();
        }
        // The caller keeps this file to read the captured image after the result comes back.
        return foundApp ? outFile : null;
    }

    /**
     * Same steps as the Fragment version. The result goes to the activity with request code
     * IntentExtra.REQUEST_TAKE_PHOTO.
     */
    public static File takePhoto(Activity activity, int msgId) {
        if (Build.VERSION.SDK_INT >= ANDROID_O) {
            // Same permission step as the Fragment version, with the activity as the requester.
            if (PermissionUtil.checkAndRequestPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE, 2)) {
                return null;
            }
        }
        File outFile = null;
        boolean foundApp = false;
        Intent takePictureIntent = null;
        try {
            outFile = FileUtils.createTmpFile(activity);
            takePictureIntent = createCaptureIntent(activity, outFile);
            foundApp = true;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (takePictureIntent != null) {
            activity.startActivityForResult(takePictureIntent, IntentExtra.REQUEST_TAKE_PHOTO);
        }
        if (!foundApp) {
            Toast.makeText(activity, activity.getString(msgId),
                    Toast.LENGTH_SHORT).show();
        }
        // Null when the temp file could not be created.
        return foundApp ? outFile : null;
    }

    /**
     * Returns null unless some app resolves ACTION_IMAGE_CAPTURE and the file exists. Otherwise it
     * returns the intent with EXTRA_OUTPUT set to a file Uri of outFile.
     */
    private static Intent createCaptureIntent(Context context, File outFile) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (!(takePictureIntent.resolveActivity(context.getPackageManager()) != null && outFile != null && outFile.exists())) {
            takePictureIntent = null;
        } else {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
        }
        return takePictureIntent;
    }
}
