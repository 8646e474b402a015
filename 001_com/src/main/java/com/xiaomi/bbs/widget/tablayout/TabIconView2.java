package com.xiaomi.bbs.widget.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A title-bar button icon that fades between two drawables, e.g. a white icon over a picture and
 * a dark one over the opaque bar. transformPage(f) takes how far it is from the second drawable:
 * 1 shows only the first, 0 only the second. The given margin is kept on both sides of the icon.
 */
public class TabIconView2 extends View {

    private Drawable mNormal;
    private Drawable mSelected;
    private int mMargin;
    private float mOffset = 1f;

    public TabIconView2(Context context) {
        super(context);
    }

    public TabIconView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabIconView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(int normalRes, int selectedRes) {
        init(normalRes, selectedRes, 0);
    }

    public void init(int normalRes, int selectedRes, int margin) {
        // mutate() gives each drawable its own state, so setAlpha below does not change other
        // users of the same resource.
        mNormal = getResources().getDrawable(normalRes).mutate();
        mSelected = getResources().getDrawable(selectedRes).mutate();
        mMargin = margin;
        requestLayout();
        invalidate();
    }

    public void transformPage(float offset) {
        mOffset = Math.max(0f, Math.min(1f, offset));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Drawables with no intrinsic size report -1, which is counted here as 0.
        int w = mNormal == null ? 0 : Math.max(mNormal.getIntrinsicWidth(), 0);
        int h = mNormal == null ? 0 : Math.max(mNormal.getIntrinsicHeight(), 0);
        // The margin is added on both sides of the width only; the height gets none.
        setMeasuredDimension(resolveSize(w + 2 * mMargin + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        draw(canvas, mNormal, mOffset);
        draw(canvas, mSelected, 1f - mOffset);
    }

    private void draw(Canvas canvas, Drawable drawable, float alpha) {
        if (drawable == null || alpha <= 0f) {
            return;
        }
        // A drawable with no intrinsic size fills the width less both margins and the full height:
        // in a 100 px wide view with margin 10, it is 80 px wide.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth() - 2 * mMargin;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
        // Centred with integer division, so an odd leftover pixel goes to the right or bottom.
        int left = (getWidth() - w) / 2;
        int top = (getHeight() - h) / 2;
        drawable.setBounds(left, top, left + w, top + h);
        // At offset 0.5, both drawables are drawn at 127.
        drawable.setAlpha((int) (255 * alpha));
        drawable.draw(canvas);
    }
}
