/*
 * Action1 that pairs the BbsUserInfoDetail captured at creation with each emitted value, cast to
 * BaseResult, and hands both to HomeFragment.access$10800; the user info stays fixed for the
 * instance.
 */
package com.xiaomi.bbs.activity.main.tabfragment.home;

import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.model.api.BaseResult;

import rx.functions.Action1;

final class HomeUserInfoAction implements Action1 {
	private final BbsUserInfoDetail userInfo;
	private HomeUserInfoAction( BbsUserInfoDetail userInfo) { this.userInfo = userInfo; }
	public static Action1 create(BbsUserInfoDetail userInfo) {
		return new HomeUserInfoAction(userInfo);
	}
	@Override public void call(Object p1) {
		HomeFragment.access$10800(userInfo, (BaseResult)p1);
	}
}
