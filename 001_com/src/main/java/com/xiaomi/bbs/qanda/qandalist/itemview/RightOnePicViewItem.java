/*
 * Renders a question row with the title, an optional reward, one picture taken from the
 * recommended answer, and the shared bottom bar. newView inflates the layout, caches the child
 * views and tags the root with this object. bindView depends on those cached fields and fills the
 * title, the picture and the bottom bar, in that order.
 */
package com.xiaomi.bbs.qanda.qandalist.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.qanda.qandalist.QAndAInfoResult;

/**
 * 右侧带有图片
 */

public class RightOnePicViewItem extends QAndAItemBaseView {

    private ImageView imageView;
    private TextView titleView;
    private TextView rewardView;
    private QAndAItemBottom bottomView;

    @Override
    public View newView(Context context, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.item_q_and_a_right_one_picture, parent, false);
        imageView = (ImageView) view.findViewById(R.id.ivImage);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        rewardView = (TextView) view.findViewById(R.id.tvRewardWealth);
        bottomView = (QAndAItemBottom) view.findViewById(R.id.bottomLayout);

        view.setTag(this);
        return view;
    }

    @Override
    public void bindView(Context context, QAndAInfoResult result) {
        showRewardAndTitle(context, result.getRewardPrice(), result.title);
        // Requires a recommended answer with at least one image URL. Only the first URL is shown,
        // with solid_gray_line passed as the default.
        String imageUrl = result.recommendAnswer.imgUrls.get(0);
        loadImage(context, imageView, imageUrl, R.drawable.solid_gray_line);
        bindBottom(context, result);
    }

    private void showRewardAndTitle(Context context, int rewardPrice, String title) {
        // A zero reward or recommend mode shows the plain title. Otherwise the absolute reward is
        // shown, e.g. -3 as "3", and the title goes through the start_blank_title format.
        if (rewardPrice == 0 || mIsRecommendType) {
            rewardView.setVisibility(View.GONE);
            titleView.setText(title);
        } else {
            rewardView.setVisibility(View.VISIBLE);
            rewardView.setText(String.valueOf(Math.abs(rewardPrice)));
            titleView.setText(String.format(context.getResources().getString(R.string.start_blank_title), title));
        }
    }

    private void bindBottom(Context context, QAndAInfoResult result) {
        bottomView.setAuthorName(result.user != null ? result.user.getName() : "");
        bottomView.setVipLevel(result.user != null ? result.user.getLevel() : 0);
        bottomView.setAnswerTime(result.dateline);
        bottomView.setReplies(result.replies);
        // Unlike the title-only row, recommend mode here also hides the time and the answer
        // button.
        bottomView.setTimeVisible(!mIsRecommendType);
        bottomView.setAnswerVisible(!mIsRecommendType);
        bottomView.setOnClickAnswerListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
