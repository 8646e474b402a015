package com.xiaomi.bbs.activity.main.tabfragment.home;

import rx.functions.Action1;

/**
 * Stateless singleton that passes every Throwable from the stream to HomeFragment's error handler.
 */
final class HomeErrorAction implements Action1 {
	private static final HomeErrorAction INSTANCE = new HomeErrorAction();
	private HomeErrorAction(){}
	public static Action1 getInstance() {
		return INSTANCE;
	}
	@Override public void call(Object p1) {
		HomeFragment.access$11300((Throwable)p1);
	}
}
