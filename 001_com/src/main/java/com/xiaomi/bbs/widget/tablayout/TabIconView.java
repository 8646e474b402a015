package com.xiaomi.bbs.widget.tablayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A tab icon that fades between its normal and selected bitmaps. transformPage(f) takes how far
 * the icon is from selected: 0 shows only the selected bitmap, 1 only the normal one, and values
 * between blend the two, so the icon follows a pager's scroll. It starts normal.
 */
public class TabIconView extends View {

    private Bitmap mNormal;
    private Bitmap mSelected;
    /**
     * 1 means normal, so a new icon shows its normal bitmap.
     */
    private float mOffset = 1f;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public TabIconView(Context context) {
        super(context);
    }

    public TabIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(Bitmap normal, Bitmap selected) {
        mNormal = normal;
        mSelected = selected;
        requestLayout();
        invalidate();
    }

    public void transformPage(float offset) {
        // Clamped so both alphas stay within 0..255; 1.3 is treated as 1.
        mOffset = Math.max(0f, Math.min(1f, offset));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size comes from the normal bitmap only. A selected bitmap of another size is centred
        // on that size.
        int w = mNormal == null ? 0 : mNormal.getWidth();
        int h = mNormal == null ? 0 : mNormal.getHeight();
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The two alphas add up to about 255: at 0.25, normal is drawn at 63 and selected at 191.
        draw(canvas, mNormal, mOffset);
        draw(canvas, mSelected, 1f - mOffset);
    }

    private void draw(Canvas canvas, Bitmap bitmap, float alpha) {
        // A recycled bitmap cannot be drawn, and drawing at zero alpha would show nothing, so both
        // are skipped.
        if (bitmap == null || bitmap.isRecycled() || alpha <= 0f) {
            return;
        }
        mPaint.setAlpha((int) (255 * alpha));
        // Centred in the whole view; padding only enlarges the measured size.
        canvas.drawBitmap(bitmap, (getWidth() - bitmap.getWidth()) / 2f,
                (getHeight() - bitmap.getHeight()) / 2f, mPaint);
    }
}
