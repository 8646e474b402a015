/*
 * Shared, stateless Func1 that maps each BaseResult through BoardFragment2.extractNetworkData. A
 * non-BaseResult input throws ClassCastException at the cast.
 */
package com.xiaomi.bbs.activity.board;

import com.xiaomi.bbs.model.api.BaseResult;

import rx.functions.Func1;

final class BoardFragment2ResultMapper2 implements Func1 {
    private static final BoardFragment2ResultMapper2 instance = new BoardFragment2ResultMapper2();

    private BoardFragment2ResultMapper2() {
    }

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        return BoardFragment2.extractNetworkData((BaseResult) o);
    }
}
