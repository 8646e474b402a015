package com.xiaomi.bbs.activity.forum.row;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that holds only a gesture detector and passes each event to it.
 */
final class ForumReplyDetectorTouchListener implements View.OnTouchListener {

    private final GestureDetector detector;

    private ForumReplyDetectorTouchListener(GestureDetector detector){
        this.detector = detector;
    }

    public static View.OnTouchListener create(GestureDetector detector){
        return new ForumReplyDetectorTouchListener(detector);
    }
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The returned boolean tells the view whether the event was consumed.
        return this.detector.onTouchEvent(event);
    }
}
