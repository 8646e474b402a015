/*
 * LinearLayout base that finds a PtrFrameLayout and a content view by id in the layout a subclass
 * inflates. It registers itself as both the frame's handler and its UI handler. It drives the
 * header's rotating bar and text from the pull position. Subclasses override checkCanDoRefresh and
 * onRefreshBegin, and the header closes through refreshComplete or a posted mCompleteRefresh. An
 * optional transView is hidden while the pull passes 20 px and faded back in near the top.
 */
package com.xiaomi.bbs.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class RefreshableViewBase<T extends View> extends LinearLayout implements IRefreshView<T>,
        PtrHandler, PtrUIHandler {

    private static int refreshDelay = 1000;
    private PtrFrameLayout ptrFrame;
    private RotateProgressBar headerProgressBar;
    private TextView headerText;
    private T contentView;
    /**
     * Read by subclass checks through isRefreshable. The base checkCanDoRefresh ignores it.
     */
    private boolean refreshable = true;
    private View transView;
    private boolean transAnimating;

    public RefreshableViewBase(Context context) {
        super(context);
    }

    public RefreshableViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshableViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ptrFrame = (PtrFrameLayout) findViewById(R.id.refresh_view);
        // The cast to T is erased, so a view of the wrong type fails only where a subclass uses
        // it, not here.
        contentView = (T) findViewById(R.id.content_view);
        // Turns off the content's own over-scroll effect.
        contentView.setOverScrollMode(OVER_SCROLL_NEVER);
        headerProgressBar = (RotateProgressBar) ptrFrame.findViewById(R.id.pull_header_prog);
        headerText = (TextView) ptrFrame.findViewById(R.id.pull_header_txt);
        ptrFrame.setPtrHandler(this);
        ptrFrame.addPtrUIHandler(this);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // The default allows a pull at any scroll position; subclasses narrow it.
        return true;
    }

    public void autoRefresh() {
        ptrFrame.autoRefresh();
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {

    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {

        headerText.setText(R.string.pull_down_refresh);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        headerProgressBar.setIndeterminate(true);
        headerText.setText(R.string.background_loading);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        headerProgressBar.setIndeterminate(false);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
                                   PtrIndicator indicator) {
        // Pull offset in px. It is passed to setRotate as degrees, so a 90 px pull turns the bar
        // 90 degrees.
        final int mOffsetCurrent = indicator.getCurrentPosY();
        final int refreshDistance = indicator.getOffsetToRefresh();
        // Rotation and text update only while the finger is down and before the refresh starts.
        if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
            // Pull Progress
            headerProgressBar.setRotate(mOffsetCurrent);
            // Pull Text
            if (mOffsetCurrent < refreshDistance) {
                headerText.setText(R.string.pull_down_refresh);
            } else {
                headerText.setText(R.string.release_to_refresh);
            }
        }

        if (transView != null) {
            // There is a gap at exactly 20 px, where neither branch runs. transAnimating stops
            // hiding or restarting the view while a fade-in is running.
            if (mOffsetCurrent > 20 && transView.getVisibility() == VISIBLE && !transAnimating) {
                transView.setVisibility(GONE);
            } else if (mOffsetCurrent < 20 && !transAnimating && transView.getVisibility() == GONE) {
                showTransViewWhenPullRefresh();
            }
        }
    }

    public void showTransViewWhenPullRefresh() {
        if (transView != null) {
            // Cleared in onAnimationEnd. Until then onUIPositionChange leaves transView alone.
            transAnimating = true;
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.image_activity_fade_in);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    transView.setVisibility(VISIBLE);
                    transAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Made visible before the animation starts so the fade can be seen, and set again when
            // it ends.
            transView.setVisibility(VISIBLE);
            transView.startAnimation(anim);
        }
    }

    public void setTransViewWhenPullDown(View tagetView) {
        this.transView = tagetView;
    }

    @Override
    public T getRefreshableView() {
        return contentView;
    }

    @Override
    public void setRefreshable(boolean refreshable) {
        this.refreshable = refreshable;
    }

    @Override
    public boolean isRefreshable() {
        return refreshable;
    }

    /**
     * Posted with a delay, as RefreshListView does when offline, to close the header later.
     * refreshComplete and detach remove it so it does not run after those.
     */
    protected Runnable mCompleteRefresh = new Runnable() {
        @Override
        public void run() {
            ptrFrame.refreshComplete();
        }
    };

    @Override
    public void refreshComplete() {
        if (mCompleteRefresh != null) {
            // Cancels a pending delayed completion so the frame is not completed a second time.
            removeCallbacks(mCompleteRefresh);
        }
        ptrFrame.refreshComplete();
    }

    @Override
    public void onDetachedFromWindow() {
        if (mCompleteRefresh != null) {
            removeCallbacks(mCompleteRefresh);
        }
        super.onDetachedFromWindow();
    }

    public void disableWhenHorizontalMove() {
        // Horizontal drags then pass through without starting a pull.
        ptrFrame.disableWhenHorizontalMove(true);
    }
}
