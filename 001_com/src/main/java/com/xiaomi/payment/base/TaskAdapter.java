package com.xiaomi.payment.base;

import com.xiaomi.payment.data.SortedParameter;

/**
 * Binds a task to its owner: prepares the task's parameters, starts it through the owner's task
 * manager and receives its progress and result.
 */
public abstract class TaskAdapter<TaskType extends Task<Progress, TaskResult>, Progress, TaskResult>
        implements TaskListener<Progress, TaskResult> {

    protected TaskManager mTaskManager;

    protected TaskType mTask;

    public TaskAdapter(TaskManager taskManager, TaskType task) {
        mTaskManager = taskManager;
        mTask = task;
    }

    /**
     * Starts the task with freshly prepared parameters.
     */
    public void start() {
        // Parameters are built anew on every start, so a restart sends current values, not those
        // of the first run.
        mTask.setParams(onPrepareParameters());
        mTaskManager.addAndStartTask(mTask, this);
    }

    /**
     * Starts the task again, cancelling a run that has not ended.
     */
    public void restart() {
        mTaskManager.cancelTask(mTask);
        start();
    }

    /**
     * Starts the task again; with cancelRunning false a run that has not ended goes on instead,
     * and its answer comes here.
     */
    public void restart(boolean cancelRunning) {
        // A task stays in mTasks from its start until its wrapped listener reports it complete or
        // cancelled, so a listed task has a run that has not ended.
        if (!cancelRunning && mTaskManager.mTasks.contains(mTask)) {
            return;
        }
        restart();
    }

    public void cancel() {
        mTaskManager.cancelTask(mTask);
    }

    public TaskType getTask() {
        return mTask;
    }

    /**
     * Default: no parameters. Subclasses override it to fill the task's request.
     */
    protected SortedParameter onPrepareParameters() {
        return new SortedParameter();
    }

    @Override
    public void onTaskStart() {
    }

    @Override
    public void onProgressUpdate(Progress progress) {
    }

    @Override
    public void onTaskComplete(TaskResult result) {
    }

    @Override
    public void onTaskCancelled(TaskResult result) {
    }
}
