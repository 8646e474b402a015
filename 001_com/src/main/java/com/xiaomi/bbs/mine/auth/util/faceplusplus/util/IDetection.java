/*
 * Picks the liveness actions the user must perform and gives each its on-screen prompt.
 * detectionTypeInit shuffles the four supported actions and keeps the first NUM in
 * mDetectionSteps, replacing any earlier pick.
 */
package com.xiaomi.bbs.mine.auth.util.faceplusplus.util;

import com.megvii.livenessdetection.Detector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The actions the user is asked for: NUM of them, drawn in random order for each check.
 */
public class IDetection {
    public final int NUM = 3;
    public ArrayList<Detector.DetectionType> mDetectionSteps = new ArrayList<>();

    public void detectionTypeInit() {
        List<Detector.DetectionType> all = new ArrayList<>();
        all.add(Detector.DetectionType.BLINK);
        all.add(Detector.DetectionType.MOUTH);
        all.add(Detector.DetectionType.POS_YAW);
        all.add(Detector.DetectionType.POS_PITCH);
        Collections.shuffle(all);
        mDetectionSteps.clear();
        // With NUM at 3 of 4, each check leaves out one action at random and never repeats an
        // action.
        mDetectionSteps.addAll(all.subList(0, NUM));
    }

    public String getDetectionGuide(Detector.DetectionType type) {
        switch (type) {
            case BLINK:
                return "请眨眼";
            case MOUTH:
                return "请张嘴";
            case POS_YAW:
                return "请左右摇头";
            case POS_PITCH:
                return "请上下点头";
            default:
                // Any other type gets an empty prompt.
                return "";
        }
    }
}
