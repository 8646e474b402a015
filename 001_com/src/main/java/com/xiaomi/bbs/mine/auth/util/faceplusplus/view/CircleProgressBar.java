/*
 * Draws a square progress ring: a black full circle as the track, overlaid by a cyan arc that
 * starts at the top and sweeps progress/max of a full turn clockwise. onMeasure picks the side and
 * rescales the stroke width and radius fields to it, and onDraw lays out both shapes from those
 * fields. setProgress asks for a redraw, while setMax only stores the value until the next draw.
 */
package com.xiaomi.bbs.mine.auth.util.faceplusplus.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.xiaomi.bbs.R;

public class CircleProgressBar extends View{

    /**
     * Starts at 100 of 100, so the ring is full until setProgress is called.
     */
    private int progress = 100;
    private int max = 100;
    private int strokeWidth = 20;
    private int radius = 75;

    SweepGradient gradient = null;

    private Paint paint = new Paint();
    private RectF arcRect = new RectF();
    private final TextPaint textPaint = new TextPaint();

    private Bitmap bitmap;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.circle);
        gradient = new SweepGradient(getWidth()/2,getHeight()/2,new int[]{0xFFFE9A8E,0xFF3FD1E4,0xFFDC968E},null);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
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
        // The smaller of the two offered sizes becomes the side of a square.
        int result = org_width<=org_height?org_width:org_height;
        /**
         * 重新设置大小
         */
        int total = strokeWidth + radius;
        // Scales strokeWidth and radius so that stroke + radius fills half the square side.
        // Example: with 20 and 75 and a side of 190, 95*20/95 = 20 and 95*75/95 = 75. These fields
        // are overwritten unless both would become 0, so a later measure rescales from the
        // already-scaled values.
        int scaledStroke = result / 2 * strokeWidth /total;
        int scaledRadius = result / 2 * radius /total;
        if (scaledStroke + scaledRadius > 0) {
            strokeWidth = scaledStroke;
            radius = scaledRadius;
        }
        
        setMeasuredDimension(result,result);
    }

    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);//设置抗锯齿
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);//抗锯齿
        paint.setColor(0xFF000000);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        // The centre sits at stroke + radius on both axes. With 20 and 75 that is 95, the middle
        // of the 190-wide square.
        canvas.drawCircle(strokeWidth + radius,strokeWidth + radius,radius,paint);
        paint.setColor(0xFF3FD1E4);
        // Bounding box of the same circle: with stroke 20 and radius 75 it runs from (20,20) to
        // (170,170), centred on 95 like drawCircle.
        arcRect.set(strokeWidth,
                strokeWidth,
                strokeWidth + radius * 2,
                strokeWidth + radius * 2
                );
        // -90 degrees is the top of the circle. The float cast keeps the division fractional: 25
        // of 100 gives a 90-degree sweep.
        canvas.drawArc(arcRect,-90,(float)progress/max * 360,false,paint);
        // Clears the paint so each draw starts from defaults. Every property used is set again at
        // the top of onDraw.
        paint.reset();
    }
}
