/* Stand-in for the liveness SDK's (Megvii) face description of one camera frame. */
package com.megvii.livenessdetection.bean;

import android.graphics.RectF;


public class FaceInfo {
    public float faceQuality;
    public float smoothQuality;
    public RectF position = new RectF();
    public RectF faceSize = new RectF();

    @Override
    public String toString() {
        return "{\"quality\":" + faceQuality + ",\"smooth_quality\":" + smoothQuality + "}";
    }
}
