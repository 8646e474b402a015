package com.xiaomi.bbs.ui;

import android.view.View;

import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.activity.forum.model.EssayRecommendUserInfo;

/**
 * Captures the recommendation and the user info when the listener is created, and on each click
 * opens that user's profile, as CmsTalentRecommendation's own card listener does, so the info
 * stays fixed per listener.
 */
final class TalentRecommendationClickListener implements View.OnClickListener {
    private final CmsTalentRecommendation recommendation;
    private final EssayRecommendUserInfo info;

    private TalentRecommendationClickListener(CmsTalentRecommendation recommendation, EssayRecommendUserInfo info) {
        this.recommendation = recommendation;
        this.info = info;
    }

    public static View.OnClickListener create(CmsTalentRecommendation recommendation, EssayRecommendUserInfo info) {
        return new TalentRecommendationClickListener(recommendation, info);
    }

    @Override
    public void onClick(View view) {
        UIHelper.gotoUserInfoActivity(recommendation.getContext(), info.getMiid(), info.getUserName());
    }
}
