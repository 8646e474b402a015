/*
 * Wraps AsyncTask so that each task built with a sequence id registers with the TasksManager
 * singleton, which lets cancelTask reach it by id, and unregisters after its finish or cancel
 * callback. The final overrides send AsyncTask's callbacks on to the abstract hooks that
 * subclasses implement.
 */
package com.xiaomi.bbs.base.asynctask;

import android.os.AsyncTask;

public abstract class BBSAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    // fot TasksManager
    private MessageSequenceId sequenceId = null;

    public BBSAsyncTask(MessageSequenceId sequenceId) {
        // A null id means the task is never tracked, so cancelTask cannot reach it.
        if (sequenceId != null) {
            this.sequenceId = sequenceId;
            TasksManager.getInst().addTask(this);
        }
    }

    @Override
    protected final Result doInBackground(Params... params) {
        Result result = null;
        try {
            result = doTaskInBackground(params);
        } catch (OutOfMemoryError e) {
            // The retry runs only once; if it throws again, that throwable is outside this try and
            // propagates.
            result = doTaskInBackground(params);// 防止内存不够导致没有返回结果
        } catch (Throwable t) {
        }

        return result;
    }

    abstract protected Result doTaskInBackground(Params... params);

    /**
     * 判断序列是否相同
     */
    boolean isSameSequence(MessageSequenceId _sequenceId) {
        return _sequenceId != null && _sequenceId.equals(sequenceId);
    }

    @Override
    protected final void onPostExecute(Result result) {
        super.onPostExecute(result);
        onTaskFinished(result);
        // AsyncTask runs either this or onCancelled, never both, so the removal happens once.
        TasksManager.getInst().removeTask(BBSAsyncTask.this);
    }

    abstract protected void onTaskFinished(Result result);

    @Override
    protected final void onCancelled() {
        super.onCancelled();
        onTaskCancelled();
        TasksManager.getInst().removeTask(BBSAsyncTask.this);
    }

    protected void onTaskCancelled() {
    }
}
