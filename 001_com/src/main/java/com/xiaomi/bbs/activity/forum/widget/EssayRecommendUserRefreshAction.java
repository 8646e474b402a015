/*
 * RxJava Action0 whose call makes the stored recommend-user card run notifyDataSetChanged. It is
 * built only through create, since the constructor is private.
 */
package com.xiaomi.bbs.activity.forum.widget;

import rx.functions.Action0;

final class EssayRecommendUserRefreshAction implements Action0 {
    private final EssayRecommendUserCard card;

    private EssayRecommendUserRefreshAction(EssayRecommendUserCard card) {
        this.card = card;
    }

    public static Action0 create(EssayRecommendUserCard card) {
        return new EssayRecommendUserRefreshAction(card);
    }

    @Override
    public void call() {
        card.notifyDataSetChanged();
    }
}
