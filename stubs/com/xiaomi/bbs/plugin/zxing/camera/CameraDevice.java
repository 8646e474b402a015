/*
 * Stand-in for the phone's camera (a device), as the scan plug-in's CameraManager drives it: it
 * opens, shows a preview, lights its torch and hands one preview frame per request. Its frames
 * come from the image file that a test or a start gives with setFrameFile: the picture's
 * brightness, one byte a pixel, as the Y plane of a camera's preview frame. With no file it
 * hands no frame.
 */
package com.xiaomi.bbs.plugin.zxing.camera;

import android.view.SurfaceHolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

public final class CameraDevice {

    public interface FrameCallback {
        void onFrame(byte[] data, int width, int height);
    }

    private static volatile File frameFile;

    private boolean previewing;
    private boolean torch;

    public static void setFrameFile(File file) {
        frameFile = file;
    }

    public static CameraDevice open() {
        return new CameraDevice();
    }

    public void setPreviewDisplay(SurfaceHolder holder) {
    }

    public void startPreview() {
        previewing = true;
    }

    public void stopPreview() {
        previewing = false;
    }

    public void setTorch(boolean on) {
        torch = on;
    }

    public void release() {
        previewing = false;
        torch = false;
    }

    /** Hands the next frame to the callback while the preview runs. */
    public void requestFrame(FrameCallback callback) {
        File file = frameFile;
        if (!previewing || file == null) {
            return;
        }
        BufferedImage image;
        try {
            image = ImageIO.read(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (image == null) {
            throw new IllegalArgumentException("not an image: " + file);
        }
        int width = image.getWidth();
        int height = image.getHeight();
        byte[] data = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = image.getRGB(x, y);
                int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
                data[y * width + x] = (byte) ((r * 299 + g * 587 + b * 114) / 1000);
            }
        }
        callback.onFrame(data, width, height);
    }
}
