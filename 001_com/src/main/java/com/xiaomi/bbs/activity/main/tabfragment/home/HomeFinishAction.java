package com.xiaomi.bbs.activity.main.tabfragment.home;

import rx.functions.Action0;

/**
 * Clears the given fragment's pending sign-info request when the stream ends.
 */
final class HomeFinishAction implements Action0 {
	private final HomeFragment fragment;
	private HomeFinishAction( HomeFragment fragment) { this.fragment = fragment; }
	public static Action0 create(HomeFragment fragment) {
		return new HomeFinishAction(fragment);
	}
	@Override public void call() {
		fragment.signInfoObservable = null;
	}
}
