/* Stand-in for the liveness SDK's (Megvii) detected camera frame. */
package com.megvii.livenessdetection;

import android.graphics.Rect;

import com.megvii.livenessdetection.bean.FaceInfo;

public class DetectionFrame {
    private final FaceInfo faceInfo;

    public DetectionFrame(FaceInfo faceInfo) {
        this.faceInfo = faceInfo;
    }

    public FaceInfo getFaceInfo() {
        return faceInfo;
    }

    public byte[] getCroppedFaceImageData(Rect rect) {
        return null;
    }
}
