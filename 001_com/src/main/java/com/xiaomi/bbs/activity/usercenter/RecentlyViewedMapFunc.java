/*
 * Stateless RxJava Func1 shared through one static instance. Each call casts its input to
 * ArrayList and returns what RecentlyViewedListFragment.LoadTask.mapRecentlyViewed makes of it.
 */
package com.xiaomi.bbs.activity.usercenter;

import java.util.ArrayList;

import rx.functions.Func1;

final class RecentlyViewedMapFunc implements Func1 {
    private static final RecentlyViewedMapFunc instance = new RecentlyViewedMapFunc();

    private RecentlyViewedMapFunc() {
    }

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object list) {
        return RecentlyViewedListFragment.LoadTask.mapRecentlyViewed((ArrayList) list);
    }
}
