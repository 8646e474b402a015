package com.xiaomi.bbs.activity.board;

import com.xiaomi.bbs.model.BoardInfoList;

import rx.functions.Action1;

/**
 * Stateless singleton passing each BoardInfoList to BoardFragment2.fillSubForums; other input types
 * fail the cast.
 */
final class BoardFragment2InfoListConsumer implements Action1 {
    private static final BoardFragment2InfoListConsumer instance = new BoardFragment2InfoListConsumer();

    private BoardFragment2InfoListConsumer() {
    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public void call(Object o) {
        BoardFragment2.fillSubForums((BoardInfoList) o);
    }
}
