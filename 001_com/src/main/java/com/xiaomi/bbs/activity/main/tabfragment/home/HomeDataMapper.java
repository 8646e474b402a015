package com.xiaomi.bbs.activity.main.tabfragment.home;

import rx.functions.Func1;

/**
 * Maps each HomeBean.DataBody through HomeFragment for the fragment it was created with.
 */
final class HomeDataMapper implements Func1 {
	private final HomeFragment fragment;
	private HomeDataMapper( HomeFragment fragment) { this.fragment = fragment; }
	public static Func1 create(HomeFragment fragment) {
		return new HomeDataMapper(fragment);
	}
	@Override public Object call(Object p1) {
		return HomeFragment.access$10100(fragment, (HomeBean.DataBody)p1);
	}
}
