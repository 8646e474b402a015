package com.xiaomi.bbs.plugin.zxing.camera;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * The one camera of the scan screen: opens and closes it, runs its preview and hands preview
 * frames to the decoder. init makes the instance that get returns until release.
 */
public final class CameraManager {

    /**
     * The one instance; null before init and after release.
     */
    private static CameraManager cameraManager;

    private CameraDevice camera;
    private boolean previewing;

    private CameraManager() {
    }

    /**
     * Repeated calls keep the first instance until release.
     */
    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * Opening is done once; when no camera opens, the field stays null and the next call tries
     * again.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = CameraDevice.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            // Cleared so a reopened camera can start its preview.
            previewing = false;
        }
    }

    /** Closes the camera and drops the instance; the next init makes a new one. */
    public void release() {
        closeDriver();
        cameraManager = null;
    }

    public void turnOnFlash() {
        if (camera != null) {
            camera.setTorch(true);
        }
    }

    public void startPreview() {
        // The previewing flag makes repeated start and stop calls do nothing.
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Asks for one preview frame; it reaches handler as message what, with the frame's bytes as
     * obj and its width and height as arg1 and arg2.
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        // Frames are only asked for while previewing; otherwise no message ever reaches handler.
        if (camera != null && previewing) {
            camera.requestFrame(new CameraDevice.FrameCallback() {
                @Override
                public void onFrame(byte[] data, int width, int height) {
                    handler.obtainMessage(what, width, height, data).sendToTarget();
                }
            });
        }
    }

    /** The whole frame's brightness: the Y plane that a preview frame begins with. */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // The whole frame from its top-left corner, not mirrored: a 640x480 frame's first 307200
        // bytes.
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }
}
