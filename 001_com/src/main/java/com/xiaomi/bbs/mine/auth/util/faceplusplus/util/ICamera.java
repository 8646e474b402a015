/*
 * Wraps android.hardware.Camera for the liveness preview. openCamera must run first: startPreview,
 * actionDetect and closeCamera do nothing while mCamera is null, and getLayoutParam uses the
 * preview size that openCamera records. closeCamera clears the callback, stops the preview and
 * releases the camera.
 */
package com.xiaomi.bbs.mine.auth.util.faceplusplus.util;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.widget.RelativeLayout;

import java.io.IOException;

/**
 * The front camera of the liveness screen: opens it, previews into a texture and hands each
 * preview frame to the detection callback.
 */
public class ICamera {
    public Camera mCamera;
    public int cameraWidth;
    public int cameraHeight;

    public Camera openCamera() {
        try {
            // Falls back to camera 0 when no front-facing camera is found.
            int cameraId = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                    break;
                }
            }
            mCamera = Camera.open(cameraId);
            Camera.Parameters params = mCamera.getParameters();
            Camera.Size size = params.getPreviewSize();
            if (size != null) {
                cameraWidth = size.width;
                cameraHeight = size.height;
            }
            // Turns the shown preview 90 degrees for portrait; the frame data given to the
            // callback is not turned.
            mCamera.setDisplayOrientation(90);
            return mCamera;
        } catch (Exception e) {
            // Any failure to open or configure the camera leaves mCamera null and returns null.
            mCamera = null;
            return null;
        }
    }

    /**
     * Full screen width, and the height that keeps the portrait preview's ratio.
     */
    public RelativeLayout.LayoutParams getLayoutParam() {
        int width = Screen.mWidth;
        // Preview sizes are landscape, so height = width × cameraWidth / cameraHeight. For
        // example, 1080 wide with a 640×480 preview gives 1440. Screen.initialize must have run
        // first, or the width is 0.
        int height = cameraHeight == 0 ? Screen.mHeight : width * cameraWidth / cameraHeight;
        return new RelativeLayout.LayoutParams(width, height);
    }

    public void startPreview(SurfaceTexture texture) {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewTexture(texture);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void actionDetect(Camera.PreviewCallback callback) {
        if (mCamera != null) {
            mCamera.setPreviewCallback(callback);
        }
    }

    public void closeCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
