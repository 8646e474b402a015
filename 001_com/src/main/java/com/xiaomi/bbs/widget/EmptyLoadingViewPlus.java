package com.xiaomi.bbs.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.loader.BaseResult;
import com.xiaomi.bbs.loader.ProgressNotifiable;

/**
 * The loading, empty and error state over a list or page. While a first load runs it shows a
 * spinner; when the load stops without data it says so; an error without data shows a message
 * that retries on a tap, an error over shown data only a toast. Once data is shown it goes away.
 */
public class EmptyLoadingViewPlus extends FrameLayout implements ProgressNotifiable {
    /**
     * Stacked in a centred vertical box: the spinner above the message.
     */
    private final ProgressBar mProgress;
    private final TextView mText;
    private PullToRefreshBase<?> mPullToRefresh;

    public EmptyLoadingViewPlus(Context context) {
        this(context, null);
    }

    public EmptyLoadingViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        mProgress = new ProgressBar(context);
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        box.addView(mProgress);
        box.addView(mText);
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Hidden until a load or an error asks for it.
        setVisibility(GONE);
    }

    @Override
    public void startLoading(boolean hasData) {
        // Drops a retry listener from an earlier error, so a tap during the load does not start
        // another one.
        setOnClickListener(null);
        if (hasData) {
            // A refresh over shown data: the data stays visible.
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        mProgress.setVisibility(VISIBLE);
        mText.setText(R.string.loading_view_loading);
    }

    /** The list whose pull-to-refresh header this view closes when loading ends. */
    public void setPullToRefreshLayout(PullToRefreshBase<?> pullToRefresh) {
        mPullToRefresh = pullToRefresh;
    }

    @Override
    public void stopLoading(boolean hasData) {
        // Ends the pull-to-refresh header on every finished load, with data or without.
        if (mPullToRefresh != null) {
            mPullToRefresh.onRefreshComplete();
        }
        mProgress.setVisibility(GONE);
        if (hasData) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            mText.setText(R.string.loading_view_empty);
        }
    }

    @Override
    public void init(boolean completed, boolean hasError) {
        mProgress.setVisibility(completed ? GONE : VISIBLE);
    }

    @Override
    public void onError(boolean hasData, BaseResult.ResultStatus error, final Handler.Callback callback) {
        if (mPullToRefresh != null) {
            mPullToRefresh.onRefreshComplete();
        }
        mProgress.setVisibility(GONE);
        int msg = error == BaseResult.ResultStatus.NETWORK_ERROR
                ? R.string.loading_view_network_error : R.string.loading_view_error;
        // Over shown data the error is only a toast, so the list stays in view.
        if (hasData) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            return;
        }
        setVisibility(VISIBLE);
        mText.setText(msg);
        // Without a callback the message stays on screen and a tap does nothing.
        if (callback != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Puts the spinner back and removes this listener before the retry runs, so
                    // repeated taps do not each start a load.
                    startLoading(false);
                    callback.handleMessage(null);
                }
            });
        }
    }

    /** The load is over and its data shown: the view goes away. */
    @Override
    public void onFinish() {
        mProgress.setVisibility(GONE);
        setVisibility(GONE);
    }
}
