package com.xiaomi.bbs.activity.main.tabfragment.home;

import rx.functions.Func1;

/**
 * Lets each HomeBean.DataBody through only while the activity of the fragment it was created with
 * is visible.
 */
final class HomeDataMapper implements Func1 {
	private final HomeFragment fragment;
	private HomeDataMapper( HomeFragment fragment) { this.fragment = fragment; }
	public static Func1 create(HomeFragment fragment) {
		return new HomeDataMapper(fragment);
	}
	@Override public Object call(Object p1) {
		return fragment.activityVisible();
	}
}
