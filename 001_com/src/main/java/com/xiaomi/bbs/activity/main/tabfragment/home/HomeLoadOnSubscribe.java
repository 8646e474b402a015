/*
 * Stateless singleton OnSubscribe: each subscription hands its Subscriber, cast from Object,
 * straight to HomeFragment.access$9800, and one shared instance serves every subscriber.
 */
package com.xiaomi.bbs.activity.main.tabfragment.home;

import rx.Observable;
import rx.Subscriber;

final class HomeLoadOnSubscribe implements Observable.OnSubscribe {
	private static final HomeLoadOnSubscribe INSTANCE = new HomeLoadOnSubscribe();
	private HomeLoadOnSubscribe(){}
	public static Observable.OnSubscribe getInstance() {
		return INSTANCE;
	}
	@Override public void call(Object p1) {
		HomeFragment.access$9800((Subscriber)p1);
	}
}
