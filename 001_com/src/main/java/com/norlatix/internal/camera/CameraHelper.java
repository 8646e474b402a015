package com.norlatix.internal.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.norlatix.sdk.permission.PermissionManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import service.api.Request;

/**
 * The hybrid page's camera: opens the camera to write a photo at a uri, then turns what came
 * back into the page's answer, the photo's path and its JPEG data (base64), sampled down to the
 * call's maxWidth and maxHeight.
 */
public class CameraHelper {
    private static final String TAG = "CameraHelper";
    /**
     * The request code that identifies the camera's answer when the result comes back to the
     * activity.
     */
    public static final int REQUEST_CODE_CAMERA = 0x4341;
    /** The call asks for the photo the camera wrote to the file. */
    public static final int TYPE_PHOTO = 0;
    /** The call ("type": "thumbnail") takes the camera's small picture when it wrote no file. */
    public static final int TYPE_THUMBNAIL = 1;
    private static final int DEFAULT_MAX_SIZE = 1024;
    private static final int JPEG_QUALITY = 80;

    private final Context mContext;

    public CameraHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    /** Opens the camera; with checkPermission, a refused camera permission goes to CameraCancelListener first. */
    public void openCamera(Activity activity, Uri uri, boolean checkPermission) {
        if (checkPermission && !PermissionManager.checkPermission(activity, Manifest.permission.CAMERA,
                new CameraCancelListener(this, activity, uri))) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Asks the camera to write the full photo at uri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    public int getRequestType(Request request) {
        return "thumbnail".equals(params(request).optString("type")) ? TYPE_THUMBNAIL : TYPE_PHOTO;
    }

    /** A copy of the photo at uri in the cache, or null when there is none. */
    public String resolveResultPath(Activity activity, Intent data, Uri uri, int requestType) {
        byte[] photo = null;
        // The camera may have written nothing; a failed or empty read falls back to the thumbnail
        // or gives null.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            photo = in.readAllBytes();
        } catch (IOException | SecurityException e) {
            Log.i(TAG, "the camera wrote no photo at " + uri);
        }
        // Only thumbnail requests use the small bitmap in the "data" extra.
        if ((photo == null || photo.length == 0) && requestType == TYPE_THUMBNAIL && data != null
                && data.getParcelableExtra("data") instanceof Bitmap) {
            photo = ImageUtils.bitmapToJpegBytes((Bitmap) data.getParcelableExtra("data"), JPEG_QUALITY);
        }
        if (photo == null || photo.length == 0) {
            return null;
        }
        // The same name every time, so each photo replaces the one before.
        File file = new File(activity.getCacheDir(), "camera_result.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(photo);
        } catch (IOException e) {
            Log.e(TAG, "keeping the photo failed", e);
            return null;
        }
        return file.getPath();
    }

    /** The page's answer: {"path": path, "data": base64 JPEG}. */
    public JSONObject createResultData(String path, Request request) {
        JSONObject params = params(request);
        JSONObject result = new JSONObject();
        try {
            result.put("path", path);
            // maxWidth and maxHeight default to 1024 when the call leaves them out.
            Bitmap bitmap = ImageUtils.decodeSampledBitmapFromUri(mContext, Uri.fromFile(new File(path)),
                    params.optInt("maxWidth", DEFAULT_MAX_SIZE), params.optInt("maxHeight", DEFAULT_MAX_SIZE));
            byte[] jpeg = ImageUtils.bitmapToJpegBytes(bitmap, JPEG_QUALITY);
            // Without JPEG bytes the answer carries the path only.
            if (jpeg != null) {
                result.put("data", Base64.encodeToString(jpeg, Base64.NO_WRAP));
            }
        } catch (JSONException | IOException e) {
            // The answer is still returned with whatever was put in before the failure.
            Log.e(TAG, "reading the photo failed", e);
        }
        return result;
    }

    private static JSONObject params(Request request) {
        try {
            // Missing or unparsable params read as an empty object, so every default applies.
            return new JSONObject(request.getRawParams() == null ? "{}" : request.getRawParams());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
