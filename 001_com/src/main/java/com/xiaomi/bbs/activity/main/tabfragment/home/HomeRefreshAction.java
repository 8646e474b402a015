/*
 * Action0 holding one HomeFragment from create; each call runs HomeFragment.access$10200 on that
 * fragment, fitting a stream's no-argument callbacks.
 */
package com.xiaomi.bbs.activity.main.tabfragment.home;

import rx.functions.Action0;

final class HomeRefreshAction implements Action0 {
	private final HomeFragment fragment;
	private HomeRefreshAction( HomeFragment fragment) { this.fragment = fragment; }
	public static Action0 create(HomeFragment fragment) {
		return new HomeRefreshAction(fragment);
	}
	@Override public void call() {
		HomeFragment.access$10200(fragment);
	}
}
