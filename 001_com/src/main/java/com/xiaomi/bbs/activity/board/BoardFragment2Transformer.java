package com.xiaomi.bbs.activity.board;

import rx.Observable;

/**
 * Adapts an Observable through BoardFragment2.applyNetworkTransform for use with compose; input must be
 * an Observable.
 */
final class BoardFragment2Transformer implements Observable.Transformer {
    private final BoardFragment2 fragment;

    private BoardFragment2Transformer(BoardFragment2 fragment) {
        this.fragment = fragment;
    }

    public static Observable.Transformer create(BoardFragment2 fragment) {
        return new BoardFragment2Transformer(fragment);
    }

    @Override
    public Object call(Object o) {
        return BoardFragment2.applyNetworkTransform(fragment, (Observable) o);
    }
}
