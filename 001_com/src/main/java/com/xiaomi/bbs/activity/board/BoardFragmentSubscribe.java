package com.xiaomi.bbs.activity.board;

import rx.Observable;
import rx.Subscriber;

/**
 * OnSubscribe bound to one fragment; each new subscriber is handed to
 * BoardFragment.emitBoardsFromAssets, which drives its emissions.
 */
final class BoardFragmentSubscribe implements Observable.OnSubscribe {
    private final BoardFragment fragment;

    private BoardFragmentSubscribe(BoardFragment fragment) {
        this.fragment = fragment;
    }

    public static Observable.OnSubscribe create(BoardFragment fragment) {
        return new BoardFragmentSubscribe(fragment);
    }

    @Override
    public void call(Object o) {
        fragment.emitBoardsFromAssets((Subscriber) o);
    }
}
