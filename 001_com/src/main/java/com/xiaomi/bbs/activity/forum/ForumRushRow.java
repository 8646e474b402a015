/*
 * Shows a floor-rush event with a live countdown. bind reads start and end times in seconds,
 * converts them to milliseconds and picks one of three states: before start, running, or ended.
 * For the first two states it starts an RxJava one-second interval on the computation scheduler,
 * with ticks delivered on the main thread, and onStartTick or onEndTick refreshes the title each
 * second. When the start countdown reaches zero, onStartTick rebinds so the end countdown takes
 * over. countdownSubscription holds the single running timer, which is cancelled before a new one
 * starts, when the state changes and when the view is detached.
 */
package com.xiaomi.bbs.activity.forum;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.forum.model.ForumRushData;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ForumRushRow extends RelativeLayout implements ForumViewItem {
    private TextView titleView;
    private TextView subTitleView;
    /**
     * Both times are stored on the view so the tick handlers read the values from the latest bind.
     */
    private long endTimeMillis;
    private long startTimeMillis;
    private Subscription countdownSubscription;

    public ForumRushRow(Context context) {
        this(context, null);
    }

    public ForumRushRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumRushRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.new_forum_viewer_rush_item, this);
        titleView = (TextView) findViewById(R.id.title);
        subTitleView = (TextView) findViewById(R.id.sub_title);
    }

    @Override
    public void initLayout(int type, ForumRowFactory.ForumRowWrap wrap) {
        int padding = getResources().getDimensionPixelOffset(R.dimen.forumDefaultPadding);
        setPadding(padding, padding, padding, padding);
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap wrap) {
        ForumRushData forumRushData = wrap.content.getForumRushData();
        long nowMillis = System.currentTimeMillis();
        // The data holds seconds, and multiplying by 1000L in long arithmetic gives milliseconds
        // comparable with System.currentTimeMillis().
        endTimeMillis = forumRushData.getEndTime() * 1000L;
        startTimeMillis = forumRushData.getStartTime() * 1000L;
        // Cancelling first stops a timer from an earlier bind of this reused view from writing to
        // the title.
        cancelCountdown();
        // When start is at or after end, no timer starts and the title is left unchanged; only the
        // subtitle is set below.
        if (startTimeMillis >= endTimeMillis) {  // 时间区间无效
        } else {
            if (startTimeMillis > nowMillis) {
                // The first text is set right away because interval waits one full second before
                // its first tick.
                titleView.setText(String.format("距抢楼开始还有 %s", formatDuration(startTimeMillis - System.currentTimeMillis())));
                cancelCountdown();
                countdownSubscription = Observable.interval(1, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(tick -> onStartTick(wrap, tick));
            } else {
                if (endTimeMillis > nowMillis) {
                    titleView.setText(String.format("距抢楼结束还有 %s", formatDuration(endTimeMillis - System.currentTimeMillis())));
                    cancelCountdown();
                    countdownSubscription = Observable.interval(1, TimeUnit.SECONDS)
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(tick -> onEndTick(tick));
                } else {
                    titleView.setText("抢楼已结束");
                }
            }
        }
        subTitleView.setText(forumRushData.getSupplies().trim());
    }

    final void onStartTick(ForumRowFactory.ForumRowWrap wrap, Long val) {
        long millis = startTimeMillis - System.currentTimeMillis();
        // Once the remaining time is zero or negative, the timer stops and bind runs again. This
        // time start is not after now, so bind starts the end countdown or shows the ended text.
        if (millis > 0) {
            titleView.setText(String.format("距抢楼开始还有 %s", formatDuration(millis)));
        } else {
            cancelCountdown();
            bind(wrap);  // rebind to set end time count down
        }
    }

    private void onEndTick(Long val) {
        long millis = endTimeMillis - System.currentTimeMillis();
        if (millis > 0) {
            titleView.setText(String.format("距抢楼结束还有 %s", formatDuration(millis)));
        } else {
            cancelCountdown();
            titleView.setText("抢楼已结束");
        }
    }

    // 总毫秒数转换为 d天 hh:mm:ss
    private String formatDuration(long millis) {
        long totalSeconds = millis / 1000;
        long totalMinutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        long totalHours = totalMinutes / 60;
        long minutes = totalMinutes % 60;
        long days = totalHours / 24;
        long hours = totalHours % 24;
        return String.format("%d天 %02d:%02d:%02d", days, hours, minutes, seconds);
    }

    private void cancelCountdown() {
        if (countdownSubscription != null) {
            countdownSubscription.unsubscribe();
        }
        // Setting the field to null after unsubscribing makes repeated calls harmless.
        countdownSubscription = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelCountdown();
    }
}
