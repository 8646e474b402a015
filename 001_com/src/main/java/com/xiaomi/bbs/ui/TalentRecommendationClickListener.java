package com.xiaomi.bbs.ui;

import android.view.View;

import com.xiaomi.bbs.activity.forum.model.EssayRecommendUserInfo;

/**
 * Captures the recommendation and the user info when the listener is created, and passes both with
 * the clicked view on each click, so the info stays fixed per listener.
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
        CmsTalentRecommendation.access$5800(recommendation, info, view);
    }
}
