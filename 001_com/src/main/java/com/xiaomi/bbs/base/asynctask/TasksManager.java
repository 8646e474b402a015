/*
 * Keeps the list of live BBSAsyncTasks, which the tasks add and remove themselves, so that
 * cancelTask can cancel every task whose sequence id equals the given one.
 */
package com.xiaomi.bbs.base.asynctask;

import java.util.ArrayList;
import java.util.List;

public class TasksManager {
    private List<BBSAsyncTask<?, ?, ?>> tasks = new ArrayList<>();

    private TasksManager() {// 禁止从外部实例化
    }

    public static TasksManager getInst() {
        return InstanceHolder.INSTANCE;
    }

    public void cancelTask(MessageSequenceId seqId) {
        BBSAsyncTask task;
        for (int i = 0; i < tasks.size(); i++) {
            task = tasks.get(i);
            // isSameSequence is false for a null seqId, so passing null cancels nothing;
            // cancel(true) also interrupts a worker thread that is already running.
            if (task != null && task.isSameSequence(seqId)) {
                task.cancel(true);
            }
        }
    }

    void addTask(BBSAsyncTask<?, ?, ?> task) {
        tasks.add(task);
    }

    boolean removeTask(BBSAsyncTask<?, ?, ?> task) {
        return tasks.remove(task);
    }

    private static class InstanceHolder {
        private static TasksManager INSTANCE = new TasksManager();
    }
}
