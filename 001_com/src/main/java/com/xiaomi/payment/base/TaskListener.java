package com.xiaomi.payment.base;

/**
 * Receives a task's progress and result on the UI thread.
 */
public interface TaskListener<Progress, TaskResult> {

    void onTaskStart();

    void onProgressUpdate(Progress progress);

    /**
     * Ends a run, like onTaskCancelled; the manager stops keeping the task before either is
     * called.
     */
    void onTaskComplete(TaskResult result);

    void onTaskCancelled(TaskResult result);
}
