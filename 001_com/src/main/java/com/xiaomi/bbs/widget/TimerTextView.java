/*
 * setTime stores the time left and shows it. startCountDown turns that time into an end instant on
 * the elapsed-realtime clock and posts mTick. Each tick works out the time left from the clock,
 * not by subtracting a second, so late ticks don't add up to drift. showTime records every value
 * it shows in mTimeLeft, so a stopped countdown restarts from the last value shown. While a
 * countdown runs, the next tick overwrites anything passed to setTime.
 */
package com.xiaomi.bbs.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text that counts down a time left, once a second, as prefix + time + suffix. With a separator
 * the time reads "2天 05:03:09", else "2天5小时3分9秒"; leading zero units are left out unless
 * needWhole() was called. The listener hears each tick and the end.
 */
public class TimerTextView extends TextView {

    public interface TimerListener {
        void onTick(long millisLeft);

        void onFinish();
    }

    private long mTimeLeft;
    private long mEndAt;
    private boolean mRunning;
    private boolean mWhole;
    private String mSeparator;
    private String mPrefix = "";
    private String mSuffix = "";
    private TimerListener mListener;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // A tick that was already queued when the countdown stopped returns without redrawing
            // or calling the listener.
            if (!mRunning) {
                return;
            }
            long left = Math.max(0, mEndAt - SystemClock.elapsedRealtime());
            showTime(left);
            if (left <= 0) {
                mRunning = false;
                if (mListener != null) {
                    mListener.onFinish();
                }
                return;
            }
            if (mListener != null) {
                mListener.onTick(left);
            }
            // The wait is shortened near the end: with 400 ms left, the next tick comes at the end
            // instant, shows zero and calls onFinish.
            postDelayed(this, Math.min(1000, left));
        }
    };

    public TimerTextView(Context context) {
        super(context);
    }

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSeparator(String separator) {
        mSeparator = separator;
    }

    public void needWhole() {
        mWhole = true;
    }

    public void setPrefixText(String prefix) {
        mPrefix = prefix == null ? "" : prefix;
    }

    public void setSuffixText(String suffix) {
        mSuffix = suffix == null ? "" : suffix;
    }

    public void setOnTimerListener(TimerListener listener) {
        mListener = listener;
    }

    /** Sets the time left, in milliseconds, and shows it. */
    public void setTime(long millis) {
        showTime(Math.max(0, millis));
    }

    public void startCountDown() {
        // Stopping first drops any pending tick, so a restart never leaves two tick chains
        // running.
        stopCountDown();
        mRunning = true;
        // If setTime was never called, mTimeLeft is 0, so the first tick shows zero and finishes
        // at once.
        mEndAt = SystemClock.elapsedRealtime() + mTimeLeft;
        post(mTick);
    }

    public void stopCountDown() {
        mRunning = false;
        removeCallbacks(mTick);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The pending tick is dropped so a detached view stops posting itself.
        removeCallbacks(mTick);
    }

    private void showTime(long millis) {
        mTimeLeft = millis;
        setText(mPrefix + format(millis) + mSuffix);
    }

    /**
     * Millis are cut to whole seconds, so 999 ms shows as zero seconds. For 190989000 ms, secs is
     * 190989: 2 days, 5 hours, 3 minutes and 9 seconds. That gives "2天 05:03:09" with ":" as
     * separator, and "2天5小时3分9秒" without one.
     */
    String format(long millis) {
        long secs = millis / 1000;
        long days = secs / 86400;
        long hours = secs / 3600 % 24;
        long minutes = secs / 60 % 60;
        long seconds = secs % 60;
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append(mSeparator != null ? "天 " : "天");
        }
        if (mSeparator != null) {
            // Minutes and seconds always show; days show only when nonzero, even with needWhole.
            if (mWhole || days > 0 || hours > 0) {
                sb.append(two(hours)).append(mSeparator);
            }
            sb.append(two(minutes)).append(mSeparator).append(two(seconds));
        } else {
            if (mWhole || days > 0 || hours > 0) {
                sb.append(hours).append("小时");
            }
            sb.append(minutes).append("分").append(seconds).append("秒");
        }
        return sb.toString();
    }

    private static String two(long v) {
        // Pads 0 to 9 to two digits; 10 and above are used as they are.
        return v < 10 ? "0" + v : String.valueOf(v);
    }
}
