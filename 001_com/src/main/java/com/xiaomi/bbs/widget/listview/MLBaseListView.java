/*
 * A list view that adds a footer holding a loading row and an empty-state row, and loads further
 * pages when the user scrolls near the end. It registers itself as its own scroll listener and
 * forwards events to any listener given to setOnScrollListener. onScroll records whether the end
 * is reached, and onScrollStateChanged asks the load-more listener's onBeforeRefresh before
 * starting a LoadMoreTask through AsyncTaskUtils. The task runs doRefreshInBackground off the UI
 * thread, shows the loading row meanwhile, and passes the result to onPostRefresh. mIsLoadingMore,
 * shared by loadNextPage and the task, keeps a second load from starting while one runs.
 */
package com.xiaomi.bbs.widget.listview;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.Coder;

public class MLBaseListView extends PullDownRefreshListView implements
        AbsListView.OnScrollListener {

    private View mFooterView;
    private View mLoadingArea;
    private RotateProgressBar mLoadingPb;
    private TextView mLoadingTv;
    /**
     * Set in a task's onPreExecute and cleared in its onPostExecute; checked by both loadNextPage
     * and onPreExecute.
     */
    private boolean mIsLoadingMore = false;
    private OnScrollListener mOnScrollListener;
    /**
     * Written by onScroll on every scroll callback and read by onScrollStateChanged to decide
     * whether to load more.
     */
    private boolean mScrollToEnd;
    private View mEmptyArea;
    private OnRefreshListener mLoadMoreRefreshListener;
    private ImageLoader mImageLoader;
    private TextView mEmptyTv;

    protected MLBaseListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MLBaseListView(Context context, AttributeSet attr) {
        this(context, attr, R.style.MLListView);
    }

    public MLBaseListView(Context context) {
        this(context, null, R.style.MLListView);
    }

    private void init() {
        if (mFooterView == null) {
            mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.ml_list_view_loading_footer,
                    null);
            mLoadingArea = mFooterView.findViewById(R.id.loading_area);
            mLoadingPb = (RotateProgressBar) mLoadingArea.findViewById(R.id.loading_pb);
            mLoadingTv = (TextView) mLoadingArea.findViewById(R.id.loading_tv);
            mEmptyArea = mFooterView.findViewById(R.id.empty_area);
            mEmptyTv = (TextView) mEmptyArea.findViewById(R.id.empty_tips);
            mEmptyArea.setVisibility(GONE);
            mLoadingArea.setVisibility(GONE);
            super.setSelector(android.R.color.transparent);
            addFooterView(mFooterView);
            // Goes through super because this class's override only stores the listener; the list
            // itself must call this object so events can be forwarded.
            super.setOnScrollListener(this);
            setScrollingCacheEnabled(false);
            setAnimationCacheEnabled(false);
        }
    }

    public void showLoading() {
        mLoadingArea.setVisibility(View.VISIBLE);
        mEmptyArea.setVisibility(View.GONE);
        mLoadingTv.setText(R.string.wall_loading);
        mLoadingPb.setVisibility(View.VISIBLE);
        mLoadingPb.setIndeterminate(true);
    }

    public void hideLoading() {
        mLoadingArea.setVisibility(View.GONE);
    }

    public void showEmptyView() {
        mEmptyArea.setVisibility(View.VISIBLE);
    }

    public void hideEmptyView() {
        mEmptyArea.setVisibility(View.GONE);
    }

    public void setLoadMoreListener(OnRefreshListener listener) {
        this.mLoadMoreRefreshListener = listener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
        // Counts as the end one item early, e.g. first 10 plus 5 visible is 15, which meets 16
        // total minus 1.
        if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
            mScrollToEnd = true;
        } else {
            mScrollToEnd = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }

        // Loads on idle or touch scrolling at the end, not during a fling; a false onBeforeRefresh
        // skips the load. The task calls onBeforeRefresh a second time in onPreExecute.
        if (scrollState != OnScrollListener.SCROLL_STATE_FLING && mScrollToEnd) {
            if (mLoadMoreRefreshListener != null) {
                if (mLoadMoreRefreshListener.onBeforeRefresh()) {
                    loadNextPage();
                }
            }
        }
        if (mImageLoader != null) {
            // Image loading is held while flinging and resumed on every other state.
            if (scrollState == SCROLL_STATE_FLING) {
                mImageLoader.pause();
            } else {
                mImageLoader.resume();
            }
        }
    }

    public void setLoadingText(String text) {
        // Unlike showLoading, this hides the progress bar and shows only the given text.
        mLoadingArea.setVisibility(View.VISIBLE);
        mLoadingTv.setText(text);
        mLoadingPb.setVisibility(View.GONE);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Replaces any earlier listener; it only receives events forwarded from onScroll and
        // onScrollStateChanged.
        this.mOnScrollListener = listener;
    }

    public void loadNextPage() {
        // Without a load-more listener nothing is started.
        if (!mIsLoadingMore) {
            if (mLoadMoreRefreshListener != null) {
                AsyncTaskUtils.exeNetWorkTask(new LoadMoreTask());
            }
        }
    }

    private class LoadMoreTask extends AsyncTask<Void, Void, Boolean> {
        private boolean taskCancelled = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mIsLoadingMore) {
                taskCancelled = true;
                return;
            }
            mIsLoadingMore = true;
            showLoading();
            if (mLoadMoreRefreshListener != null) {
                // When onBeforeRefresh returns false the background work is skipped, yet the wait,
                // hideLoading and onPostRefresh(false) still follow.
                taskCancelled = !mLoadMoreRefreshListener.onBeforeRefresh();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            long start = System.currentTimeMillis();
            Boolean result = false;
            if (mLoadMoreRefreshListener != null && !taskCancelled) {
                result = mLoadMoreRefreshListener.doRefreshInBackground();
            }
            // keep the loading footer visible for at least one second
            long time = System.currentTimeMillis() - start;
            // If the refresh took 300 ms, the thread sleeps 700 ms; if it was interrupted, the
            // result is returned at once.
            if (time < 1000) {
                try {
                    Thread.sleep(1000 - time);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the UI thread; the flag is cleared only after onPostRefresh so a load
            // started from that callback is still blocked.
            hideLoading();
            if (mLoadMoreRefreshListener != null) {
                mLoadMoreRefreshListener.onPostRefresh(result);
            }
            mIsLoadingMore = false;
        }
    }

    public void setEmptyText(String text) {
        mEmptyTv.setText(text);
    }

    public void setEmptyText(int resId) {
        mEmptyTv.setText(resId);
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.mImageLoader = imageLoader;
    }

    public void setEmptyViewMarginTop(float top) {
        if (mEmptyArea != null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The given top is in dip and converted with Coder.dip2px; these new parameters
            // replace any the empty row had before.
            lp.setMargins(0, Coder.dip2px(top), 0, 0);
            mEmptyArea.setLayoutParams(lp);
        }
    }
}
