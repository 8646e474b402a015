package com.xiaomi.bbs.activity.board;

import com.xiaomi.bbs.model.api.BaseResult;

import rx.functions.Func1;

/**
 * Stateless Func1 mapping a BaseResult through BoardFragment2.isResultPresent; other input
 * types fail the cast.
 */
final class BoardFragment2ResultMapper implements Func1 {
    private static final BoardFragment2ResultMapper instance = new BoardFragment2ResultMapper();

    private BoardFragment2ResultMapper() {
    }

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        return BoardFragment2.isResultPresent((BaseResult) o);
    }
}
