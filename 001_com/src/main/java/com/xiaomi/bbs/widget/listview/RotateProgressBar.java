package com.xiaomi.bbs.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinner of the pull-down header and the loading footer. While indeterminate it spins by
 * itself; otherwise setRotate turns it by the distance pulled, one degree a pixel, so it follows
 * the finger.
 */
public class RotateProgressBar extends ProgressBar {

    public RotateProgressBar(Context context) {
        super(context);
    }

    public RotateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRotate(float pulled) {
        if (!isIndeterminate()) {
            // One degree per pixel pulled, kept within one turn: 370 px pulled gives 10 degrees.
            setRotation(pulled % 360);
        }
    }

    @Override
    public synchronized void setIndeterminate(boolean indeterminate) {
        super.setIndeterminate(indeterminate);
        if (indeterminate) {
            // Spinning starts upright, clearing any turn left over from pulling.
            setRotation(0);
        }
    }
}
