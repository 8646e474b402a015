package com.xiaomi.bbs.activity.board;

import rx.Observable;

/**
 * Adapts an Observable through BoardFragment.applyResultTransform for use with compose; input must be
 * an Observable.
 */
final class BoardFragmentTransformer implements Observable.Transformer {
    private final BoardFragment fragment;

    private BoardFragmentTransformer(BoardFragment fragment) {
        this.fragment = fragment;
    }

    public static Observable.Transformer create(BoardFragment fragment) {
        return new BoardFragmentTransformer(fragment);
    }

    @Override
    public Object call(Object o) {
        return fragment.applyResultTransform((Observable) o);
    }
}
