/*
 * Draws the page dots and keeps them in step with a ViewPager that it listens to. setViewPager
 * registers the indicator as the pager's page-change listener. The scroll callbacks store the
 * position and offset, redraw, and pass each event on to the listener given by
 * setOnPageChangeListener. onDraw reads only the stored page, offset, dot count, radius and
 * paints, so each setter just stores its value and invalidates.
 */
package com.xiaomi.bbs.widget.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a pager, one per real page: a looping pager may hold many more pages than
 * it shows, so the page is taken modulo the real count. Unselected dots are filled with the page
 * colour and ringed with the stroke; the current one is filled with the fill colour, at the
 * current page if snapping, else sliding with the scroll. The row is centred, put at the right,
 * or at the left.
 */
public class BbsCirclePageIndicator extends View implements PageIndicator {

    /**
     * Paint for the body of each unselected dot; a colour with alpha 0 skips those fills.
     */
    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Ring drawn over each unselected dot; a stroke width of 0 skips the rings.
     */
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius = 3;
    private boolean mSnap;
    private boolean mCentered = true;
    private boolean mRighted;
    /**
     * Number of dots when above 0; otherwise count() falls back to the adapter's page count.
     */
    private int mRealCount;
    /**
     * Raw pager position, which may be far beyond the dot count on a looping pager; onDraw reduces
     * it modulo count().
     */
    private int mCurrentPage;
    /**
     * Fraction of the way, 0 to 1, that the pager has scrolled from mCurrentPage towards the next
     * page; onDraw ignores it when snapping.
     */
    private float mPageOffset;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;

    public BbsCirclePageIndicator(Context context) {
        this(context, null);
    }

    public BbsCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaintPage.setStyle(Paint.Style.FILL);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintFill.setStyle(Paint.Style.FILL);
    }

    public void setRealCount(int realCount) {
        mRealCount = realCount;
        invalidate();
    }

    public void setSnap(boolean snap) {
        mSnap = snap;
        invalidate();
    }

    public void setCentered(boolean centered) {
        mCentered = centered;
        invalidate();
    }

    public void setRighted(boolean righted) {
        mRighted = righted;
        invalidate();
    }

    public void setRadius(float radius) {
        mRadius = radius;
        invalidate();
    }

    public void setPageColor(int color) {
        mPaintPage.setColor(color);
        invalidate();
    }

    public void setFillColor(int color) {
        mPaintFill.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        mPaintStroke.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(float width) {
        mPaintStroke.setStrokeWidth(width);
        invalidate();
    }

    /**
     * Gives 0 with no pager or adapter, which makes onDraw draw nothing.
     */
    private int count() {
        if (mRealCount > 0) {
            return mRealCount;
        }
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // One dot's diameter plus the stroke, the vertical padding and one spare pixel: radius 3
        // with stroke 1 and no padding asks for 8 px.
        int height = (int) (2 * mRadius + mPaintStroke.getStrokeWidth() + getPaddingTop() + getPaddingBottom() + 1);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = count();
        if (count == 0) {
            return;
        }
        // Dot centres are 3 radii apart, leaving one radius of gap between dots; with radius 3 and
        // 4 dots the row is 9 * 3 + 6 = 33 px wide.
        float spacing = mRadius * 3;
        float rowWidth = spacing * (count - 1) + 2 * mRadius;
        float left;
        if (mCentered) {
            // Centring uses the whole width and ignores padding: a 100 px view puts that 33 px row
            // at 33.5, so the first centre is at 36.5.
            left = (getWidth() - rowWidth) / 2f;
        } else if (mRighted) {
            left = getWidth() - getPaddingRight() - rowWidth;
        } else {
            left = getPaddingLeft();
        }
        float cx0 = left + mRadius;
        // The stroke's outer half lies above the dot's edge, so the centre is moved down by it to
        // keep the ring inside the measured height.
        float cy = getPaddingTop() + mRadius + mPaintStroke.getStrokeWidth() / 2;
        for (int i = 0; i < count; i++) {
            float cx = cx0 + i * spacing;
            if (mPaintPage.getAlpha() > 0) {
                canvas.drawCircle(cx, cy, mRadius, mPaintPage);
            }
            if (mPaintStroke.getStrokeWidth() > 0) {
                // Half the stroke is drawn outside the path, so shrinking the radius by it keeps
                // the ring's outer edge on the dot's edge.
                canvas.drawCircle(cx, cy, mRadius - mPaintStroke.getStrokeWidth() / 2, mPaintStroke);
            }
        }
        // The selected dot is drawn last so that it covers the unselected dot beneath it.
        int current = mCurrentPage % count;
        // The fill slides between dot centres: page 1 at offset 0.5 with spacing 9 puts it 13.5 px
        // past the first centre.
        float offset = mSnap ? 0 : mPageOffset;
        canvas.drawCircle(cx0 + (current + offset) * spacing, cy, mRadius, mPaintFill);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Passing the same pager again returns early, so the listener is not added twice.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        // Starts from the pager's current item so the right dot shows before any scroll callback
        // arrives.
        mCurrentPage = mViewPager.getCurrentItem();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Needs a pager set first, since the item is passed straight to it.
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        // On the last real dot the offset is held at 0: with 4 real pages, position 7 gives 7 % 4
        // = 3, so the fill stays on the last dot rather than sliding past the row towards the
        // next, wrapped page.
        mPageOffset = count() > 0 && position % count() == count() - 1 ? 0 : positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // When not snapping, onPageScrolled already moves the dot, so only snapping needs the
        // selection here.
        if (mSnap) {
            mCurrentPage = position;
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
