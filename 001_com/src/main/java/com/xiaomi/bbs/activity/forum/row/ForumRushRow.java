/*
 * Shows a countdown for a timed rush event. Before the start it counts down to the start, during
 * the event it counts down to the end, and afterwards it shows an ended message, with a supplies
 * line below. bind converts the timestamps from seconds to milliseconds, cancels any running timer
 * and starts a one-second RxJava interval that updates the title on the main thread. When the
 * start countdown reaches zero, the row rebinds itself to switch to the end countdown. The
 * subscription is cancelled on each rebind and when the view leaves the window, so each row runs
 * at most one timer.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.forum.ForumRowFactory;
import com.xiaomi.bbs.activity.forum.ForumViewItem;
import com.xiaomi.bbs.activity.forum.model.ForumRushData;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ForumRushRow extends RelativeLayout implements ForumViewItem {
    TextView titleView;
    private TextView subTitleView;
    /**
     * The active one-second ticker, or null when none is running.
     */
    private Subscription countdownSubscription;

    /**
     * Event bounds in epoch milliseconds, set by bind and read again by the ticker on each tick.
     */
    long startTime;
    long endTime;

    public ForumRushRow(Context context) {
        this(context, null);
    }

    public ForumRushRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumRushRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.new_forum_viewer_rush_item, this);
        titleView = (TextView) findViewById(com.xiaomi.passport.R.id.title);
        subTitleView = (TextView) findViewById(R.id.sub_title);
    }

    @Override
    public void initLayout(int position, ForumRowFactory.ForumRowWrap data) {
        int padding = getResources().getDimensionPixelOffset(R.dimen.forumDefaultPadding);
        setPadding(padding, padding, padding, padding);
    }

    @Override
    public void bind(final ForumRowFactory.ForumRowWrap wrap) {
        ForumRushData rushData = wrap.content.getForumRushData();
        long currentTime = System.currentTimeMillis();
        // The model gives seconds; multiplying by 1000L gives milliseconds as a long.
        endTime = rushData.getEndTime() * 1000L;
        startTime = rushData.getStartTime() * 1000L;
        // Stops any ticker left from an earlier bind of this recycled row before a new state is
        // chosen.
        cancelCountdown();
        // When start is not before end, no branch runs and the title keeps its previous text.
        if (startTime < endTime) {
            if (startTime > currentTime) {
                // The text is set at once because the interval emits its first tick only after one
                // second.
                String remaining = formatRemaining(startTime - System.currentTimeMillis());
                titleView.setText(String.format("距抢楼开始还有 %s", remaining));
                cancelCountdown();
                countdownSubscription = Observable.interval(1, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(tick -> {
                            // Each tick recomputes the time left from the clock instead of
                            // counting down, so a delayed tick still shows the correct time.
                            long left = startTime - System.currentTimeMillis();
                            if (left > 0L) {
                                titleView.setText(String.format("距抢楼开始还有 %s", formatRemaining(left)));
                            } else {
                                // the rush has started: rebind to switch to the end countdown
                                cancelCountdown();
                                // With the same wrap, bind re-reads the clock, which is now at or
                                // past the start, so it takes the end-countdown branch.
                                bind(wrap);
                            }
                        });
            } else if (endTime > currentTime) {
                String remaining = formatRemaining(endTime - System.currentTimeMillis());
                titleView.setText(String.format("距抢楼结束还有 %s", remaining));
                cancelCountdown();
                countdownSubscription = Observable.interval(1, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(tick -> {
                            long left = endTime - System.currentTimeMillis();
                            if (left > 0L) {
                                titleView.setText(String.format("距抢楼结束还有 %s", formatRemaining(left)));
                            } else {
                                cancelCountdown();
                                titleView.setText("抢楼已结束");
                            }
                        });
            } else {
                titleView.setText("抢楼已结束");
            }
        }
        subTitleView.setText(rushData.getSupplies().trim());
    }

    /**
     * Splits the milliseconds into days, hours, minutes and seconds. For example, 90061000 ms is
     * 90061 s, which gives 1501 min and 1 s, then 25 h and 1 min, then 1 day and 1 h, so the
     * result is "1天 01:01:01". The day count is not zero-padded.
     */
    String formatRemaining(long millis) {
        long second = millis / 1000;
        long minute = second / 60;
        second = second % 60;
        long hour = minute / 60;
        minute = minute % 60;
        long day = hour / 24;
        hour = hour % 24;

        return String.format("%d天 %02d:%02d:%02d", day, hour, minute, second);
    }

    /**
     * Can be called repeatedly; with no ticker it only leaves the field null.
     */
    final void cancelCountdown() {
        if (countdownSubscription != null) {
            countdownSubscription.unsubscribe();
        }
        countdownSubscription = null;
    }

    /**
     * Stops the ticker once the row leaves the window, so it no longer updates a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelCountdown();
    }
}
