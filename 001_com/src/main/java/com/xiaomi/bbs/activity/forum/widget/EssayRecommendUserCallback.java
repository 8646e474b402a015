/*
 * RxJava Action0 that, when called, tells the stored recommend-user card that its follow
 * succeeded. Instances come only from create.
 */
package com.xiaomi.bbs.activity.forum.widget;

import rx.functions.Action0;

final class EssayRecommendUserCallback implements Action0 {
    private final EssayRecommendUserCard card;

    private EssayRecommendUserCallback(EssayRecommendUserCard card) {
        this.card = card;
    }

    public static Action0 create(EssayRecommendUserCard card) {
        return new EssayRecommendUserCallback(card);
    }

    @Override
    public void call() {
        card.onFollowSuccess();
    }
}
