/*
 * Runs a countdown on a Handler bound to the main looper. startTick resets the count to the value
 * from setTickNum, tells the listener the countdown has started and posts mTick, which reposts
 * itself once a second until the count reaches zero. Set the count and the listener before calling
 * startTick. Detaching the view drops any pending tick.
 */
package com.xiaomi.payment.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that counts down by itself, one tick a second from setTickNum's count, telling its
 * listener at the start, at each tick (the ticks left) and at the end.
 */
public class AutoCountDownButton extends Button {

    public interface CountDownListener {
        void onCountDownStart();

        void onCountDownProgress(int count);

        void onCountDownEnd();
    }

    private static final long TICK_MILLIS = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private CountDownListener mListener;
    private int mTickNum;
    private int mLeft;

    /**
     * Each run first takes one off the count. With a count of 3 the listener hears progress 2,
     * then progress 1, then the end three seconds after the start. A count of 0 or less ends after
     * one second.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mLeft--;
            if (mLeft > 0) {
                if (mListener != null) {
                    mListener.onCountDownProgress(mLeft);
                }
                mHandler.postDelayed(this, TICK_MILLIS);
            } else if (mListener != null) {
                mListener.onCountDownEnd();
            }
        }
    };

    public AutoCountDownButton(Context context) {
        super(context);
    }

    public AutoCountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTickNum(int tickNum) {
        mTickNum = tickNum;
    }

    public void setCountDownListener(CountDownListener listener) {
        mListener = listener;
    }

    public void startTick() {
        // Drops any tick still pending, so a restart never runs two chains at once.
        mHandler.removeCallbacks(mTick);
        mLeft = mTickNum;
        if (mListener != null) {
            mListener.onCountDownStart();
        }
        mHandler.postDelayed(mTick, TICK_MILLIS);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A button detached mid-count stops without calling onCountDownEnd.
        mHandler.removeCallbacks(mTick);
        super.onDetachedFromWindow();
    }
}
