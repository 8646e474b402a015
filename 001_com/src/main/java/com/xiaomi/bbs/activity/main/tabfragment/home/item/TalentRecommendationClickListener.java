/*
 * Click handler for a talent recommendation entry. create pairs the item view with one user, and
 * each click opens that user's profile screen by miid and user name, using the view's context at
 * click time.
 */
package com.xiaomi.bbs.activity.main.tabfragment.home.item;

import android.view.View;

import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.activity.forum.model.EssayRecommendUserInfo;

final class TalentRecommendationClickListener implements View.OnClickListener {

    private final HomeTalentRecommendationItemView talentView;
    private final EssayRecommendUserInfo userInfo;

    /**
     * Private, so instances come only from create.
     */
    private TalentRecommendationClickListener(HomeTalentRecommendationItemView talentView, EssayRecommendUserInfo userInfo) {
        this.talentView = talentView;
        this.userInfo = userInfo;
    }

    public static View.OnClickListener create(HomeTalentRecommendationItemView talentView, EssayRecommendUserInfo userInfo) {
        return new TalentRecommendationClickListener(talentView, userInfo);
    }

    @Override
    public void onClick(View v) {
        UIHelper.gotoUserInfoActivity(talentView.getContext(), userInfo.getMiid(), userInfo.getUserName());
    }
}
