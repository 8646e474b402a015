/*
 * Action0 holding one HomeFragment from create and calling HomeFragment.access$10700 with it each
 * time it runs, as a stream's no-argument callback.
 */
package com.xiaomi.bbs.activity.main.tabfragment.home;

import rx.functions.Action0;

final class HomeUpdateAction implements Action0 {
	private final HomeFragment fragment;
	private HomeUpdateAction( HomeFragment fragment) { this.fragment = fragment; }
	public static Action0 create(HomeFragment fragment) {
		return new HomeUpdateAction(fragment);
	}
	@Override public void call() {
		HomeFragment.access$10700(fragment);
	}
}
