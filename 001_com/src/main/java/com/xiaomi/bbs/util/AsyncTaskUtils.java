package com.xiaomi.bbs.util;

import android.os.AsyncTask;

import com.xiaomi.bbs.BbsApp;

/**
 * Runs AsyncTasks on the app's pools by level: {@link BbsApp#ASYNC_EXECUTOR_LEVEL_LOCAL_IO} for
 * disk and database work, {@link BbsApp#ASYNC_EXECUTOR_LEVEL_NETWORK} for requests.
 */
public class AsyncTaskUtils {

    /**
     * The task runs on the pool of the given level, not on AsyncTask's default serial executor. An
     * AsyncTask can be executed only once, so each call needs a new task.
     */
    @SafeVarargs
    public static <Params, Progress, Result> void exe(int level,
            AsyncTask<Params, Progress, Result> task, Params... params) {
        // No params go as null: a task held by its raw type would get an Object[] here, which
        // its doInBackground(Void...) can't take.
        task.executeOnExecutor(BbsApp.getExecutorByLevel(level), params.length == 0 ? null : params);
    }

    @SafeVarargs
    public static <Params, Progress, Result> void exeIOTask(
            AsyncTask<Params, Progress, Result> task, Params... params) {
        exe(BbsApp.ASYNC_EXECUTOR_LEVEL_LOCAL_IO, task, params);
    }

    @SafeVarargs
    public static <Params, Progress, Result> void exeNetWorkTask(
            AsyncTask<Params, Progress, Result> task, Params... params) {
        exe(BbsApp.ASYNC_EXECUTOR_LEVEL_NETWORK, task, params);
    }
}
