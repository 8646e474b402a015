package com.xiaomi.payment.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts tasks for a fragment or service and keeps the ones that run, so that their owner can stop
 * or cancel them with its own life cycle.
 */
public class TaskManager {

    /**
     * Tasks started here whose run has not ended; the wrapped listener removes a task when it
     * completes or is cancelled.
     */
    protected final List<Task<?, ?>> mTasks = new ArrayList<Task<?, ?>>();

    /**
     * Hands the task its listener, keeps it and starts it. A task already running is cancelled
     * first, so one task object never runs twice at once.
     */
    public <Progress, TaskResult> void addAndStartTask(Task<Progress, TaskResult> task,
            TaskListener<Progress, TaskResult> listener) {
        task.cancel();
        // The task only talks to the wrapper, which updates mTasks before the owner's listener
        // runs.
        task.setTaskListener(wrap(task, listener));
        // A restarted task object keeps a single entry.
        if (!mTasks.contains(task)) {
            mTasks.add(task);
        }
        task.start();
    }

    /**
     * Cancels the task; its listener is told through onTaskCancelled.
     */
    public void cancelTask(Task<?, ?> task) {
        task.cancel();
    }

    protected void removeTask(Task<?, ?> task) {
        mTasks.remove(task);
    }

    /**
     * The listener the task really calls: it forgets the task once it has ended.
     */
    protected <Progress, TaskResult> TaskListener<Progress, TaskResult> wrap(
            final Task<Progress, TaskResult> task, final TaskListener<Progress, TaskResult> listener) {
        return new TaskListener<Progress, TaskResult>() {
            @Override
            public void onTaskStart() {
                // A null listener is allowed: the task runs and its events are dropped.
                if (listener != null) {
                    listener.onTaskStart();
                }
            }

            @Override
            public void onProgressUpdate(Progress progress) {
                if (listener != null) {
                    listener.onProgressUpdate(progress);
                }
            }

            @Override
            public void onTaskComplete(final TaskResult result) {
                // Removed at once, even when deliver holds the result back, so mTasks lists only
                // runs still going while a result waits.
                removeTask(task);
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onTaskComplete(result);
                        }
                    }
                });
            }

            @Override
            public void onTaskCancelled(final TaskResult result) {
                removeTask(task);
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onTaskCancelled(result);
                        }
                    }
                });
            }
        };
    }

    /**
     * Runs the result at once; TaskHolder overrides this to hold results while its owner is not
     * ready.
     */
    protected void deliver(Runnable result) {
        result.run();
    }
}
