package com.xiaomi.bbs.activity.forum;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Linear layout manager that, once a smooth scroll has been requested, moves a drag by only
 * SCROLL_FACTOR of its distance while reporting the whole distance as consumed.
 */
public class ForumLayoutManager extends LinearLayoutManager
{
    private final static float SCROLL_FACTOR = 0.5f;

    private RecyclerView mFrozenScrollView;
    public ForumLayoutManager(Context context)
    {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(final RecyclerView recyclerView, RecyclerView.State state, final int position)
    {
        // Kept after the scroll ends; from here on drags are damped.
        mFrozenScrollView                    = recyclerView;

        LinearSmoothScroller mSmoothScroller = new LinearSmoothScroller(recyclerView.getContext())
        {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition)
            {
                // Towards the target position, as the layout manager lays its items out.
                return ForumLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics)
            {
                // 1000 ms spread over 5 dp gives 200 ms per dp; at 3 pixels per dp that is about
                // 66.7 ms per pixel.
                return 1000f / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, displayMetrics);
            }
        };
        mSmoothScroller.setTargetPosition(position);
        startSmoothScroll(mSmoothScroller);
    }


    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        // Until smoothScrollToPosition has run, scrolling behaves like a plain
        // LinearLayoutManager.
        if(mFrozenScrollView == null)
        {
            return super.scrollVerticallyBy(dy, recycler, state);
        }
        else
        {
            // the damped distance while dragging is scrolled but the original distance is returned
            int scaledDy = mFrozenScrollView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING
                    ? (int) (dy > 0 ? Math.max(dy * SCROLL_FACTOR, 1f) : Math.min(dy * SCROLL_FACTOR, -1f))
                    : dy;
            int scrolled = super.scrollVerticallyBy(scaledDy, recycler, state);
            // Outside dragging, the distance that the base class scrolled is returned.
            if(mFrozenScrollView.getScrollState() != RecyclerView.SCROLL_STATE_DRAGGING)
            {
                dy = scrolled;
            }
            return dy;
        }
    }
}
