/*
 * Helpers for a liveness check: loading a native library from a path, hex-encoding a digest,
 * reading a whole file into bytes, reporting device build fields as JSON, formatting a Rect, and
 * smoothing face quality. The static helpers are independent of each other. The only shared state
 * is the instance's five-slot quality window, which start() must prepare before smoothQuality
 * averages anything. Until start() is called, smoothQuality just copies faceQuality into
 * smoothQuality.
 */
package com.megvii.livenessdeteciton.obf;

import android.graphics.Rect;
import android.os.Build;

import com.megvii.livenessdetection.bean.FaceInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class LivenessUtils {
    /**
     * Ring buffer of the last five quality values. start() zeroes every slot, so the smoothed
     * minimum stays 0 until five real scores have been written.
     */
    private float[] qualityWindow = new float[5];
    private boolean enabled = false;
    /**
     * Next slot to write, used modulo 5. After five writes it wraps and overwrites the oldest
     * value.
     */
    private int qualityIndex = 0;

    /**
     * Returns true only when the path is non-null and System.load succeeds. A failed link is
     * logged and reported as false rather than thrown.
     */
    public static boolean loadLibrary(String libraryPath) {
        try {
            if (libraryPath != null) {
                System.load(libraryPath);
                return true;
            }
            return false;
        } catch (UnsatisfiedLinkError ule) {
            LogUtil.error("load dynamic library failed, please check library path");
            return false;
        }
    }

    public static String digestHex(byte[] buffer) {
        try {
            // Uses the "SHA" algorithm name. If no provider offers it, the method returns null.
            MessageDigest messageDigest = MessageDigest.getInstance("SHA");
            messageDigest.update(buffer);
            byte[] digest = messageDigest.digest();
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 255 turns a signed byte into 0..255, so negative bytes still give
                // two hex digits. One-digit results are padded, for example 0x0a gives "a" and
                // then "0a". The whole string is upper-cased at the end.
                String byteHex = Integer.toHexString(b & 255);
                if (byteHex.length() == 2) {
                    hex.append(byteHex);
                } else {
                    hex.append("0").append(byteHex);
                }
            }
            return hex.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void smoothQuality(FaceInfo faceInfo) {
        if (faceInfo == null) {
            // A frame with no face writes 0 into the window when smoothing is on. This pulls the
            // smoothed minimum to 0 for the next five frames.
            if (enabled) {
                this.qualityWindow[(qualityIndex++) % 5] = 0.0f;
                return;
            }
            return;
        } else if (enabled) {
            this.qualityWindow[(qualityIndex++) % 5] = faceInfo.faceQuality;
            // The minimum starts at 100, so the result never exceeds 100. For example, a window of
            // {80,75,90,0,0} gives 0. After five faces, {80,75,90,85,70} gives 70.
            float min = 100.0f;
            for (float f : qualityWindow) {
                if (f < min) {
                    min = f;
                }
            }
            faceInfo.smoothQuality = min;
            return;
        } else {
            faceInfo.smoothQuality = faceInfo.faceQuality;
            return;
        }
    }

    /**
     * Returns null if any put throws JSONException.
     */
    public static JSONObject deviceInfo() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("version", Build.VERSION.SDK_INT);
            obj.put("release", Build.VERSION.RELEASE);
            obj.put("model", Build.MODEL);
            obj.put("brand", Build.BRAND);
            obj.put("manufacturer", Build.MANUFACTURER);
            obj.put("arch", Build.CPU_ABI);
            obj.put("fingerprint", Build.FINGERPRINT);
            return obj;
        } catch (JSONException e) {
            return null;
        }
    }

    private static void closeQuietly(InputStream input) {
        if (input != null) {
            try {
                input.close();
            } catch (IOException ioe) {
            }
        }
    }

    /**
     * read file bytes
     *
     * @param path file path
     * @return bytes[] content of the file
     */
    public static byte[] readFileBytes(String path) {
        // Reads in 1024-byte chunks until read returns -1. Any IOException, including a missing
        // file, yields null, and the stream is closed in finally either way.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] temp = new byte[1024];
        int size;
        InputStream input = null;
        try {
            input = new FileInputStream(path);
            while ((size = input.read(temp)) != -1) {
                bos.write(temp, 0, size);
            }
            bos.close();
            return bos.toByteArray();
        } catch (IOException ioe) {
            return null;
        } finally {
            closeQuietly(input);
        }
    }

    public static String rectToString(Rect rect) {
        // Writes the fixed prefix followed by left,top,right,bottom. For example, Rect(1,2,3,4)
        // becomes "241 1,2,3,4".
        return "241 " + rect.left + "," + rect.top + "," + rect.right + "," + rect.bottom;
    }

    /**
     * Turns smoothing on and clears the window and index, so later smoothQuality calls take the
     * minimum over fresh data.
     */
    public synchronized void start(boolean isMax) {
        enabled = true;
        for (int index = 0; index < 5; index++) {
            qualityWindow[index] = 0.0f;
        }
        qualityIndex = 0;
    }
}
