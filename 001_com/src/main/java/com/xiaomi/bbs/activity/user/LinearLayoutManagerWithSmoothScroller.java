/*
 * A vlayout layout manager whose smooth scrolls stop with the target item at the top edge. On each
 * call smoothScrollToPosition builds a new StartSnapSmoothScroller, sets the target position and
 * hands it to startSmoothScroll. The scroller asks the outer manager for the scroll direction and
 * snaps to the start instead of the nearest edge.
 */
package com.xiaomi.bbs.activity.user;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

import com.alibaba.android.vlayout.VirtualLayoutManager;

public class LinearLayoutManagerWithSmoothScroller extends VirtualLayoutManager {

    /**
     * Defaults to a vertical layout that is not reversed.
     */
    public LinearLayoutManagerWithSmoothScroller(Context context) {
        super(context, VERTICAL, false);
    }

    public LinearLayoutManagerWithSmoothScroller(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }


    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, final RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new StartSnapSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }


    private class StartSnapSmoothScroller extends LinearSmoothScroller {
        public StartSnapSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Delegating to the enclosing manager gives the scroller the direction toward the
            // target position.
            return LinearLayoutManagerWithSmoothScroller.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected int getVerticalSnapPreference() {
            // SNAP_TO_START lines the target's top up with the list's top, so an item below the
            // viewport scrolls until its top reaches the top, not just until its bottom is
            // visible.
            return LinearSmoothScroller.SNAP_TO_START;
        }
    }
}
