/*
 * Shows a timed post with a countdown. Before start_time it counts down to the start, during the
 * window it counts down to end_time, and afterwards it shows an ended state with zero time. The
 * extra data's times are in seconds and are multiplied by 1000 to compare with
 * System.currentTimeMillis. When a countdown finishes, the listener rereads the clock and moves
 * from the before-start state to the running state, restarting the timer toward the end.
 */
package com.xiaomi.bbs.activity.main.tabfragment.home.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.main.tabfragment.home.HomeBean;
import com.xiaomi.bbs.activity.main.tabfragment.home.HomeItemCommonBottomView;
import com.xiaomi.bbs.widget.TimerTextView;

public class HomeReaderRushItemView extends BaseHomeItem {
    private TextView subject;
    private HomeItemCommonBottomView bottomView;
    private TimerTextView timer;
    private TextView voteStatus;
    private TextView hadVoting;

    public HomeReaderRushItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        subject = (TextView) findViewById(R.id.tvSubject);
        timer = (TimerTextView) findViewById(R.id.tvTimer);
        voteStatus = (TextView) findViewById(R.id.tvVoteStatus);
        hadVoting = (TextView) findViewById(R.id.tvHadVoting);
        bottomView = (HomeItemCommonBottomView) findViewById(R.id.rlCommonBottom);
    }

    @Override
    public void bind(final HomeBean.DataBodyItemBean info) {
        initSubject(subject, info);
        // Without extra data the status and timer are cleared of whatever state an earlier bind
        // left them in.
        if (info.extra != null) {
            bindCountdown(info.extra);
        } else {
            timer.stopCountDown();
            timer.setText("");
            hadVoting.setText("");
            voteStatus.setText("");
            voteStatus.setBackgroundDrawable(null);
        }
        bottomView.updateDate(info.author, info.views, info.likes, info.replies, 2);
    }

    /**
     * The L suffix makes each product a long, so a seconds value near 1.7 billion becomes about
     * 1.7e12 ms instead of overflowing an int. The current time is read once, so all three branch
     * tests compare against the same instant.
     */
    private void bindCountdown(final HomeBean.ExtraData extraData) {
        long currentTime = System.currentTimeMillis();

        timer.setSeparator(":");
        timer.needWhole();

        if (extraData.start_time * 1000L - currentTime > 0) {
            voteStatus.setText("未开始");
            voteStatus.setTextColor(getResources().getColor(R.color.mini_input_hint_color));
            voteStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_voted));

            hadVoting.setText("距离抢楼开始");
            timer.setTime(extraData.start_time * 1000L - currentTime);
            // Stopping and then starting restarts the timer from the newly set time instead of
            // continuing an earlier countdown.
            timer.stopCountDown();
            timer.startCountDown();
        } else {
            // Reached when start_time is now or in the past; this label is set in both the running
            // case and the ended case.
            hadVoting.setText("距离抢楼结束");
            if ((extraData.end_time) * 1000L - currentTime > 0) {
                voteStatus.setText("抢楼中");
                voteStatus.setTextColor(getResources().getColor(R.color.white));
                voteStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_voting));

                timer.setTime((extraData.end_time) * 1000L - currentTime);
                timer.stopCountDown();
                timer.startCountDown();
            } else {
                voteStatus.setText("已结束");
                voteStatus.setTextColor(getResources().getColor(R.color.mini_input_hint_color));
                voteStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_voted));

                // Ended: the timer shows zero and no countdown is started.
                timer.setTime(0);
            }
        }

        // Set after the state is chosen, and it rereads extraData and the clock in onFinish, so
        // the same listener serves both the before-start and the running countdowns.
        timer.setOnTimerListener(new TimerTextView.TimerListener() {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                timer.stopCountDown();
                long current = System.currentTimeMillis();
                // Both tests use strict comparisons, so a finish that lands exactly on end_time
                // matches neither branch and leaves the views as they were.
                if (current > extraData.start_time * 1000L && (extraData.end_time) * 1000L - current > 0) {
                    voteStatus.setText("抢楼中");
                    voteStatus.setTextColor(getResources().getColor(R.color.white));
                    voteStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_voting));
                    hadVoting.setText("距离抢楼结束");
                    timer.setTime((extraData.end_time) * 1000L - current);
                    timer.startCountDown();
                } else if ((extraData.end_time) * 1000L - current < 0) {
                    voteStatus.setText("已结束");
                    voteStatus.setTextColor(getResources().getColor(R.color.mini_input_hint_color));
                    voteStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_voted));

                    timer.setTime(0);
                }
            }
        });
    }
}
