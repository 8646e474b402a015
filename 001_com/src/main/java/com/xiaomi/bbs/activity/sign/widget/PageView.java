/*
 * A custom view that draws the digit 9 in large anti-aliased text, starting at the view's centre.
 */
package com.xiaomi.bbs.activity.sign.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class PageView extends View {
    private Paint paint;
    public PageView(Context context) {
        this(context, null);
    }

    public PageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint();
    }

    /**
     * The Paint is built once per instance, so onDraw allocates no Paint; the text size of 120 is
     * in pixels and the colour comes from a fixed hex string.
     */
    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setTextSize(120);
        paint.setColor(Color.parseColor("#ff3329"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // drawText puts the text's left edge and baseline at the centre point, so the glyph sits
        // above and to the right of centre, for example from (200, 150) in a 400 by 300 view.
        canvas.drawText("9" , w/2,h/2, paint);

        canvas.clipRect(new Rect(0, 0, w, h/2));

        canvas.rotate(45);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
