/*
 * Renders an event row with the subject, a countdown to the event's expiration, a status badge and
 * the shared author/views/likes/replies footer. bind fills the subject first. It then starts the
 * countdown from the extra data, or clears the timer and badge when there is none, and finally
 * updates the footer. When the timer finishes, its listener reads the clock again and switches the
 * badge to its ended state.
 */
package com.xiaomi.bbs.activity.main.tabfragment.home.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.main.tabfragment.home.HomeBean;
import com.xiaomi.bbs.activity.main.tabfragment.home.HomeItemCommonBottomView;
import com.xiaomi.bbs.widget.TimerTextView;

public class HomeActivityItemView extends BaseHomeItem {

    private TextView subjectView;

    private TimerTextView timerView;

    private TextView voteStatusView;

    private HomeItemCommonBottomView bottomView;

    public HomeActivityItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        subjectView = (TextView) findViewById(R.id.tvSubject);
        timerView = (TimerTextView) findViewById(R.id.tvTimer);
        voteStatusView = (TextView) findViewById(R.id.tvVoteStatus);
        bottomView = (HomeItemCommonBottomView) findViewById(R.id.rlCommonBottom);
    }

    @Override
    public void bind(HomeBean.DataBodyItemBean itemBean) {
        initSubject(subjectView, itemBean);
        // Without extra data the timer and status badge are cleared of whatever the previous bound
        // item left in them.
        if (itemBean.extra != null) {
            setupCountdown(itemBean.extra);
        } else {
            timerView.stopCountDown();
            timerView.setText("");
            voteStatusView.setText("");
            voteStatusView.setBackgroundDrawable(null);
        }
        bottomView.updateDate(itemBean.author, itemBean.views, itemBean.likes, itemBean.replies, 2);
    }

    /**
     * expiration is in seconds and is multiplied by 1000 to compare with the millisecond clock.
     * Example: expiration 1,000,100 s and now 1,000,000,000 ms leave 100,000 ms, so the badge
     * shows the open label and the timer runs for 100 s. A result at or below zero shows the ended
     * label with the timer at 0.
     */
    private void setupCountdown(final HomeBean.ExtraData extra) {
        final long currentTime = System.currentTimeMillis();
        timerView.setSeparator(":");
        timerView.needWhole();
        if (extra.expiration * 1000l - currentTime > 0) {
            voteStatusView.setText("报名中");
            voteStatusView.setTextColor(getResources().getColor(R.color.white));
            voteStatusView.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_voting));
            timerView.setTime(extra.expiration * 1000l - currentTime);
            // Stops any countdown left over from an earlier bind before starting the new one.
            timerView.stopCountDown();
            timerView.startCountDown();
        } else {
            voteStatusView.setText("已结束");
            voteStatusView.setTextColor(getResources().getColor(R.color.mini_input_hint_color));
            voteStatusView.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_voted));
            timerView.setTime(0);
        }
        // The listener is replaced on every bind and captures this bind's extra, so a finish event
        // checks the current item's expiration.
        timerView.setOnTimerListener(new TimerTextView.TimerListener() {
            @Override
            public void onTick(long millisLeft) {

            }

            @Override
            public void onFinish() {
                timerView.stopCountDown();
                long currentTime1 = System.currentTimeMillis();
                // Reads the clock again and switches to the ended badge only when the expiration
                // is strictly in the past. Otherwise the badge stays as it was.
                if (extra.expiration * 1000l - currentTime1 < 0) {
                    voteStatusView.setText("已结束");
                    voteStatusView.setTextColor(getResources().getColor(R.color.mini_input_hint_color));
                    voteStatusView.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_voted));
                    timerView.setTime(0);
                }
            }
        });
    }
}
