/*
 * Wraps a list in the pull-to-refresh layout and acts as the list's own scroll listener. It
 * forwards scroll events to two optional client listeners, and to an edge listener that fires when
 * scrolling stops at the bottom or the top. On each scroll it estimates how far the list has moved
 * from a cache of row heights, fades a given view's background with that offset, and reports the
 * alpha to an optional listener. Fast vertical flings pause image loading and an idle scroll
 * resumes it. A pull-to-refresh starts only at the very top, and it calls the refresh listener
 * after a short delay or ends at once when offline. onFinishInflate must run before the scroll,
 * footer and touch methods, because it sets listView, footerView and gestureDetector.
 */
package com.xiaomi.bbs.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.qanda.util.NetWorkStatusManager;
import com.xiaomi.bbs.qanda.util.UiUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class RefreshListView extends RefreshableViewBase<CustomListView> implements AbsListView.OnScrollListener {

    private CustomListView listView;
    private RefreshListView.OnScrollListener scrollListener;
    private OnScrollListenerForStatus scrollListenerForStatus;
    private boolean footerShown;
    /**
     * Time in ms, 3000 by default, that a footer added by showRefreshFooter stays before
     * hideFooterTask removes it.
     */
    private long refreshMillis = 3 * 1000;
    private View footerView;
    private OnRefreshListener refreshListener;
    private OnScrollEdgeListener scrollEdgeListener;
    /**
     * Posted by showRefreshFooter. If the footer is already hidden, the footerShown check in
     * hideRefreshFooter turns it into a no-op.
     */
    private Runnable hideFooterTask = new Runnable() {

        @Override
        public void run() {
            hideRefreshFooter();
        }
    };
    private GestureDetectorCompat gestureDetector;

    /**
     * Keyed by adapter position. Each entry holds the height and top a row had when it was last
     * the first visible child, and getListViewScrollY sums these heights. Positions never seen
     * first-visible have no entry and count as zero height.
     */
    private SparseArray itemInfos = new SparseArray(0);
    /**
     * Written by computeScrollY before getListViewScrollY reads it, so the two must run in that
     * order.
     */
    private int firstVisibleItem;

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The inflated layout must hold the refresh_view and content_view ids that the base
        // onFinishInflate looks up.
        LayoutInflater.from(getContext()).inflate(R.layout.refresh_listview, this);
    }

    /**
     * 设置列表之间的分隔线高度，
     *
     * @param dividerHeight px
     */
    public void setDividerHeight(int dividerHeight) {
        // Uses the default divider color resource.
        setDividerHeight(R.color.default_refresh_divider_color, dividerHeight);
    }

    public void setDividerHeight(int colorId, int dividerHeight) {
        // A zero or negative height removes the divider drawable, and the height is still passed
        // on to the list.
        if (dividerHeight <= 0) {
            getRefreshableView().setDivider(null);
        }else {
            // colorId is a color resource id that is resolved here, not a packed color value.
            getRefreshableView().setDivider(new ColorDrawable(getResources().getColor(colorId)));
        }
        getRefreshableView().setDividerHeight(dividerHeight);
    }

    public void setDividerHeightRes(int resId) {
        // Converts a dimension resource to whole pixels before applying it.
        setDividerHeight(getContext().getResources().getDimensionPixelSize(resId));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listView = getRefreshableView();
        // This is the list's only AbsListView listener. Clients should register through
        // setOnScrollListener of this class, because replacing it on the list drops translucency,
        // edge callbacks and image resume.
        listView.setOnScrollListener(this);
        // Inflated with no parent and kept detached until showRefreshFooter adds it.
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.list_refresh_footer, null);
        gestureDetector = new GestureDetectorCompat(getContext(), new FlingListener(getContext()));
    }

    public void setOnScrollEdgeListener(OnScrollEdgeListener listener) {
        scrollEdgeListener = listener;
    }

    public interface OnScrollListener {
        void onScrollStateChanged(AbsListView view, int scrollState);

        void onScroll();
    }

    public void setOnScrollListener(RefreshListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    public interface OnScrollListenerForStatus extends OnScrollListener {
        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                      int totalItemCount);
    }

    public void setScrollListenerForStatus(OnScrollListenerForStatus listener) {
        scrollListenerForStatus = listener;
    }

    public void setRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void showRefreshFooter() {
        // footerShown stops the footer from being added twice and a second hide task from being
        // posted.
        if (!footerShown) {
            listView.addFooterView(footerView);
            footerShown = true;
            // The footer takes itself off again after refreshMillis.
            postDelayed(hideFooterTask, refreshMillis);
        }
    }

    public void hideRefreshFooter() {
        if (footerShown) {
            listView.removeFooterView(footerView);
            footerShown = false;
        }
    }

    /**
     * Only footers shown after this call use the new value.
     */
    public void setRefreshMillis(long refreshMillis) {
        this.refreshMillis = refreshMillis;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
        if (scrollListenerForStatus != null) {
            scrollListenerForStatus.onScrollStateChanged(view, scrollState);
        }
        // Edge checks run only once scrolling settles. The bottom is tested first, so a list that
        // fits on one screen reports foot rather than head. For example, with count 10 and last
        // visible position 9 the foot branch runs even though the first visible position is 0.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && scrollEdgeListener != null) {
            // scroll to foot
            if (view.getLastVisiblePosition() >= view.getCount() - 1) {
                // When offline, a toast replaces the foot callback, so no load-more is started.
                if (NetWorkStatusManager.getInstance().isNetworkConnected()) {
                    scrollEdgeListener.onScrollFoot();
                } else {
                    UiUtil.showToast(getResources().getString(R.string.net_work_error));
                }
            } else if (view.getFirstVisiblePosition() == 0) {
                scrollEdgeListener.onScrollHead();
            }
        }
        // 恢复图片加载
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Pairs with pauseImageLoad in FlingListener, so images paused by a fling load again
            // once the list stops.
            UiUtil.resumeImageLoad(getContext());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Runs before the listeners are called, on every scroll callback, including ones raised by
        // layout changes.
        updateTranslucent(view, firstVisibleItem);
        if (scrollListener != null) {
            scrollListener.onScroll();
        }
        if (scrollListenerForStatus != null) {
            // The status listener gets both the no-argument callback and the detailed one.
            scrollListenerForStatus.onScroll();
            scrollListenerForStatus.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Default fade start offset in px, used by setTransView(View).
     */
    private final int transThreshold = 20;
    private View transView;
    private double transStartY, transEndY;
    private int transColor = Color.WHITE;
    /**
     * Turned on by setTransView and off by stopToTrans. While false, scrolling changes no colors
     * and calls no translucency listener.
     */
    private boolean transEnabled = false;

    private void updateTranslucent(AbsListView view, int firstVisibleItem) {
        if (!transEnabled) {
            return;
        }
        // y is the estimated number of pixels scrolled past the top of the list.
        int y = computeScrollY(view, firstVisibleItem);
        int alpha = computeAlpha(y);
        if (transView != null) {
            transView.setBackgroundColor(ColorUtils.setAlphaComponent(transColor, alpha));
        }
        if (translucentListener != null) {
            translucentListener.onTranslucentChanged(alpha);
        }
    }

    /**
     * Stores the current first child's height and top under its position, then sums the cache.
     * Returns 0 when the list has no children. An existing entry is reused and updated in place.
     */
    private int computeScrollY(AbsListView view, int firstVisibleItem) {
        this.firstVisibleItem = firstVisibleItem;
        int scrollDistance = 0;
        final int firstVisiblePosition = firstVisibleItem;
        final View c = view.getChildAt(0);
        if (c != null) {
            ChildInfo childInfo = (ChildInfo) itemInfos.get(firstVisiblePosition);
            if (childInfo == null) {
                childInfo = new ChildInfo();
            }
            childInfo.height = c.getHeight();
            childInfo.top = c.getTop();
            // SparseArray.append falls back to put when the key is not above the largest key, so
            // revisiting a position overwrites its entry.
            itemInfos.append(firstVisiblePosition, childInfo);
            scrollDistance = getListViewScrollY();
        }
        return scrollDistance;
    }

    // Sums the cached heights of the items above the first visible one, minus its top offset.
    private int getListViewScrollY() {
        int h = 0;
        // Example: rows 0 and 1 cached at 100 px each, and first visible row 2 with top -30, give
        // 100 + 100 - (-30) = 230. Rows skipped by a fast scroll were never cached, so the result
        // can be lower than the real offset.
        for (int i = 0; i < firstVisibleItem; i++) {
            ChildInfo infoExist = (ChildInfo) itemInfos.get(i);
            if (infoExist != null) {
                h += infoExist.height;
            }
        }
        ChildInfo firstVisibleInfo = (ChildInfo) itemInfos.get(firstVisibleItem);
        // With no entry, the top offset is taken as 0.
        ChildInfo childInfo = firstVisibleInfo == null ? new ChildInfo() : firstVisibleInfo;
        return h - childInfo.top;
    }

    /**
     * Mutable holder in px, updated in place by computeScrollY.
     */
    class ChildInfo {
        int height = 0, top = 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees each event, but its result is ignored; super alone decides whether the
        // event is consumed.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    private class FlingListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * A dimension in px, compared directly against fling velocity, which is in pixels per
         * second.
         */
        private int flingThreshold = getResources().getDimensionPixelOffset(R.dimen.fling_threshold);

        public FlingListener(Context context) {
            super();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (Math.abs(velocityY) > flingThreshold) {
                UiUtil.pauseImageLoad(getContext());
            }
            // Returning false means the fling is not claimed by this listener.
            return false;
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Refresh is allowed only when enabled and the first row sits flush at the top. The
        // child-count test comes first so getChildAt(0) is never null here.
        return isRefreshable() && listView.getChildCount() > 0
                && listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() == 0;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // When offline it re-checks the network and schedules mCompleteRefresh to close the header
        // after 500 ms. It shows a toast only if the re-check still finds no connection.
        if (NetWorkStatusManager.getInstance().isNotNetworkConnected()) {
            NetWorkStatusManager.getInstance().updateIsNetworkConnectedAndListener();
            postDelayed(mCompleteRefresh, 500);
            if (NetWorkStatusManager.getInstance().isNotNetworkConnected()) {
                UiUtil.showToast(getResources().getString(R.string.net_work_error));
            }
        } else {
            // After 200 ms refreshListener is dereferenced, so it must be set before any refresh.
            // This path does not end the refresh; the header stays open until refreshComplete is
            // called.
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    refreshListener.doRefreshInBackground();
                }
            }, 200);
        }
    }

    public ListView getListView() {
        return listView;
    }

    public void setTransView(View transView) {
        // Defaults: white, fade start at 20 px, fade end at the slide_height dimension.
        setTransView(transView, transColor, transThreshold, getContext().getResources().getDimensionPixelSize(R.dimen.slide_height));
    }

    public void setTransView(View transView, @ColorInt int mColor, int startY, int endY) {
        this.transEnabled = true;
        this.transView = transView;
        // The view starts fully transparent in the chosen color.
        this.transView.setBackgroundColor(ColorUtils.setAlphaComponent(mColor, 0));
        this.transStartY = startY;
        this.transEndY = endY;
        this.transColor = mColor;
        if (startY > endY) {
            throw new IllegalArgumentException("mTransStartY can be not more than mTransEndY .. ");
        }
    }

    /**
     * Turns off fading and gives the view a fixed main color.
     */
    public void stopToTrans() {
        this.transEnabled = false;
        if (transView != null) {
            transView.setBackgroundColor(getResources().getColor(R.color.color_main));
        }
    }

    /**
     * When the start offset is non-zero, alpha rises linearly from 0 at start to 255 at end. For
     * example, start 20, end 220 and y 120 give (100 / 200) * 255 = 127. When start is 0 the ramp
     * runs the other way, from 255 at y 0 down toward 0 near end. For example, end 200 and y 50
     * give (150 / 200) * 255 = 191. Any y at or past end gives 255.
     */
    private int computeAlpha(int y) {
        int alpha = 255;
        if (transStartY != 0) {
            if (y <= transStartY){
                alpha = 0;
            }else if (y >= transEndY) {
                alpha = 255;
            } else {
                alpha = (int) (((y - transStartY) / (transEndY - transStartY)) * 255);
            }
        } else {
            if (!(y >= transEndY)) {
                alpha = (int) (((transEndY - y) / (transEndY)) * 255);
            }
        }
        return alpha;
    }

    /**
     * Optional; receives every alpha computed by updateTranslucent.
     */
    private TranslucentChangedListener translucentListener;

    public interface TranslucentChangedListener {
        /**
         * @param alpha [0, 255]
         */
        void onTranslucentChanged(int alpha);
    }

    public void setTranslucentChangedListener(TranslucentChangedListener listener) {
        this.translucentListener = listener;
    }
}
