/*
 * Checks two parts of LivenessUtils. digestHex turns bytes into upper-case SHA-1 hex, matched
 * against the standard digest of "abc". After start, smoothQuality sets each face's smoothed
 * quality to the lowest quality among the last five frames.
 */
package com.megvii.livenessdeteciton.obf;

import static org.junit.Assert.assertEquals;

import com.megvii.livenessdetection.bean.FaceInfo;

import org.junit.Test;

public class LivenessUtilsTest {
    @Test
    public void hashIsUpperCaseShaHex() {
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", LivenessUtils.digestHex("abc".getBytes()));
    }

    private static FaceInfo face(float quality) {
        FaceInfo info = new FaceInfo();
        info.faceQuality = quality;
        return info;
    }

    @Test
    public void qualityIsTheWorstOfTheLastFiveFrames() {
        LivenessUtils utils = new LivenessUtils();
        FaceInfo before = face(70);
        // Before start there is no smoothing: the face keeps its own quality of 70.
        utils.smoothQuality(before);
        assertEquals(70f, before.smoothQuality, 0);

        utils.start(false);
        float last = 0;
        for (float q : new float[] {80, 90, 60, 85, 95, 88}) {
            FaceInfo f = face(q);
            utils.smoothQuality(f);
            last = f.smoothQuality;
        }
        // window now holds 90 60 85 95 88
        assertEquals(60f, last, 0);
        // The null frame takes a place in the window, so even a 99 frame right after it reads the
        // minimum of 0.
        utils.smoothQuality(null);
        FaceInfo f = face(99);
        utils.smoothQuality(f);
        // a frame without a face counts as 0
        assertEquals(0f, f.smoothQuality, 0);
    }
}
