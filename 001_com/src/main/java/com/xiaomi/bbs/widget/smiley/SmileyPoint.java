/*
 * Draws one dot per smiley page, centred in the view. The dot of the current page is dark grey and
 * the others are light grey. setPageNum stores the count and the index, then asks for a redraw.
 */
package com.xiaomi.bbs.widget.smiley;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The dots under the smiley pages of one tab: one per page, the current one dark.
 */
public class SmileyPoint extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mPageNum;
    private int mPageIndex;

    public SmileyPoint(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageNum(int pageNum, int pageIndex) {
        mPageNum = pageNum;
        mPageIndex = pageIndex;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPageNum <= 1) {
            return;
        }
        // The radius is 3 dp and the dots are 4 radii apart, centre to centre. For example, at
        // density 2 with 5 pages the radius is 6 and the gap is 24, so the first and last centres
        // sit 96 px apart around the middle.
        float radius = 3 * getResources().getDisplayMetrics().density;
        float gap = 4 * radius;
        float left = (getWidth() - gap * (mPageNum - 1)) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < mPageNum; i++) {
            mPaint.setColor(i == mPageIndex ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(left + i * gap, cy, radius, mPaint);
        }
    }
}
