/*
 * Reports touch-driven horizontal scrolling to one ScrollListener, telling it once when a drag
 * starts. ACTION_MOVE is the only action that can cause a callback. ACTION_UP resets the state to
 * idle without notifying, and scrolling by fling or from code is not reported.
 */
package com.xiaomi.bbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class ScrollListenerHorizontalScrollView extends HorizontalScrollView {

    public enum ScrollType {
        TYPE_IDLE,
        TYPE_SCROLL
    }

    public interface ScrollListener {
        public void onScroll(ScrollType scrollType);
    }

    private ScrollListener mScrollListener;
    private ScrollType mScrollType;
    private ScrollType mPreviousScrollType = ScrollType.TYPE_IDLE;

    public ScrollListenerHorizontalScrollView(Context context) {
        super(context);
    }

    public ScrollListenerHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollListenerHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            mScrollType = ScrollType.TYPE_SCROLL;
            // Because mPreviousScrollType is checked, only the first move of a gesture calls
            // onScroll; later moves find TYPE_SCROLL already recorded. setOnScrollListener must be
            // called before the first drag reaches this point.
            if (mScrollType != mPreviousScrollType) {
                mScrollListener.onScroll(mScrollType);
            }
            mPreviousScrollType = ScrollType.TYPE_SCROLL;
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Resetting both fields when the finger lifts lets the next gesture's first move
            // notify again.
            mScrollType = ScrollType.TYPE_IDLE;
            mPreviousScrollType = ScrollType.TYPE_IDLE;
        }
        return super.onTouchEvent(ev);
    }

    public void setOnScrollListener(ScrollListener scrollListener) {
        this.mScrollListener = scrollListener;
    }
}
