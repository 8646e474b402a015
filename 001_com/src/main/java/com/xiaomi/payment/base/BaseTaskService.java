/*
 * Service with no binding, since onBind returns null, that owns a TaskHolder created in onCreate
 * and torn down in onDestroy, exposed through getTaskManager.
 */
package com.xiaomi.payment.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The base service which holds a task manager.
 */
public class BaseTaskService extends Service {

    private TaskHolder mTaskHolder = new TaskHolder();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public TaskManager getTaskManager() {
        return mTaskHolder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mTaskHolder.doCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTaskHolder.doDestory();
    }

}
