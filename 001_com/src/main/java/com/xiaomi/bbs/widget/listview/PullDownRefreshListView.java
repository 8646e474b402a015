/*
 * Extends a list with a pull-down header: while the list sits at its top, dragging down stretches
 * the header container by half the drag distance, and past a threshold its text switches to the
 * release text. Releasing at that point queues a bounce and starts a RefreshTask, which calls the
 * listener's onBeforeRefresh, then doRefreshInBackground on a worker thread, then onPostRefresh. A
 * weakly held Handler shrinks the header by a fixed step every frame until it rests. During a
 * refresh the header stops at the threshold height, and it collapses fully after the task ends.
 * Drag, bounce and task share mCurOffsetY, isDown, mCanRefresh and mIsRefreshing, and every header
 * height they write is mOriHeight plus mCurOffsetY.
 */
package com.xiaomi.bbs.widget.listview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.util.AsyncTaskUtils;

import java.lang.ref.WeakReference;
import com.xiaomi.bbs.BbsApp;

public class PullDownRefreshListView extends XMBaseListView {

    /**
     * Message code for the bounce loop; each such message runs one doAnimation frame.
     */
    private static final int MSG_BUNCING_BACK = 0;
    /**
     * 回弹动画每帧时长
     **/
    private final int FRAME_DURATION = 1000 / 60;
    /**
     * 滑动速度
     */
    private final float MAXIMUM_VELOCITY = 1.5f;
    /**
     * True once a pull gesture is armed; it gates header stretching on move and the bounce on
     * release or cancel.
     */
    private boolean isDown = false;
    /**
     * Y at ACTION_DOWN; the progress rotation follows the distance from this point.
     */
    private float mTouchY;
    /**
     * Cap on container height while dragging; Integer.MAX_VALUE means no cap until
     * setHeaderBackground or setMaxPullDownFromRes sets one.
     */
    private int mMaxHeaderHeight = Integer.MAX_VALUE;
    private float mStartY = 0.0f;
    /**
     * Extra height above mOriHeight, written by drag, bounce and RefreshTask alike.
     */
    private int mCurOffsetY = 0;
    /**
     * Offset in pixels that arms a refresh on release, and the height the bounce holds while
     * refreshing.
     */
    private int mTriggerRefreshThreshold;
    /**
     * 正在刷新中
     **/
    private boolean mIsRefreshing = false;
    private OnRefreshListener mRefreshListener;
    private OnInterceptListener mInterceptListener;
    /**
     * 卷回动画循环器
     */
    private BuncingHandler mHandler = new BuncingHandler(this);
    /**
     * 当前状态是否释放刷新
     */
    private boolean mCanRefresh = false;
    /**
     * 下拉刷新状态文本
     */
    private CharSequence mPullDownToRefreshText;
    /**
     * 释放刷新状态
     */
    private CharSequence mReleaseText;
    /**
     * header
     */
    private View mHeader = null;
    /**
     * header中的一个container
     */
    private View mContainer = null;

    private Animation mAnimRotate;
    private Animation mAnimRotateBack;
    private RotateProgressBar mRotateProg;
    private ImageView mBkgImgView = null;
    /**
     * Resting height of the container and of the empty_view placeholder.
     */
    private int mOriHeight = 0;
    private boolean mPullDownEnabled = true;
    private boolean mCanPullDown = true;
    private boolean mShowRefreshProgress = true;

    /**
     * Y at ACTION_DOWN for drag detection; reset to 0 on up and cancel.
     */
    private float mOffsetY = 0;
    /**
     * Bounce speed in pixels per millisecond, set in init.
     */
    private float mMaximumVelocity;


    /**
     * Set once a move strays more than 30 px from the down point; cleared on up and cancel.
     */
    private boolean mIsDragging = false;
    private boolean mIsPressing = false;

    public PullDownRefreshListView(Context context) {
        super(context);
        init();
    }

    public PullDownRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PullDownRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setInterceptListener(OnInterceptListener listener) {
        mInterceptListener = listener;
    }

    public void setShowRefreshProgress(boolean show) {
        mShowRefreshProgress = show;
    }

    public boolean isRefreshing() {
        if (mIsRefreshing) return true;
        else return false;
    }


    public boolean isDragging() {
        return mIsDragging;
    }

    public boolean isPressing() {
        return mIsPressing;
    }


    /**
     * Does nothing while a refresh runs or when no listener is set.
     */
    public void doRefresh() {
        if (!mIsRefreshing && mRefreshListener != null) {
            AsyncTaskUtils.exe(BbsApp.ASYNC_EXECUTOR_LEVEL_NETWORK, new RefreshTask());
        }
    }

    /**
     * Scales the image to screen width while keeping the drawable's aspect ratio, and makes that
     * height the drag cap; the context must be an Activity for the cast. For example, a 720x360
     * drawable on a 1080 px wide screen gives 1080*360/720 = 540 px. A drawable with no minimum
     * width leaves the layout alone.
     */
    public void setHeaderBackground(Drawable bkg) {
        if (mBkgImgView != null) {
            mBkgImgView.setImageDrawable(bkg);
            int width = bkg.getMinimumWidth();
            int height = bkg.getMinimumHeight();
            if (width > 0) {
                DisplayMetrics metrics = new DisplayMetrics();
                ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                height = (metrics.widthPixels * height) / width;
                ViewGroup.LayoutParams para = mBkgImgView.getLayoutParams();
                para.height = height;
                mMaxHeaderHeight = height;
                mBkgImgView.setLayoutParams(para);
            }
        }
    }

    /**
     * Sets the resting height on both the container and the placeholder; it is also the y probed
     * at ACTION_DOWN to see whether the list is at its top.
     */
    public void setOriHeight(int height) {
        mOriHeight = height;
        findViewById(R.id.pull_header).getLayoutParams().height = mOriHeight;
        View one = mHeader.findViewById(R.id.empty_view);
        one.getLayoutParams().height = mOriHeight;
    }

    public void setPullDownEnabled(boolean enabled) {
        mPullDownEnabled = enabled;
    }

    public void setPullDownHeaderVisibility(int visibility) {
        findViewById(R.id.pull_header_container).setVisibility(visibility);
    }

    public void setPullDownTextShadow(float shadowRadius,
                                      float shadowDx,
                                      float shadowDy,
                                      int shadowColor) {
        ((TextView) findViewById(R.id.pull_header_txt)).setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }


    public void setPullDownTextColor(int Color) {
        ((TextView) findViewById(R.id.pull_header_txt)).setTextColor(Color);
    }

    public void setPullDownTextSize(int unit, float textSize) {
        ((TextView) findViewById(R.id.pull_header_txt)).setTextSize(unit, textSize);
    }

    public void setPullDownText(CharSequence pullDownText, CharSequence releaseText) {
        mPullDownToRefreshText = pullDownText;
        ((TextView) findViewById(R.id.pull_header_txt)).setText(mPullDownToRefreshText);
        mReleaseText = releaseText;
    }

    public void setPullDownLine2TextShadow(float shadowRadius,
                                           float shadowDx,
                                           float shadowDy,
                                           int shadowColor) {
        ((TextView) findViewById(R.id.pull_header_txt_line2)).setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }


    public void setPullDownTextColorLine2(int Color) {
        ((TextView) findViewById(R.id.pull_header_txt_line2)).setTextColor(Color);
    }

    /**
     * Null or empty text hides the second line instead of showing it blank.
     */
    public void setPullDownLine2Text(CharSequence pullDownText) {
        TextView txtView = ((TextView) findViewById(R.id.pull_header_txt_line2));
        if (!TextUtils.isEmpty(pullDownText)) {
            txtView.setVisibility(VISIBLE);
            txtView.setText(pullDownText);
        } else {
            txtView.setVisibility(GONE);
        }
    }

    /**
     * Replaces any cap set by setHeaderBackground; whichever runs last wins.
     */
    public void setMaxPullDownFromRes(int resId) {
        mMaxHeaderHeight = getResources().getDimensionPixelSize(resId);
    }

    /**
     * With mHeader null, neither touch branch can arm a pull any more.
     */
    public void clearPullDownHeader() {
        if (mHeader != null) {
            removeHeaderView(mHeader);
            mHeader = null;
        }
        if (mAnimRotate != null) {
            mAnimRotate.setAnimationListener(null);
            mAnimRotate = null;
        }
        mBkgImgView = null;
        mContainer = null;
    }

    /**
     * Over-scroll is turned off so the header stretch is the only pull feedback. In edit mode,
     * resources and the header are skipped.
     */
    private void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setOverScrollMode(OVER_SCROLL_NEVER);
        }

        if (isInEditMode()) return;
        // For example, density 3.0 gives 3.0 * 1.5 + 0.5 = 5.0 px per ms.
        mMaximumVelocity = getResources().getDisplayMetrics().density * MAXIMUM_VELOCITY + 0.5f;
        mPullDownToRefreshText = getContext().getString(R.string.pull_down_refresh);
        mReleaseText = getContext().getString(R.string.release_to_refresh);
        mTriggerRefreshThreshold = getResources().getDimensionPixelSize(R.dimen.pull_down_refresh_threshold);
        addPullDownHeaderView();
    }

    public void addPullDownHeaderView() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        mHeader = inflater.inflate(R.layout.pull_header, null);
        mContainer = mHeader.findViewById(R.id.pull_header);
        mBkgImgView = (ImageView) mHeader.findViewById(R.id.img_bkg);
        mRotateProg = (RotateProgressBar) mHeader.findViewById(R.id.pull_header_prog);
        // The header becomes the list's first row, position 0.
        addHeaderView(mHeader);
    }

    /*
     * 是否可以下拉刷新
     */
    public void setCanPullDown(boolean canPullDown) {
        mCanPullDown = canPullDown;
    }

    /**
     * When pull-down is disabled through setCanPullDown, events pass straight to the list.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (!mCanPullDown) {
            return super.dispatchTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = mOffsetY = ev.getY();
                mIsPressing = true;
                if (mPullDownEnabled) {
                    mCanRefresh = false;
                    //第一个元素上 才能下拉
                    if (!mIsRefreshing && mHeader != null
                            && pointToPosition(getPaddingLeft(), mOriHeight + getPaddingTop()) <= 0) {
                        isDown = true;
                        mStartY = ev.getY();
                        if (mRefreshListener != null) {
                            mRefreshListener.onPullDownStarted();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                mIsDragging = false;
                mIsPressing = false;
                mOffsetY = 0;
                // When the intercept listener takes over and a refresh is armed, isDown stays true
                // and the header stays stretched for the listener to handle.
                if (isDown) {
                    if (mInterceptListener != null && mInterceptListener.needInterceptAnimation()) {
                        if (mCanRefresh) {
                            mInterceptListener.onInterceptAnimation();
                        } else {
                            //立即取消高度
                            mHandler.sendEmptyMessage(MSG_BUNCING_BACK);
                            isDown = false;
                        }
                    } else {
                        // The bounce is queued before the refresh starts; once RefreshTask sets
                        // mIsRefreshing, the frames stop at the threshold instead of collapsing.
                        mHandler.sendEmptyMessage(MSG_BUNCING_BACK);
                        if (mCanRefresh) {
                            doRefresh();
                        }
                        isDown = false;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mIsDragging = false;
                mIsPressing = false;
                mOffsetY = 0;
                // A cancelled gesture collapses the header without refreshing.
                onViewHide();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getY() - mOffsetY) > 30) {
                    mIsDragging = true;
                }
                if (isDown) {
                    // The rotation is negative while pulling down, since the finger is below the
                    // down point.
                    mRotateProg.setRotate(mTouchY - ev.getY());
                    TextView txtView = (TextView) findViewById(R.id.pull_header_txt);
                    float offset = ev.getY();
                    // Only moves more than 10 px below the start stretch the header; smaller or
                    // upward moves reach the list as normal scrolling.
                    if (offset - mStartY > 10) {
                        ViewGroup.LayoutParams layoutParams = mContainer.getLayoutParams();
                        // 下拉距离折半作为头部偏移
                        mCurOffsetY = (int) ((offset - mStartY) / 2);
                        // Past the cap, the offset is clamped to the cap minus the resting height
                        // and the layout is not updated again.
                        if (mCurOffsetY + mOriHeight < mMaxHeaderHeight) {
                            layoutParams.height = mCurOffsetY + mOriHeight;
                            mContainer.setLayoutParams(layoutParams);

                            // The text changes only when the threshold is crossed, so setText is
                            // not called on every move.
                            if (mCurOffsetY >= mTriggerRefreshThreshold) {
                                if (!mCanRefresh) {
                                    txtView.setText(mReleaseText);
                                    mCanRefresh = true;
                                }
                            } else {
                                if (mCanRefresh) {
                                    txtView.setText(mPullDownToRefreshText);
                                    mCanRefresh = false;
                                }
                            }
                        } else {
                            mCurOffsetY = Math.max(0, mMaxHeaderHeight - mOriHeight);
                        }
                        // The list receives a CANCEL instead of the move, so it neither scrolls
                        // nor keeps a pressed row while the header stretches; the event is
                        // consumed.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(ev);
                        return true;
                    }
                } else if (mPullDownEnabled && !isDown && !mIsRefreshing && getFirstVisiblePosition() <= 0
                        && mHeader != null && mHeader.getTop() >= 0) {
                    isDown = true;
                    mStartY = ev.getY();
                    mCanRefresh = false;
                    if (mRefreshListener != null) {
                        mRefreshListener.onPullDownStarted();
                    }
                }
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Collapses the header only if a pull was armed, then disarms it.
     */
    public void onViewHide() {
        if (isDown) {
            mHandler.sendEmptyMessage(MSG_BUNCING_BACK);
        }
        isDown = false;
    }

    public void resume() {
        onViewHide();
        doRefresh();
    }

    /**
     * 以固定速度减小高度至没有
     **/
    private void doAnimation() {

        ViewGroup.LayoutParams layoutParams = mContainer.getLayoutParams();

        if (mCurOffsetY >= 0) {
            // 如果是刷新状态回弹到触发高度  则速度要快一些
            float Velocity = mIsRefreshing ? mMaximumVelocity : mMaximumVelocity / 2;
            mCurOffsetY -= (Velocity * FRAME_DURATION);

            // Holding the header at the threshold keeps the spinner visible; onPostExecute
            // restarts the loop after clearing mIsRefreshing.
            if (mIsRefreshing && mCurOffsetY <= mTriggerRefreshThreshold) {
                mCurOffsetY = mTriggerRefreshThreshold;
                layoutParams.height = mCurOffsetY + mOriHeight;
                mContainer.setLayoutParams(layoutParams);
                // Removing queued frames also ends any overlapping loop, such as one started by a
                // second release.
                mHandler.removeMessages(MSG_BUNCING_BACK);
                return;
            }

            // 保证offset合法
            if (mCurOffsetY <= 0) {
                mCurOffsetY = 0;
                layoutParams.height = mCurOffsetY + mOriHeight;
                mContainer.setLayoutParams(layoutParams);
                mHandler.removeMessages(MSG_BUNCING_BACK);
                ((TextView) findViewById(R.id.pull_header_txt)).setText(mPullDownToRefreshText);
                mRotateProg.setIndeterminate(false);
                return;
            }
            layoutParams.height = mCurOffsetY + mOriHeight;
            mContainer.setLayoutParams(layoutParams);
        }
        mHandler.sendEmptyMessageDelayed(MSG_BUNCING_BACK, FRAME_DURATION);
    }

    /**
     * needInterceptAnimation is asked on release; onInterceptAnimation is called instead of the
     * bounce when the release would refresh.
     */
    public interface OnInterceptListener {
        public boolean needInterceptAnimation();

        public void onInterceptAnimation();
    }

    /**
     * onPullDownStarted runs when a pull arms. The other methods run in order during a refresh:
     * onBeforeRefresh on the UI thread, where returning false skips the background work;
     * doRefreshInBackground on a worker thread; and onPostRefresh back on the UI thread.
     */
    public interface OnRefreshListener {
        public void onPullDownStarted();

        public boolean onBeforeRefresh();

        public boolean doRefreshInBackground();

        public void onPostRefresh(boolean success);
    }

    /**
     * Holds the view weakly, so frames for a view that has been garbage collected are ignored.
     */
    private static final class BuncingHandler extends Handler {
        private WeakReference<PullDownRefreshListView> mReference;

        public BuncingHandler(PullDownRefreshListView pullDownListView) {
            this.mReference = new WeakReference<PullDownRefreshListView>(pullDownListView);
        }

        @Override
        public void handleMessage(Message msg) {
            PullDownRefreshListView pullDownListView = mReference.get();
            if (pullDownListView != null) {
                if (msg.what == MSG_BUNCING_BACK) {
                    pullDownListView.doAnimation();
                }
                super.handleMessage(msg);
            }
        }
    }

    private class RefreshTask extends AsyncTask<Void, Void, Boolean> {
        private boolean taskCancelled = false;

        @Override
        protected void onPreExecute() {
            // A task started during a refresh skips its work; it still runs onPostExecute, which
            // clears mIsRefreshing and reports true.
            if (mIsRefreshing) {
                taskCancelled = true;
            } else {

                mIsRefreshing = true;
                ((TextView) findViewById(R.id.pull_header_txt)).setText(R.string.refreshing);
                mRotateProg.setIndeterminate(true);

                ViewGroup.LayoutParams layoutParams = mContainer.getLayoutParams();
                //如果直接点击刷新，不能移动整个列表，头部也需要显示
                if (mCurOffsetY == 0) {
                    mCurOffsetY = getContext().getResources().getDimensionPixelSize(R.dimen.pull_down_header_height);
                }

                layoutParams.height = mCurOffsetY + mOriHeight;
                mContainer.setLayoutParams(layoutParams);

                if (mRefreshListener != null) {
                    // If onBeforeRefresh returns false, doInBackground returns true without
                    // calling the listener.
                    taskCancelled = !mRefreshListener.onBeforeRefresh();
                }
            }

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (taskCancelled) return true;
            else return mRefreshListener != null ? mRefreshListener.doRefreshInBackground() : false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The flag is cleared before the loop restarts, so the bounce collapses to 0 instead
            // of stopping at the threshold.
            mIsRefreshing = false;

            ViewGroup.LayoutParams layoutParams = mContainer.getLayoutParams();
            layoutParams.height = mOriHeight + mCurOffsetY;

            mContainer.setLayoutParams(layoutParams);
            if (mRefreshListener != null) {
                mRefreshListener.onPostRefresh(result);
            }

            mHandler.sendEmptyMessageDelayed(MSG_BUNCING_BACK, FRAME_DURATION);

            super.onPostExecute(result);
        }
    }
}
