/*
 * A single-line banner that attaches itself to a parent view and shows a countdown text during an
 * event's pre-start window. A broadcast with the event data starts a Timer that ticks once per
 * second on its own thread. Each tick posts to UIHandler, which runs on the thread that built the
 * view and rewrites "{time}" in the marquee text with the time left. At zero it stops the task and
 * hides the banner. Detaching from the window cancels the Timer and replaces it, so a later
 * broadcast can start a fresh countdown.
 */
package com.xiaomi.bbs.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.ActivityInfo;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class MarqueeView extends ActivityTextView {
    public static final int DEFAULT_MARGIN_TOP = 150;

    private String mText;
    private long countDownTime;

    /**
     * Set when a countdown is running, cleared by the END message, and checked by show().
     */
    private boolean inCountDown;       //是否倒计时进行中
    private TimerTask timeTickTask;
    private Timer timer = new Timer();
    private UIHandler handler = new UIHandler();

    /**
     * The top offset is in pixels, not dp, and is applied when the layout params are built.
     */
    private int marginTop = 150;
    private int mHeight = Coder.dip2px(30);

    protected boolean hasAnim = false;

    private ActivityInfo lastActivityInfo;

    public MarqueeView(ViewGroup parentView) {
        this(parentView.getContext());
        // The constructor styles the view and adds it to the parent, starting hidden with a single
        // space as text.
        applyTo(parentView);
    }

    private MarqueeView(Context context) {
        super(context);
    }

    private void applyTo(ViewGroup parentView) {
        setBackgroundResource(R.color.black_60_transparent);
        setTextColor(getResources().getColor(R.color.white));
        setSingleLine();
        setTextSize(12);
        setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
        setGravity(Gravity.CENTER);

        parentView.addView(this);

        setText(" ");
        setVisibility(View.GONE);
    }

    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    protected void applyLayout() {
        // Full width, 30 dp high, offset from the top by marginTop pixels. setMarginTop has to be
        // called before the layout is applied to take effect.
        // The home screens host it in a RelativeLayout or a FrameLayout; the params match the parent.
        ViewGroup.MarginLayoutParams params = getParent() instanceof FrameLayout
                ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight)
                : new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight);
        params.setMargins(0, marginTop, 0, 0);
        this.setLayoutParams(params);
        this.setClickable(true);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
    }

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    @Override
    public void show() {
        // show() only works during a countdown, so a caller cannot reveal the banner outside that
        // window.
        if (inCountDown) {
            super.show();
        }
    }

    @Override
    protected void onActivityStatusChange(Intent intent) {
        LogUtil.d("MarqueeView:Activity", "onActivityStatusChange");
        // Only the activity action is handled. Its "start" extra false hides the banner; when
        // true, the payload and the sender's currentTime decide what happens.
        if (intent != null && TextUtils.equals("com.xiaomi.bbs.activityAction", intent.getAction())) {
            long currentTime = intent.getLongExtra("currentTime", -1);
            boolean start = intent.getBooleanExtra("start", false);
            if (!start) {
                hide();
            } else {
                ActivityInfo data = (ActivityInfo)intent.getSerializableExtra("data");
                if (data != null) {
                    lastActivityInfo = data;

                    long countdown_time = data.countdown_time;
                    long start_time = data.start_time;
                    LogUtil.d(MarqueeView.class.getSimpleName(), "currentTime:" + currentTime + ",countdown_time" + countdown_time + ",start_time:" + start_time + ",data.marquee:" + data.marquee);
                    // The banner appears only while currentTime lies between countdown_time and
                    // start_time, inclusive, and only when the text has a "{time}" placeholder to
                    // fill.
                    if (currentTime >= countdown_time && currentTime <= start_time) {
                        if (data.marquee.contains("{time}")) {
                            inCountDown = true;
                            // The null check keeps repeated broadcasts from scheduling a second
                            // ticking task while one is running.
                            if (timeTickTask == null) {
                                // The difference is counted down by one per tick, every 1000 ms,
                                // and formatted as seconds by getTimeFormat. For example, 3725
                                // becomes 1 hour, 2 minutes and 5 seconds.
                                countDownTime = start_time - currentTime;
                                timeTickTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        countDownTime--;
                                        if (countDownTime <= 0) {
                                            handler.sendEmptyMessage(UIHandler.END);
                                        } else {
                                            handler.sendEmptyMessage(UIHandler.UPDATE);
                                        }
                                    }
                                };
                                // The first tick runs at once, so the placeholder is replaced
                                // without waiting a second.
                                timer.schedule(timeTickTask, 0, 1000);
                            }

                            show();
                        } else {
                            hide();
                        }
                    } else {
                        hide();
                    }
                    mText = data.marquee;
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A cancelled Timer cannot take new tasks, so a new one is made. The task is cleared so
        // the next broadcast passes the null check and schedules again.
        timer.purge();
        timer.cancel();
        timer = new Timer();
        timeTickTask = null;
        handler.removeCallbacks(null);
    }

    /**
     * Splits seconds into hours, minutes and seconds, and drops the hour part when it is zero. For
     * example, 125 becomes 2 minutes and 5 seconds.
     */
    private String getTimeFormat(long countDownTime) {
        int hours;
        int minutes;
        int seconds;
        hours = (int)(countDownTime / 3600);
        countDownTime -= hours * 3600;
        minutes = (int)(countDownTime / 60);
        countDownTime -= minutes * 60;
        seconds = (int)countDownTime;
        if (hours == 0)
            return String.format("%d分%d秒", minutes, seconds);
        return String.format("%d小时%d分%d秒", hours, minutes, seconds);
    }

    /**
     * Created as a field with the no-argument Handler constructor, so messages from the Timer
     * thread are handled on the thread that constructed the view.
     */
    private class UIHandler extends Handler {
        public static final int UPDATE = 100;
        public static final int END = 101;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE:
                    MarqueeView.this.setText(mText.replace("{time}", getTimeFormat(countDownTime)));
                    break;
                case END:
                    // END cancels and drops the task and clears inCountDown before hiding, which
                    // makes a later broadcast able to start again.
                    if (timeTickTask != null) {
                        timeTickTask.cancel();
                        timeTickTask = null;
                    }
                    timer.purge();
                    inCountDown = false;
                    hide();
                    break;
            }
        }
     };
}
