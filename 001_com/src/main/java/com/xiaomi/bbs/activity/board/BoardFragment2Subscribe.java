package com.xiaomi.bbs.activity.board;

import rx.Observable;
import rx.Subscriber;

/**
 * OnSubscribe bound to one BoardFragment2; each new subscriber is passed to
 * BoardFragment2.readLocalBoards, which drives its emissions.
 */
final class BoardFragment2Subscribe implements Observable.OnSubscribe {
    private final BoardFragment2 fragment;

    private BoardFragment2Subscribe(BoardFragment2 fragment) {
        this.fragment = fragment;
    }

    public static Observable.OnSubscribe create(BoardFragment2 fragment) {
        return new BoardFragment2Subscribe(fragment);
    }

    @Override
    public void call(Object o) {
        BoardFragment2.readLocalBoards(fragment, (Subscriber) o);
    }
}
