/*
 * Caches a connectivity flag in a singleton that is created on first use. The constructor and the
 * update methods set the flag from Util.isNetworkConnected on the app context, and the getters
 * only read the cached value.
 */
package com.xiaomi.bbs.qanda.util;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.qanda.utility.Util;

/**
 * Keeps whether the device has a usable network; the update calls read it again.
 */
public class NetWorkStatusManager {
    private static NetWorkStatusManager instance;
    /**
     * Volatile, so a value set on one thread is seen by readers on other threads without locking.
     */
    private volatile boolean connected;

    private NetWorkStatusManager() {
        updateIsNetworkConnected();
    }

    public static synchronized NetWorkStatusManager getInstance() {
        if (instance == null) {
            instance = new NetWorkStatusManager();
        }
        return instance;
    }

    public void updateIsNetworkConnected() {
        connected = Util.isNetworkConnected(BbsApp.getContext());
    }

    public void updateIsNetworkConnectedAndListener() {
        updateIsNetworkConnected();
    }

    public boolean isNetworkConnected() {
        return connected;
    }

    public boolean isNotNetworkConnected() {
        return !connected;
    }
}
