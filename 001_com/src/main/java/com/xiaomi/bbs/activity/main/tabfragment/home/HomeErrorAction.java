package com.xiaomi.bbs.activity.main.tabfragment.home;

import com.xiaomi.bbs.util.LogUtil;

import rx.functions.Action1;

/**
 * Stateless singleton that logs every Throwable from the stream under HomeFragment's tag.
 */
final class HomeErrorAction implements Action1 {
	private static final HomeErrorAction INSTANCE = new HomeErrorAction();
	private HomeErrorAction(){}
	public static Action1 getInstance() {
		return INSTANCE;
	}
	@Override public void call(Object p1) {
		LogUtil.e(HomeFragment.TAG, (Throwable)p1);
	}
}
