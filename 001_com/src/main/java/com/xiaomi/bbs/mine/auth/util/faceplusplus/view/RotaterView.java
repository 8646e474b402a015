/*
 * Draws one arc in a settable colour inside a square view, starting at the top and sweeping
 * progress/max of a full turn clockwise. onMeasure fixes the side, the stroke width and the arc
 * bounds, and onDraw reads them. setProgress redraws at once, while setColour applies on the next
 * draw.
 */
package com.xiaomi.bbs.mine.auth.util.faceplusplus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RotaterView extends View{

    private int strokeWidth = -1;
    private int max = 100;
    /**
     * Starts at 10 of 100, so a 36-degree arc shows before any update.
     */
    private int progress = 10;
    private int colour = Color.RED;
    private Paint paint = new Paint();
    private RectF arcRect = new RectF();

    public RotaterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        this.invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int org_width = MeasureSpec.getSize(widthMeasureSpec);
        int org_height = MeasureSpec.getSize(heightMeasureSpec);
        int result = org_width<=org_height?org_width:org_height;
        setMeasuredDimension(result,result);
        // The stroke is a sixtieth of the side: a side of 300 gives 300/2/30 = 5. A side under 60
        // gives 0, which Paint draws as a hairline.
        strokeWidth = result / 2 / 30;
        // The arc is inset by the stroke width. With side 300 and stroke 5 the bounds are (5,5) to
        // (295,295).
        arcRect.set(strokeWidth, strokeWidth, result - strokeWidth, result - strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(colour);
        paint.setStyle(Paint.Style.STROKE);
        // -90 is the top. The float cast avoids integer division, so 10 of 100 gives 36 degrees.
        canvas.drawArc(arcRect,-90,(float)progress/max * 360,false,paint);
        paint.reset();
    }

    public void setColour(int colour) {
        this.colour = colour;
    }
}
