/*
 * Loads the app whitelist from local storage and from the server, allowing one online fetch at a
 * time and only when more than a day has passed since the last stored update. Callers of
 * fetchOnline pass Runnables, which are queued under lock. They all run when the running fetch
 * ends, or run at once when the day has not passed. The optional OnFetchedCallback receives the
 * fetched list, or null on failure. A successful fetch stores both the list, as Gson JSON, and the
 * fetch time through SPUtil.
 */
package com.xiaomi.passport.appwhitelist;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.xiaomi.passport.appwhitelist.pojo.AppWhiteList;
import com.xiaomi.passport.appwhitelist.pojo.AppWhiteListResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

class AppWhiteListFetcherManager {
    private static final String TAG = "AppWhiteListFetcherMana";
    private final List<Runnable> callbacks = new ArrayList<>();
    private final Object lock = new Object();
    /**
     * True while one thread is inside a server fetch; read and written only under lock, and
     * cleared only after the queued Runnables have run.
     */
    private boolean onlineFlag = false;
    private AppWhiteListOnlineFetcher onlineFetcher = new AppWhiteListOnlineFetcher();

    AppWhiteListOnlineFetcher getOnlineFetcher() {
        return onlineFetcher;
    }

    void setOnlineFetcher(AppWhiteListOnlineFetcher onlineFetcher) {
        if (onlineFetcher == null) {
            throw new IllegalArgumentException("onlineFetcher == null");
        }
        synchronized (lock) {
            this.onlineFetcher = onlineFetcher;
        }
    }

    boolean couldFetchOnlineNow() {
        // Math.abs counts a stored time in the future the same as one in the past. An update 25
        // hours ago gives 90,000,000 ms, which exceeds 86,400,000 ms, so a fetch is allowed; an
        // unset time of 0 always allows one.
        long timeInMillis = Math.abs(SPUtil.instance.loadUpdateTime() - System.currentTimeMillis());
        return timeInMillis > TimeUnit.DAYS.toMillis(1L);
    }

    void fetchLocal(AppWhiteListFetcherManager.OnFetchedCallback callback) {
        // Whatever loadList returns is passed on, including null; the manager's callback treats
        // null as an empty list.
        AppWhiteList appWhiteList = SPUtil.instance.loadList();
        if (callback != null) {
            callback.onFetched(appWhiteList);
        }
    }

    void fetchOnline(AppWhiteListFetcherManager.OnFetchedCallback callback, Runnable... asCallbacks)
            throws AppWhiteListOnlineFetcher.FetchException {
        //当前没有在后台拉取
        synchronized (lock) {
            // Runnables are queued before the in-progress check, so a caller that arrives
            // mid-fetch still has its Runnable run when that fetch ends.
            addCallbacksNoLock(asCallbacks);//回调添加，要求执行的检查
            if (onlineFlag) { //已经在执行拉取，直接返回
                return;
            }

            // Within a day of the last stored update, queued Runnables run at once on this thread
            // and no request is made.
            if (!couldFetchOnlineNow()) {
                notifyAndClearCallbacksNoLock(); //直接执行检查
                return;
            }

            //标志开始进行一次拉取
            onlineFlag = true;
        }

        // Stays null unless the response passes badResponse, so a failed or rejected fetch reports
        // null to the callback.
        AppWhiteList appWhiteList = null;
        try {
            // Runs outside the lock so other callers can queue Runnables during the network call.
            // A FetchException propagates only after the finally block has run them and reset the
            // flag.
            AppWhiteListResponse response = getOnlineFetcher().fetch(); //服务器拉取
            // The update time is not saved on a bad response, so the next call may fetch again at
            // once.
            if (badResponse(response)) { //响应不正常，则直接返回
                return;
            }
            //更新拉取时间戳 和 最近一次拉取的内容
            SPUtil.instance.saveUpdateTime(System.currentTimeMillis());
            SPUtil.instance.saveList(response.appWhiteList);

            appWhiteList = response.appWhiteList; //最近一次拉取的内容
        } finally {
            // Reporting, running the Runnables and clearing the flag happen in one locked block.
            // Otherwise a caller could queue a Runnable after the notification, see the flag still
            // true and return, and nothing would ever run it.
            synchronized (lock) {
                if (callback != null) {
                    callback.onFetched(appWhiteList); //回调 （接口保存到了 updateEntries用于 CheckPermission检查
                }
                notifyAndClearCallbacksNoLock(); //直接执行检查
                onlineFlag = false; //最后才设置onlineFlag标志 不执行后台拉取
            }
        }
    }

    boolean badResponse(AppWhiteListResponse response) {
        // A response is good only with code 0, a result of exactly "ok" and a non-null list.
        return response == null || response.code != 0 || !TextUtils.equals("ok", response.result)
                || response.appWhiteList == null;
    }

    interface OnFetchedCallback {
        void onFetched(AppWhiteList newList);
    }

    private void addCallbacksNoLock(Runnable... asCallbacks) {
        if (asCallbacks != null) {
            for (Runnable asCallback : asCallbacks) {
                if (asCallback != null) {
                    callbacks.add(asCallback);
                }
            }
        }
    }

    private void notifyAndClearCallbacksNoLock() {
        // Runs on the thread that ends the fetch or check, while lock is held.
        for (Runnable runnable : callbacks) {
            runnable.run();
        }
        callbacks.clear();
    }

    static class SPUtil extends SPUtilBase {

        private static final String SP_KEY_UPDATE_TIME = "updateTime";
        private static final String SP_KEY_APP_WHITE_LIST = "appWhiteList";
        static final SPUtil instance = new SPUtil();
        private final Gson gson = new Gson();

        void saveUpdateTime(long value) {
            saveLong(SP_KEY_UPDATE_TIME, value);
        }

        long loadUpdateTime() {
            // Defaults to 0 when nothing is stored, which couldFetchOnlineNow reads as long
            // overdue.
            return getLong(SP_KEY_UPDATE_TIME, 0);
        }

        AppWhiteList loadList() {
            String value = getString(SP_KEY_APP_WHITE_LIST);
            return gson.fromJson(value, AppWhiteList.class);
        }

        void saveList(AppWhiteList newList) {
            saveString(SP_KEY_APP_WHITE_LIST, gson.toJson(newList));
        }
    }
}
