/*
 * Renders a question row with just the title, an optional reward and the shared bottom bar.
 * newView inflates the layout, caches the three child views and tags the root with this object, so
 * bindView, called afterwards, can fill them from a result.
 */
package com.xiaomi.bbs.qanda.qandalist.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.qanda.qandalist.QAndAInfoResult;

public class OnlyTitleViewItem extends QAndAItemBaseView {

    private TextView titleView;
    private TextView rewardView;
    private QAndAItemBottom bottomView;

    @Override
    public View newView(Context context, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.item_q_and_a_only_title, parent, false);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        rewardView = (TextView) view.findViewById(R.id.tvRewardWealth);
        bottomView = (QAndAItemBottom) view.findViewById(R.id.bottomLayout);

        view.setTag(this);
        return view;
    }

    @Override
    public void bindView(Context context, QAndAInfoResult result) {
        // A zero reward or recommend mode shows the plain title. Otherwise the absolute amount is
        // displayed, e.g. -20 as "20", and the title is formatted through start_blank_title.
        if (result.getRewardPrice() == 0 || mIsRecommendType) {
            rewardView.setVisibility(View.GONE);
            titleView.setText(result.title);
        } else {
            rewardView.setVisibility(View.VISIBLE);
            rewardView.setText(String.valueOf(Math.abs(result.getRewardPrice())));
            titleView.setText(String.format(context.getResources().getString(R.string.start_blank_title), result.title));
        }
        // A missing user gives an empty name and level 0, and level 0 hides the VIP badge.
        bottomView.setAuthorName(result.user != null ? result.user.getName() : "");
        bottomView.setVipLevel(result.user != null ? result.user.getLevel() : 0);
        bottomView.setAnswerTime(result.dateline);
        bottomView.setReplies(result.replies);
        bottomView.setOnClickAnswerListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
