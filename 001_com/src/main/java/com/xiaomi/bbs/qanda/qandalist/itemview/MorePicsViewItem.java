/*
 * Renders a question row whose recommended answer carries two or more images, with the title, an
 * optional reward, a summary of the answer and the shared bottom bar. newView inflates the layout,
 * caches every child view in fields and tags the root with this object. bindView must come after
 * newView and fills the cached views in four steps: reward and title, summary, images, then the
 * bottom bar. When mIsRecommendType is set, the reward, time and answer button are hidden.
 */
package com.xiaomi.bbs.qanda.qandalist.itemview;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.qanda.qandalist.QAndAInfoResult;
import com.xiaomi.bbs.qanda.qandalist.RecommendAnswer;
import com.xiaomi.bbs.util.StringUtils;

/**
 * 带有多张图片
 */

public class MorePicsViewItem extends QAndAItemBaseView {

    private TextView titleView;
    private TextView rewardView;
    private TextView summaryView;
    private LinearLayout imageLayout;
    private SimpleDraweeView imageOne;
    private SimpleDraweeView imageTwo;
    private RelativeLayout imageThreeContainer;
    private SimpleDraweeView imageThree;
    private TextView imageCountView;
    QAndAItemBottom bottomView;

    @Override
    public View newView(Context context, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.item_q_and_a_more_picture, parent, false);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        rewardView = (TextView) view.findViewById(R.id.tvRewardWealth);
        summaryView = (TextView) view.findViewById(R.id.tvSummary);
        imageLayout = (LinearLayout) view.findViewById(R.id.llImage);
        imageOne = (SimpleDraweeView) view.findViewById(R.id.ivOne);
        imageTwo = (SimpleDraweeView) view.findViewById(R.id.ivTwo);
        imageThreeContainer = (RelativeLayout) view.findViewById(R.id.rlThreePicContainer);
        imageThree = (SimpleDraweeView) view.findViewById(R.id.ivThree);
        imageCountView = (TextView) view.findViewById(R.id.tvImageCount);
        bottomView = (QAndAItemBottom) view.findViewById(R.id.bottomLayout);

        view.setTag(this);
        return view;
    }

    @Override
    public void bindView(Context context, QAndAInfoResult result) {
        // A null result returns early and leaves the recycled views showing whatever they last
        // held.
        if (result == null) {
            return;
        }
        showRewardAndTitle(context, result.getRewardPrice(), result.title);
        showReplySummary(context, result.recommendAnswer);
        showImages(context, result.recommendAnswer);
        bindBottom(context, result);
    }

    private void showRewardAndTitle(Context context, int rewardPrice, String title) {
        // A zero reward or recommend mode shows the plain title. Otherwise the absolute amount is
        // shown, so -5 and 5 both display "5", and the title is formatted through the
        // start_blank_title string.
        if (rewardPrice == 0 || mIsRecommendType) {
            rewardView.setVisibility(View.GONE);
            titleView.setText(title);
        } else {
            rewardView.setVisibility(View.VISIBLE);
            rewardView.setText(String.valueOf(Math.abs(rewardPrice)));
            titleView.setText(String.format(context.getResources().getString(R.string.start_blank_title), title));
        }
    }

    private void showReplySummary(Context context, RecommendAnswer recommendAnswer) {
        if (recommendAnswer == null) {
            summaryView.setVisibility(View.GONE);
        } else if (StringUtils.isEmpty(recommendAnswer.message)) {
            summaryView.setVisibility(View.GONE);
        } else {
            // Empty or "0" likes show the message alone. Any other value is parsed as an int to
            // pick the plural form, so it must be a decimal number here.
            if (StringUtils.isEmpty(recommendAnswer.likes) || "0".equals(recommendAnswer.likes)) {
                summaryView.setVisibility(View.VISIBLE);
                summaryView.setText(recommendAnswer.message);
            } else {
                summaryView.setVisibility(View.VISIBLE);
                String format = context.getResources().getQuantityString(R.plurals.start_bold, Integer.parseInt(recommendAnswer.likes));
                // The chosen format receives the likes text and then the message, and the result
                // is rendered as HTML; for example, likes "12" picks the plural form for 12.
                summaryView.setText(Html.fromHtml(String.format(format, recommendAnswer.likes, recommendAnswer.message)));
            }
        }
    }

    private void showImages(Context context, RecommendAnswer recommendAnswer) {
        // Fewer than two URLs hide the whole image row. Otherwise the first two slots are always
        // filled from indices 0 and 1.
        if (recommendAnswer != null && recommendAnswer.imgUrls != null && recommendAnswer.imgUrls.size() > 1) {
            int imageSize = recommendAnswer.imgUrls.size();
            // The third slot is reset first because the row may be recycled. INVISIBLE rather than
            // GONE keeps that slot's space in the row.
            imageThreeContainer.setVisibility(View.INVISIBLE);
            imageLayout.setVisibility(View.VISIBLE);
            loadImage(imageOne, recommendAnswer.imgUrls.get(0));
            loadImage(imageTwo, recommendAnswer.imgUrls.get(1));
            if (imageSize > 2) {
                loadImage(imageThree, recommendAnswer.imgUrls.get(2));
                imageThreeContainer.setVisibility(View.VISIBLE);
                // The count badge shows the total only when there are more than three URLs; five
                // URLs, for example, show three images and the badge "5". With exactly two URLs
                // the badge is not touched, but its container stays invisible.
                if (imageSize > 3) {
                    imageCountView.setText(String.valueOf(imageSize));
                    imageCountView.setVisibility(View.VISIBLE);
                } else {
                    imageCountView.setVisibility(View.GONE);
                }
            }
        } else {
            imageLayout.setVisibility(View.GONE);
        }
    }

    private void bindBottom(Context context, QAndAInfoResult result) {
        bottomView.setAuthorName(result.user != null ? result.user.getName() : "");
        bottomView.setVipLevel(result.user != null ? result.user.getLevel() : 0);
        bottomView.setAnswerTime(result.dateline);
        bottomView.setReplies(result.replies);
        // Recommend mode hides the time and the answer button.
        bottomView.setTimeVisible(!mIsRecommendType);
        bottomView.setAnswerVisible(!mIsRecommendType);
        bottomView.setOnClickAnswerListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
