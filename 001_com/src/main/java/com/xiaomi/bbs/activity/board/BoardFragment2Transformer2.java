package com.xiaomi.bbs.activity.board;

import rx.Observable;

/**
 * Adapts an Observable through BoardFragment2.applyCacheTransform for use with compose; input must
 * be an Observable.
 */
final class BoardFragment2Transformer2 implements Observable.Transformer {
    private final BoardFragment2 fragment;

    private BoardFragment2Transformer2(BoardFragment2 fragment) {
        this.fragment = fragment;
    }

    public static Observable.Transformer create(BoardFragment2 fragment) {
        return new BoardFragment2Transformer2(fragment);
    }

    @Override
    public Object call(Object o) {
        return BoardFragment2.applyCacheTransform(fragment, (Observable) o);
    }
}
