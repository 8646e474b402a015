/*
 * Turns pages by posting one runnable to the view's own message queue, and the runnable reposts
 * itself after each turn while mAutoScroll holds. Start and stop set that flag and drop any
 * pending post, so at most one post waits at a time. dispatchTouchEvent chooses between pausing
 * and stopping on a touch. Detaching drops the post but keeps the flag, so attaching again picks
 * the turning back up.
 */
package com.xiaomi.bbs.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager that turns to the next page by itself every interval. With stopScrollWhenTouch the
 * turning pauses while a finger is down and goes on when it lifts; with stopScrollWhenTouched a
 * touch stops it for good.
 */
public class AutoScrollViewPager extends ViewPager {

    public static final int DEFAULT_INTERVAL = 3000;

    private int mInterval = DEFAULT_INTERVAL;
    private boolean mAutoScroll;
    private boolean mStopScrollWhenTouch = true;
    private boolean mStopScrollWhenTouched;
    private boolean mPausedByTouch;

    private final Runnable mScrollOnce = new Runnable() {
        @Override
        public void run() {
            // stopAutoScroll clears the flag, so a run that was already dequeued ends here without
            // reposting.
            if (!mAutoScroll) {
                return;
            }
            PagerAdapter adapter = getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 1) {
                // Wraps from the last page to the first: with 3 pages, item 2 goes to (2 + 1) % 3
                // = 0. With one page or no adapter nothing turns, but the loop still reposts.
                setCurrentItem((getCurrentItem() + 1) % count, true);
            }
            postDelayed(this, mInterval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        startAutoScroll(mInterval);
    }

    /** Starts turning pages; the first turn comes after the given delay in milliseconds. */
    public void startAutoScroll(int delayMillis) {
        mAutoScroll = true;
        // Dropping the pending post first keeps a repeated start from queuing a second runnable,
        // which would double the rate of turning.
        removeCallbacks(mScrollOnce);
        postDelayed(mScrollOnce, delayMillis);
    }

    public void stopAutoScroll() {
        mAutoScroll = false;
        removeCallbacks(mScrollOnce);
    }

    public void setInterval(int interval) {
        mInterval = interval;
    }

    public void setStopScrollWhenTouch(boolean stop) {
        mStopScrollWhenTouch = stop;
    }

    public void setStopScrollWhenTouched(boolean stop) {
        mStopScrollWhenTouched = stop;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && mAutoScroll) {
            if (mStopScrollWhenTouched) {
                stopAutoScroll();
            } else if (mStopScrollWhenTouch) {
                // Marks that this touch paused the turning, so that only such a touch restarts it
                // when the finger lifts.
                mPausedByTouch = true;
                stopAutoScroll();
            }
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && mPausedByTouch) {
            mPausedByTouch = false;
            // Resumes with a full interval before the next turn.
            startAutoScroll();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mScrollOnce);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoScroll) {
            startAutoScroll();
        }
    }
}
