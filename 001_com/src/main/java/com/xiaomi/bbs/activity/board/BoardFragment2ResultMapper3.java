/*
 * Shared, stateless Func1 that maps each BaseResult through BoardFragment2.extractCacheData. A
 * non-BaseResult input throws ClassCastException at the cast.
 */
package com.xiaomi.bbs.activity.board;

import com.xiaomi.bbs.model.api.BaseResult;

import rx.functions.Func1;

final class BoardFragment2ResultMapper3 implements Func1 {
    private static final BoardFragment2ResultMapper3 instance = new BoardFragment2ResultMapper3();

    private BoardFragment2ResultMapper3() {
    }

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        return BoardFragment2.extractCacheData((BaseResult) o);
    }
}
