/*
 * Stand-in for the liveness SDK's (Megvii) face detector. Face detection needs the SDK's native
 * engine and a camera, which can't be had here: frames are reported with no face found.
 */
package com.megvii.livenessdetection;

import android.content.Context;

import com.megvii.livenessdetection.bean.FaceIDDataStruct;

public class Detector {
    public enum DetectionType {
        NONE, BLINK, MOUTH, POS_YAW, POS_PITCH, DONE
    }

    public enum DetectionFailedType {
        TIMEOUT
    }

    public interface DetectionListener {
        DetectionType onDetectionSuccess(DetectionFrame frame);

        void onDetectionFailed(DetectionFailedType failedType);

        void onFrameDetected(long timeLeft, DetectionFrame frame);
    }

    private final DetectionConfig config;
    private DetectionListener listener;
    private DetectionType type = DetectionType.NONE;

    public Detector(Context context, DetectionConfig config) {
        this.config = config;
    }

    public boolean init(Context context, byte[] model, String extra) {
        // Any non-null model counts as loaded here, and the model bytes are never read.
        return model != null;
    }

    public void setDetectionListener(DetectionListener listener) {
        this.listener = listener;
    }

    public void changeDetectionType(DetectionType type) {
        this.type = type;
    }

    public void reset() {
        type = DetectionType.NONE;
    }

    public boolean doDetection(byte[] data, int width, int height, int rotation) {
        if (listener != null) {
            // Time left stays at the full timeout on every frame, so this stub never times out.
            listener.onFrameDetected(config.detectionTimeout, new DetectionFrame(null));
        }
        return false;
    }

    public FaceIDDataStruct getFaceIDDataStruct(int size) {
        return null;
    }

    public void release() {
        listener = null;
    }
}
