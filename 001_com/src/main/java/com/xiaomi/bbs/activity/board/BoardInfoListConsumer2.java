package com.xiaomi.bbs.activity.board;

import com.xiaomi.bbs.model.BoardInfoList;

import rx.functions.Action1;

/**
 * Stateless singleton passing each emitted BoardInfoList to BoardFragment.fillSubForums; other
 * types fail the cast.
 */
final class BoardInfoListConsumer2 implements Action1 {
    private static final BoardInfoListConsumer2 instance = new BoardInfoListConsumer2();

    private BoardInfoListConsumer2() {
    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public void call(Object o) {
        BoardFragment.fillSubForums((BoardInfoList) o);
    }
}
