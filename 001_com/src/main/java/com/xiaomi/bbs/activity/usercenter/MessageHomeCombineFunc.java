/*
 * Stateless, shared RxJava Func2 that merges two results. call casts both arguments to BaseResult
 * and passes them, first then second, to MessageHomeFragment.combineResults, returning whatever
 * that produces.
 */
package com.xiaomi.bbs.activity.usercenter;

import com.xiaomi.bbs.model.api.BaseResult;

import rx.functions.Func2;

final class MessageHomeCombineFunc implements Func2 {
    private static final MessageHomeCombineFunc instance = new MessageHomeCombineFunc();

    private MessageHomeCombineFunc() {
    }

    public static Func2 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object systemResult, Object privateResult) {
        return MessageHomeFragment.combineResults((BaseResult) systemResult, (BaseResult) privateResult);
    }
}
