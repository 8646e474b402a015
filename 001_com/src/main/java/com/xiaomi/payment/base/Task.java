/*
 * Wraps an Android AsyncTask so that a subclass fills a result object off the main thread while a
 * listener hears about start, progress, completion and cancellation. start() builds an InnerTask.
 * Its onPreExecute records itself in mInnerTask and copies the result class and parameters. Its
 * background step creates the result with a no-argument constructor, lets the subclass adjust the
 * parameters, then has the subclass fill the result. On finish or cancel, the subclass hook runs
 * first, then mResult is stored, the listener is told and mInnerTask is cleared.
 */
package com.xiaomi.payment.base;

import android.os.AsyncTask;

import com.xiaomi.payment.data.Client;
import com.xiaomi.payment.data.SortedParameter;

/**
 * 应用内任务类，返回单一结果.
 */
public abstract class Task<Progress, TaskResult> {
    private TaskListener<Progress, TaskResult> mTaskListener;
    /**
     * Starts empty, and setParams never stores null, so the background step always receives a
     * parameter object.
     */
    private SortedParameter mParams = new SortedParameter();
    private Class<TaskResult> mResultClazz;
    private TaskResult mResult;
    private boolean mRunInThreadPool;
    /**
     * Set in InnerTask.onPreExecute and cleared after completion or cancellation; while it is
     * null, updateProgress, cancel and isCancelled do nothing.
     */
    private InnerTask mInnerTask;

    public Task() {
        // With no result class, doInBackground receives a null result.
        this(null);
    }

    public Task(Class<TaskResult> taskResultClass) {
        this(taskResultClass, false);
    }

    public Task(Class<TaskResult> taskResultClass, boolean runInThreadPool) {
        this.mResultClazz = taskResultClass;
        this.mRunInThreadPool = runInThreadPool;
    }

    protected void onPreExecute() {
    }

    protected abstract void doInBackground(SortedParameter sortedParameter, TaskResult taskResult);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onHandleParameters(SortedParameter sortedParameter) {
    }

    /**
     * Goes through publishProgress, so onProgressUpdate runs later on the main thread, not inside
     * this call.
     */
    protected void updateProgress(Progress progress) {
        if (this.mInnerTask != null) {
            this.mInnerTask.updateProgress(progress);
        }
    }

    public boolean isCancelled() {
        if (this.mInnerTask != null) {
            return this.mInnerTask.isCancelled();
        }
        return false;
    }

    protected void onPostExecute(TaskResult taskResult) {
    }

    protected void onCancelled(TaskResult taskResult) {
    }

    void start() {
        InnerTask innerTask = new InnerTask();
        // The serial execute() path is used unless both a thread pool is requested and the
        // platform is later than Honeycomb; runInThreadPool true on an older platform still uses
        // execute().
        if (!this.mRunInThreadPool || !Client.isLaterThanHoneycomb()) {
            innerTask.execute(new Void[0]);
        } else {
            innerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    void cancel() {
        if (this.mInnerTask != null) {
            this.mInnerTask.cancel(true);
        }
    }

    void setTaskListener(TaskListener<Progress, TaskResult> taskListener) {
        this.mTaskListener = taskListener;
    }

    void unsetTaskListener() {
        this.mTaskListener = null;
    }

    TaskListener<Progress, TaskResult> getTaskListener() {
        return this.mTaskListener;
    }

    void doStop() {
        onStop();
    }

    void doDestory() {
        onDestory();
    }

    protected void onStop() {
    }

    protected void onDestory() {
    }

    /**
     * Takes effect at the next start, because InnerTask copies mParams in its onPreExecute.
     */
    public void setParams(SortedParameter sortedParameter) {
        if (sortedParameter == null) {
            sortedParameter = new SortedParameter();
        }
        this.mParams = sortedParameter;
    }

    public TaskResult getResult() {
        return this.mResult;
    }

    private class InnerTask extends AsyncTask<Void, Progress, TaskResult> {
        private SortedParameter mInnerParams;
        private Class<TaskResult> mInnerResultClazz;

        private InnerTask() {
        }

        @Override
        protected final void onPreExecute() {
            Task.this.mInnerTask = this;
            if (Task.this.mTaskListener != null) {
                Task.this.mTaskListener.onTaskStart();
            }
            this.mInnerResultClazz = Task.this.mResultClazz;
            this.mInnerParams = Task.this.mParams;
            Task.this.onPreExecute();
        }

        @Override
        protected void onCancelled(TaskResult taskResult) {
            Task.this.onCancelled(taskResult);
            // Stored after the subclass hook, so getResult called inside onCancelled or
            // onPostExecute still returns the previous run's result.
            Task.this.mResult = taskResult;
            if (Task.this.mTaskListener != null) {
                Task.this.mTaskListener.onTaskCancelled(taskResult);
            }
            Task.this.mInnerTask = null;
        }

        @Override
        protected final void onPostExecute(TaskResult taskResult) {
            Task.this.onPostExecute(taskResult);
            Task.this.mResult = taskResult;
            if (Task.this.mTaskListener != null) {
                Task.this.mTaskListener.onTaskComplete(taskResult);
            }
            Task.this.mInnerTask = null;
        }

        @Override
        protected void onProgressUpdate(Progress... values) {
            // The listener gets only the first value, while the subclass hook below gets the whole
            // array.
            if (!(Task.this.mTaskListener == null || values == null || values.length <= 0)) {
                Task.this.mTaskListener.onProgressUpdate(values[0]);
            }
            Task.this.onProgressUpdate(values);
        }

        @Override
        protected TaskResult doInBackground(Void... params) {
            TaskResult taskResult = null;
            // A null or Void class yields a null result; otherwise the class needs an accessible
            // no-argument constructor, and a failure is rethrown as IllegalStateException.
            if (!(this.mInnerResultClazz == null || this.mInnerResultClazz == Void.class)) {
                try {
                    taskResult = this.mInnerResultClazz.newInstance();
                } catch (InstantiationException e) {
                    throw new IllegalStateException(e);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            // Runs on the background thread, before the subclass's work, on the same parameter
            // object the caller supplied.
            Task.this.onHandleParameters(this.mInnerParams);
            Task.this.doInBackground(this.mInnerParams, taskResult);
            return taskResult;
        }

        protected void updateProgress(Progress progress) {
            super.publishProgress(progress);
        }
    }
}
