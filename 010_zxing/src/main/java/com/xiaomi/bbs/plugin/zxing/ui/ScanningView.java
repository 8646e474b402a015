package com.xiaomi.bbs.plugin.zxing.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The overlay above the camera preview: a square frame in the middle, where the code is to be
 * held, with the rest of the preview dimmed. Tells its listener where the frame lies after each
 * layout.
 */
public class ScanningView extends View {

    public interface FramingRectLayoutDefinedListener {
        void onFramingRectLayoutDefined(Rect rect);
    }

    private static final int MASK_COLOR = 0x99000000;

    private final Paint paint = new Paint();
    private final Rect framingRect = new Rect();
    private FramingRectLayoutDefinedListener listener;

    public ScanningView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFramingRectLayoutDefinedListener(FramingRectLayoutDefinedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        // The frame is a square of three fifths of the shorter side, centred. For a 1080x1920
        // view, side is 648, frameLeft is 216 and frameTop is 636.
        int side = Math.min(width, height) * 3 / 5;
        int frameLeft = (width - side) / 2;
        int frameTop = (height - side) / 2;
        framingRect.set(frameLeft, frameTop, frameLeft + side, frameTop + side);
        if (listener != null) {
            // The listener gets a copy, so it cannot change framingRect.
            listener.onFramingRectLayoutDefined(new Rect(framingRect));
        }
    }

    /** Draws the overlay again, for a new scan. */
    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Before the first layout framingRect is all zeros, so only the last band is drawn and it
        // dims the whole view.
        Rect frame = framingRect;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        // Four bands dim the areas above, left of, right of and below the frame. The frame's
        // inside is left clear; 0x99 alpha dims to about 60 %.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);
        paint.setStyle(Paint.Style.STROKE);
        // The 4 px stroke is centred on the frame's edge, so half of it falls inside the frame.
        paint.setStrokeWidth(4);
        paint.setColor(Color.GREEN);
        canvas.drawRect(frame, paint);
    }
}
