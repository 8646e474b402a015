/*
 * An RxJava Action1 error callback that logs the throwable's toString text under
 * BbsNewsListActivity.TAG and does nothing else.
 */
package com.xiaomi.bbs.activity

import com.xiaomi.bbs.util.LogUtil

import rx.functions.Action1

object ThrowableLogAction2 : Action1<Throwable> {
    override fun call(obj: Throwable) = logError(obj)
    fun logError(e: Throwable) {
        LogUtil.e(BbsNewsListActivity.TAG, e.toString());
    }
}
