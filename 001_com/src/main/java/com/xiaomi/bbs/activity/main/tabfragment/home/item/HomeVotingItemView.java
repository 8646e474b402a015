/*
 * Home feed item for a poll that shows the subject, the vote count, a status badge and a shared
 * bottom bar. The views are looked up once in onFinishInflate, so bind can run only after
 * inflation. bind writes the model's extra fields, its author and its counters into those views.
 */
package com.xiaomi.bbs.activity.main.tabfragment.home.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.main.tabfragment.home.HomeBean;
import com.xiaomi.bbs.activity.main.tabfragment.home.HomeItemCommonBottomView;

public class HomeVotingItemView extends BaseHomeItem {

    private TextView subjectView;

    private TextView votingAmountView;
    private TextView voteStatusView;

    // bottomView
    private HomeItemCommonBottomView bottomView;

    public HomeVotingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        subjectView = (TextView) findViewById(R.id.tvSubject);
        votingAmountView = (TextView) findViewById(R.id.tvVotingAmount);
        voteStatusView = (TextView) findViewById(R.id.tvVoteStatus);

        bottomView = (HomeItemCommonBottomView) findViewById(R.id.rlCommonBottom);
    }

    @Override
    public void bind(HomeBean.DataBodyItemBean model) {
        initSubject(subjectView, model);
        // Without extra, the count and badge are cleared of the previously bound item's text and
        // style.
        if (model.extra != null) {
            // The amount is written as a plain decimal string, so 1234 shows as "1234".
            votingAmountView.setText(String.valueOf(model.extra.amount));
            // Status 0 shows the ended badge (已结束) in the hint color; every other value, negatives
            // included, shows the in-progress badge (投票中) in white.
            if (model.extra.status == 0) {
                voteStatusView.setText("已结束");
                voteStatusView.setTextColor(getResources().getColor(R.color.mini_input_hint_color));
                voteStatusView.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_voted));
            } else {
                voteStatusView.setText("投票中");
                voteStatusView.setTextColor(getResources().getColor(R.color.white));
                voteStatusView.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_voting));
            }
        } else {
            votingAmountView.setText("");
            voteStatusView.setText("");
            voteStatusView.setBackgroundDrawable(null);
        }

        // Author, views, likes and replies go to the shared bottom bar on every bind, with 2 as a
        // fixed last argument for all poll items.
        bottomView.updateDate(
                model.author,
                model.views,
                model.likes,
                model.replies,
                2);
    }
}
