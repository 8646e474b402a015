package com.xiaomi.bbs.activity.board;

import com.xiaomi.bbs.model.api.BaseResult;

import rx.functions.Action1;

/**
 * Stateless singleton passing each BaseResult to BoardFragment2.saveResult; other input types
 * fail the cast.
 */
final class BoardFragment2ResultConsumer implements Action1 {
    private static final BoardFragment2ResultConsumer instance = new BoardFragment2ResultConsumer();

    private BoardFragment2ResultConsumer() {
    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public void call(Object o) {
        BoardFragment2.saveResult((BaseResult) o);
    }
}
