package com.xiaomi.bbs.activity.board;

import com.xiaomi.bbs.model.BoardInfoList;

import rx.functions.Action1;

/**
 * Stateless singleton passing each emitted BoardInfoList to BoardFragment.mergeHotForums;
 * other types fail the cast.
 */
final class BoardInfoListConsumer implements Action1 {
    private static final BoardInfoListConsumer instance = new BoardInfoListConsumer();

    private BoardInfoListConsumer() {
    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public void call(Object o) {
        BoardFragment.mergeHotForums((BoardInfoList) o);
    }
}
