/*
 * Click listener that forwards the clicked view to the stored recommend-user card's gotoUserInfo.
 * The constructor is private, so instances come from create.
 */
package com.xiaomi.bbs.activity.forum.widget;

import android.view.View;

final class EssayRecommendUserClickListener implements View.OnClickListener {
    private final EssayRecommendUserCard card;

    private EssayRecommendUserClickListener(EssayRecommendUserCard card) {
        this.card = card;
    }

    public static View.OnClickListener create(EssayRecommendUserCard card) {
        return new EssayRecommendUserClickListener(card);
    }

    @Override
    public void onClick(View view) {
        card.gotoUserInfo(view);
    }
}
