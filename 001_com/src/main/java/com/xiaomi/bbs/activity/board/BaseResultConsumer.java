package com.xiaomi.bbs.activity.board;

import com.xiaomi.bbs.model.api.BaseResult;

import rx.functions.Action1;

/**
 * Stateless singleton that hands each emitted BaseResult to BoardFragment.saveBoards; other
 * types fail the cast.
 */
final class BaseResultConsumer implements Action1 {
    private static final BaseResultConsumer instance = new BaseResultConsumer();

    private BaseResultConsumer() {
    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public void call(Object o) {
        BoardFragment.saveBoards((BaseResult) o);
    }
}
