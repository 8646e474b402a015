package com.xiaomi.bbs.activity.board;

import com.xiaomi.bbs.model.api.BaseResult;

import rx.functions.Func1;

/**
 * Stateless Func1 mapping a BaseResult through BoardFragment.extractData; inputs of other
 * types fail the cast.
 */
final class BoardFragmentResultMapper implements Func1 {
    private static final BoardFragmentResultMapper instance = new BoardFragmentResultMapper();

    private BoardFragmentResultMapper() {
    }

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        return BoardFragment.extractData((BaseResult) o);
    }
}
