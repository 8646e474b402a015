package com.xiaomi.bbs.widget.fresco.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A Fresco image that can be zoomed and moved: pinch to scale (1x to 3x), drag to move a zoomed
 * image, double tap to switch between 1x and 2x. update(width, height) gives the loaded image's
 * size, so that the image fills the view at 1x and stays within its edges.
 */
public class PhotoDraweeView extends SimpleDraweeView {

    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    private final Matrix mMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private int mImageWidth;
    private int mImageHeight;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public PhotoDraweeView(Context context) {
        super(context);
        initGestures(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestures(context);
    }

    private void initGestures(Context context) {
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Clamps the factor so the result lands exactly on the limit. At 2.5x, a pinch
                // factor of 1.5 becomes 3 / 2.5 = 1.2.
                if (scale * factor > MAX_SCALE) {
                    factor = MAX_SCALE / scale;
                } else if (scale * factor < MIN_SCALE) {
                    factor = MIN_SCALE / scale;
                }
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInBounds();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector's distance is the previous point minus the current one, so it is
                // negated to follow the finger.
                mMatrix.postTranslate(-distanceX, -distanceY);
                keepInBounds();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2x it goes to 2x, otherwise back to 1x. From 2.5x a double tap returns to
                // 1x, not 2x.
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                float factor = target / getScale();
                mMatrix.postScale(factor, factor, e.getX(), e.getY());
                keepInBounds();
                return true;
            }
        });
    }

    /** The loaded image's size in pixels; the view shows it whole at 1x. */
    public void update(int imageWidth, int imageHeight) {
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
        // A new image always starts unzoomed and centred.
        mMatrix.reset();
        invalidate();
    }

    /**
     * Only the x scale is read. Every scale here uses the same factor on both axes, and
     * translations leave scale unchanged.
     */
    public float getScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Moves the image back so that no gap shows where it is larger than the view. */
    private void keepInBounds() {
        // Without an image size, the whole view stands in for the image's bounds.
        mRect.set(0, 0, getWidth(), getHeight());
        if (mImageWidth > 0 && mImageHeight > 0) {
            // The hierarchy fits the image in the middle of the view at 1x.
            float fit = Math.min((float) getWidth() / mImageWidth, (float) getHeight() / mImageHeight);
            float w = mImageWidth * fit;
            float h = mImageHeight * fit;
            mRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        }
        mMatrix.mapRect(mRect);
        float dx = 0;
        float dy = 0;
        // On an axis where the image is no larger than the view, it is centred. Otherwise any edge
        // that moved inwards is pulled back to the view's edge.
        if (mRect.width() <= getWidth()) {
            dx = (getWidth() - mRect.width()) / 2 - mRect.left;
        } else if (mRect.left > 0) {
            dx = -mRect.left;
        } else if (mRect.right < getWidth()) {
            dx = getWidth() - mRect.right;
        }
        if (mRect.height() <= getHeight()) {
            dy = (getHeight() - mRect.height()) / 2 - mRect.top;
        } else if (mRect.top > 0) {
            dy = -mRect.top;
        } else if (mRect.bottom < getHeight()) {
            dy = getHeight() - mRect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mScaleDetector.onTouchEvent(event);
        handled |= mGestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // A zoomed image keeps the drag; at 1x a pager may turn the page.
            getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
        }
        // Falls back to the superclass only when neither detector used the event.
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The matrix applies only to drawing, not to layout or touch. Restoring to the count
        // undoes the concat for whatever draws next.
        int count = canvas.save();
        canvas.concat(mMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }
}
