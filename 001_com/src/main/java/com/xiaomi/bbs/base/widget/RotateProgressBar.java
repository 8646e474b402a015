/*
 * Progress bar whose drawing is rotated about its center by an angle that setRotate sets; each set
 * triggers a redraw.
 */
package com.xiaomi.bbs.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class RotateProgressBar extends ProgressBar {

    private float rotation = 0;

    public RotateProgressBar(Context context) {
        super(context, null);
    }

    public RotateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // save and restore keep the rotation to this draw only.
        canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
        canvas.restore();
    }

    /**
     * Angle in degrees; the pull header passes the raw pull offset in px.
     */
    public void setRotate(float rotation) {
        this.rotation = rotation;
        invalidate();
    }
}
