/*
 * A ListView that stretches its first item when the user drags down at the top of the list, and
 * its last item when the user drags up at the end, then animates each back to its starting height.
 * It installs its own internal scroll listener to record the first visible position, the visible
 * count, the total count and the scroll state, and forwards those callbacks to any listener passed
 * to setOnScrollListener. onTouchEvent uses that recorded state to choose which StretchController,
 * if any, receives the event. A controller resizes its view by rewriting the layout height. Losing
 * focus or detaching from the window animates both controllers back.
 */
package com.xiaomi.bbs.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.LogUtil;

public class CustomListView extends ListView {

    private String logTag = CustomListView.class.getSimpleName();

    /**
     * These hold the last values reported by the internal scroll listener; onTouchEvent reads them
     * to decide whether the list is at its top or at its end.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;
    /**
     * The caller's listener gets every scroll callback, and only after the fields above have been
     * updated.
     */
    private OnScrollListener scrollListener;
    private int scrollState;

    public CustomListView(Context context) {
        super(context);
        initScrollListener(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollListener(context);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScrollListener(context);
    }

    /**
     * Registers through super because this class's setOnScrollListener only stores the caller's
     * listener; calling the override here would attach nothing to the list.
     */
    private void initScrollListener(Context context) {
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                CustomListView.this.scrollState = scrollState;
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            /**
             * 接受listView的数据变化
             *
             * @param firstVisibleItem  第一个item
             * @param visibleItemCount  可见子view个数
             * @param totalItemCount    总数据个数
             */
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                CustomListView.this.firstVisibleItem = firstVisibleItem;
                CustomListView.this.visibleItemCount = visibleItemCount;
                CustomListView.this.totalItemCount = totalItemCount;
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    /**
     * Both are created lazily in onTouchEvent; each wraps one child view and records that view's
     * height at creation as the height to return to.
     */
    private StretchController topController;
    private StretchController bottomController;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The top controller follows the view currently showing position 0; the bottom controller
        // follows the last child once the list end is on screen.
        if (getAdapter() != null) {
            View topView = getChildAt(0);

            // A new top controller is made only while position 0 is showing and the first child is
            // a different view from the one already wrapped, since recycling can put position 0 in
            // another child.
            if (topView != null && firstVisibleItem == 0
                    && (topController == null || topController.getView() != topView)) {
                topController = new StretchController(topView, true);
                topController.setMaxScale(0.8f);
            }

            // The bottom controller is replaced only if none exists, or if its view is still a
            // child here, is no longer the last child and is back at its original height, so a
            // view mid-stretch is never swapped out.
            if (bottomController == null || (bottomController.getView().getParent() == this
                    && bottomController.getView() != getChildAt(getChildCount() - 1) && !bottomController.isScaled())) {
                LogUtil.d(logTag, "mFirstVisibleItem + mVisibleItemCount >= mTotalItemCount\t"+(firstVisibleItem + visibleItemCount >= totalItemCount));
                // Example: first 7, visible 4, total 11 gives 7 + 4 >= 11, so the last item is on
                // screen.
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {

                    View lastView = getChildAt(getChildCount() - 1);
                    LogUtil.d(logTag, "lastView\t" + (lastView != null));
                    if (lastView != null) {
                        bottomController = new StretchController(lastView, false);
                        bottomController.setMaxScale(2f);
                    }
                }
            }
        }

        if (topController != null && firstVisibleItem == 0) {

            if (bottomController != null && bottomController.isScaled()) {
                // result unused; isScaled() only logs the bottom state here
            }
            // Top stretch applies only while the first child sits flush with the list top during a
            // finger drag; when handleTouch returns true for a downward move, the list's own
            // scrolling is skipped.
            if (topController.getView().getTop() == 0 && scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                boolean topResult = topController.handleTouch(event);
                LogUtil.d(logTag, "top\t" + topResult);
                return topResult || super.onTouchEvent(event);
            }
        }

        if (bottomController != null) {
            // While the top view is stretched, the bottom controller gets no events, so both ends
            // never stretch at the same time.
            boolean disableBottom = topController != null && topController.isScaled();
            // Bottom stretch continues while already resized, or starts once the last item's view
            // is the last child and its bottom is inside the list.
            View bottomView = bottomController.getView();
            boolean isListEnd = bottomView.getParent() != this || (firstVisibleItem + visibleItemCount >= totalItemCount
                    && bottomView == getChildAt(getChildCount() - 1));
            if ((bottomController.isScaled() || (isListEnd && bottomView.getBottom() <= getHeight()))
                    && !disableBottom) {
                // A bottom controller's handleTouch always returns false, so the list still
                // processes the event after resizing the last view.
                return bottomController.handleTouch(event) || super.onTouchEvent(event);
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        // Does not call super, so the internal listener from initScrollListener stays installed
        // and forwards to this one.
        this.scrollListener = onScrollListener;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (!gainFocus) {
            resetScalers();
        }
    }

    private void resetScalers() {
        if (null != topController) {
            topController.animateReset();
        }
        if (null != bottomController) {
            bottomController.animateReset();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        resetScalers();
        // Clearing the caller's listener stops forwarding scroll callbacks after detach.
        scrollListener = null;
    }

    class StretchController {
        private View view;
        private float startY;
        private float scale;
        /**
         * Every height this controller sets is a multiple of this value, and isScaled compares
         * against it.
         */
        private final int initialHeight;
        private float maxScale = 1;
        private boolean fromTop;

        StretchController(View view, boolean fromTop) {
            this.view = view;
            this.initialHeight = view.getHeight();
            this.fromTop = fromTop;
        }

        public View getView() {
            return view;
        }

        public float getScale() {
            return scale;
        }

        public void setMaxScale(float maxScale) {
            this.maxScale = maxScale;
        }

        /**
         * Compares the live height with the height at construction, so this is also true while the
         * reset animation is still running.
         */
        public boolean isScaled() {
            boolean result = view.getHeight() != initialHeight;
            LogUtil.d(logTag, "isScale\t" + result);
            return result;
        }

        public boolean handleTouch(MotionEvent event) {

            boolean result = false;

            float touchY = event.getY();
            // A startY of 0 means no start point is recorded, so a controller created mid-gesture
            // takes the first event it receives as the start.
            if (startY == 0) {
                startY = touchY;
            }

            float diff;
            // diff is positive for a downward drag on the top controller and for an upward drag on
            // the bottom one.
            if (fromTop) {
                diff = touchY - startY;
            } else {
                diff = startY - touchY;
            }

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    startY = touchY;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (diff > 0) {
                        // Only the top controller claims the event; the bottom one returns false.
                        result = fromTop;

                        // Example: with maxScale 0.8, a 480 px drag and Device.DISPLAY_HEIGHT
                        // 1920, scale is 1 + 0.25 * 0.8 = 1.2, so a 300 px view becomes 360 px.
                        scale = 1f + (diff / Device.DISPLAY_HEIGHT) * maxScale;
                        LogUtil.d(logTag, "scale\t" + scale);
                        ViewGroup.LayoutParams params = view.getLayoutParams();
                        params.height = (int) (initialHeight * scale);
                        view.requestLayout();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Clearing startY lets the next gesture pick a fresh start point.
                    startY = 0;
                    animateReset();
                    break;

            }

            return result;
        }

        private void animateReset() {

            // Scale is 0 before any move and 1 after a finished reset; in both cases the view is
            // already at its starting height.
            if (scale == 1.0f || scale == 0.0f) {
                // 无需动画
                return;
            }

            // Animates from the current scale back to 1 and resizes the view on each frame through
            // applyAnimatedScale.
            ValueAnimator animator = ValueAnimator.ofFloat(scale, 1.0f);
            ValueAnimator.AnimatorUpdateListener listener = animation -> applyAnimatedScale(animation);
            animator.addUpdateListener(listener);
            animator.start();
        }

        private void applyAnimatedScale(ValueAnimator animation) {
            scale = (float) animation.getAnimatedValue();
            LogUtil.d(logTag, "scale\t" + scale);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = (int) (initialHeight * scale);
            view.requestLayout();
        }
    }
}
