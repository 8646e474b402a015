/*
 * Click listener bound to one HomeFragment at creation; each click passes that fragment and the
 * clicked view on to HomeFragment.access$10500.
 */
package com.xiaomi.bbs.activity.main.tabfragment.home;

import android.view.View;

final class HomeHotMoreClickListener implements View.OnClickListener {
	private final HomeFragment fragment;
	private HomeHotMoreClickListener( HomeFragment fragment) { this.fragment = fragment; }
	public static View.OnClickListener create(HomeFragment fragment) {
		return new HomeHotMoreClickListener(fragment);
	}
	@Override public void onClick(View p1) {
		HomeFragment.access$10500(fragment, p1);
	}
}
