/*
 * Stateless singleton OnSubscribe that logs the shop SDK in when subscribed; it emits nothing, and
 * BbsApp.onLogin subscribes to it on a new thread.
 */
package com.xiaomi.bbs;

import rx.Observable;

final class LoginSubscribe implements Observable.OnSubscribe {
    private static final LoginSubscribe INSTANCE = new LoginSubscribe();

    private LoginSubscribe() {

    }

    public static Observable.OnSubscribe getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object o) {
        com.xiaomi.mishopsdk.account.lib.LoginManager.getInstance().login();
    }
}
