package com.xiaomi.bbs.network;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class DownloadManager {
    private static final String TAG = "DownloadManager";
    /**
     * Thread limit used by the shorter constructor, so at most three downloads run at once unless
     * a count is given.
     */
    public static final int DEFAULT_THREAD_SIZE = 3;

    // 最多开启多少个下载线程
    private int maxThreadCount = -1;
    // 正在运行下载任务的线程数
    private int activeThreadCount = 0;

    // The key which specifies this manager
    private String managerKey;

    /**
     * Kept for content resolver calls and handed to every task, which uses it for network checks
     * and the user agent.
     */
    private Context context;
    /**
     * Guards the compound checks on taskMap, aliveTasks and activeThreadCount; methods holding it
     * call each other, which works because Java monitors are reentrant.
     */
    private Object lock = new Object();

    /**
     * True only when managerKey is non-empty; every insert, update and delete of task rows is
     * skipped when it is false.
     */
    private boolean useDatabase = false;
    /**
     * Every known task by taskKey, in insertion order, including paused, failed and kept completed
     * tasks, not only queued ones.
     */
    private Map<String, DownloadTask> taskMap
            = Collections.synchronizedMap(new LinkedHashMap<String, DownloadTask>());
    /**
     * Tasks that are queued or running; a task here with running false is waiting for a thread,
     * and startNextWaitingTask scans it front to back.
     */
    private List<DownloadTask> aliveTasks = Collections.synchronizedList(new ArrayList<DownloadTask>());

    /**
     * Delegates with DEFAULT_THREAD_SIZE as the thread limit.
     */
    public DownloadManager(Context context, String managerKey, Uri tableUri) {
        this(context, DEFAULT_THREAD_SIZE, managerKey, tableUri);
    }

    public DownloadManager(Context context, int maxThreadCount,
                           String managerKey, Uri tableUri) {
        // Restores this manager's saved rows into taskMap only; restored tasks are not put in
        // aliveTasks, so none starts until resumeDownload or download is called for its key.
        this.context = context;
        this.maxThreadCount = maxThreadCount;
        this.managerKey = managerKey;
        if (!TextUtils.isEmpty(managerKey)) {
            useDatabase = true;
        }
        // Stored even when useDatabase is false, but only read by the database helpers, which all
        // sit behind useDatabase.
        databaseUri = tableUri;
        Cursor c = null;
        try {
            if (useDatabase) {
                // Rows are filtered by the managerKey column, so several managers can share one
                // table without loading each other's tasks.
                c = context.getContentResolver().query(databaseUri, null, "managerKey = ?", new String[]{managerKey}, null);
                if (c != null && c.moveToFirst()) {
                    do {
                        // Rows sharing a taskKey overwrite each other in taskMap, so the last row
                        // read for a key wins.
                        DownloadTask task = DownloadTask.parseFromCursor(this, context, c);
                        taskMap.put(task.taskKey, task);
                    } while (c.moveToNext());
                }
            }
        } catch (SQLiteException e) {
            // Tasks parsed before the exception stay in taskMap; the cursor is still closed in
            // finally.
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public boolean isResExist(String key) {
        return this.taskMap.containsKey(key);
    }

    /**
     * Waiting means queued in aliveTasks but not yet given a thread, e.g. the fourth task queued
     * while three threads run.
     */
    public boolean isResWaitingForDownload(String key) {
        synchronized (lock) {
            if (this.taskMap.containsKey(key)) {
                return this.aliveTasks.contains(this.taskMap.get(key)) &&
                        (!this.taskMap.get(key).running);
            } else {
                return false;
            }
        }
    }

    /**
     * A paused task is removed from aliveTasks, so this turns false at once even while its thread
     * is still reading; the download loop polls this to notice a pause or removal.
     */
    public boolean isResDownloading(String key) {
        synchronized (lock) {
            if (this.taskMap.containsKey(key)) {
                return this.aliveTasks.contains(this.taskMap.get(key)) &&
                        this.taskMap.get(key).running;
            } else {
                return false;
            }
        }
    }

    public boolean isResDownloadingOrWaitForDownloading(String key) {
        return isResDownloading(key) || isResWaitingForDownload(key);
    }

    /**
     * Both lengths start at -1 and are set only after the server answers, so a task that never
     * connected is not complete, and an empty file never counts.
     */
    public boolean isResDownloadComplete(String key) {
        synchronized (lock) {
            if (!isResExist(key)) {
                return false;
            }

            DownloadTask task = this.taskMap.get(key);
            return task.status.downloadedLength > 0 &&
                    task.status.downloadedLength == task.status.totalLength;
        }
    }

    public Collection<DownloadTask> getAllTask() {
        // Returns the live view of the synchronized map, not a copy, so later additions and
        // removals show through it.
        return this.taskMap.values();
    }

    public Collection<DownloadTask> getAllAliveTask() {
        // Returns the live list itself; tasks leave it on pause, removal or finish.
        return this.aliveTasks;
    }

    public DownloadTask getTask(String key) {
        // Returns null for an unknown key.
        synchronized (lock) {
            DownloadTask task = null;
            if (this.taskMap.containsKey(key)) {
                task = this.taskMap.get(key);
            }
            return task;
        }
    }

    /**
     * Returns -1 both for an unknown key and for a known task whose server has not yet answered,
     * since the status fields start at -1.
     */
    public long getDownloaded(String key) {
        synchronized (lock) {
            if (this.taskMap.containsKey(key)) {
                return this.taskMap.get(key).status.downloadedLength;
            } else {
                return -1;
            }
        }
    }

    public long getTotalLength(String key) {
        synchronized (lock) {
            if (this.taskMap.containsKey(key)) {
                return this.taskMap.get(key).status.totalLength;
            } else {
                return -1;
            }
        }
    }

    /**
     * Registers under the same key the task constructor uses for the listener passed to download,
     * so it takes that listener's slot.
     */
    public boolean setNewOnProgress(String key, NetworkUtil.OnDownloadProgress progress) {
        return setNewOnProgress(key, "default_progress_key", progress);
    }

    /**
     * Returns false for an unknown key; otherwise adds the listener under who alongside the others
     * in the task's composer.
     */
    public boolean setNewOnProgress(String key, String who,
                                    NetworkUtil.OnDownloadProgress progress) {
        synchronized (lock) {
            boolean result;
            if (this.taskMap.containsKey(key)) {
                NetworkUtil.OnDownloadProgress p = this.taskMap.get(key).progressListener;
                // The task constructor always installs a composer, but clearListener sets the
                // field to null after a pause or finish, so a new composer is built here on
                // demand.
                if (p == null || !(p instanceof DownloadProgressComposer)) {
                    DownloadProgressComposer composer = new DownloadProgressComposer();
                    if (p != null) {
                        // A listener that is not a composer is kept by moving it under the default
                        // key before the new one is added.
                        composer.setProgress("default_progress_key", p);
                    }
                    this.taskMap.get(key).progressListener = composer;
                    p = composer;
                }
                ((DownloadProgressComposer) p).setProgress(who, progress);
                result = true;
            } else {
                result = false;
            }

            return result;
        }
    }


    /**
     * Replaces the callback that downloadFile runs with the file path after a complete transfer;
     * returns false for an unknown key.
     */
    public boolean setDownloadedTask(String key, DownloadTask.OnDownloadedTask downloadedTask) {
        synchronized (lock) {
            boolean result;
            if (this.taskMap.containsKey(key)) {
                this.taskMap.get(key).downloadedTask = downloadedTask;
                result = true;
            } else {
                result = false;
            }
            return result;
        }
    }

    /**
     * 暂停正在下载的项目
     *
     * @param key taskKey
     * @return true 如果下载暂停
     *         false 如果不存在 taskKey 或是不在 下载 等待下载队列中
     */
    public boolean pauseDownload(String key) {
        synchronized (lock) {
            boolean result;

            // Only queued or running tasks can be paused; a task that is only in taskMap, such as
            // a finished or restored one, returns false.
            if (isResExist(key) && (isResDownloading(key) || isResWaitingForDownload(key))) {
                DownloadTask task = this.taskMap.get(key);
                if (task.progressListener != null) {
                    // The listener gets its cancel callback here, before clearing, because after
                    // clearListener the download thread has no listener left to report to.
                    task.progressListener.onCanceled();
                    task.clearListener();
                }
                // Leaving aliveTasks is what stops the transfer: with checkCancel set, the read
                // loop sees isResDownloading false and ends as a cancel, and running stays true
                // until onTaskFinished runs.
                this.aliveTasks.remove(task);
                result = true;
            } else {
                LogUtil.d(TAG, "不存在的taskKey 或者 没有在下载 taskKey = " + key);
                result = false;
            }

            return result;
        }
    }

    /**
     * 继续尝试下载暂停中的项目，暂停项目依旧保存在列表中
     *
     * @param key taskKey
     * @return true 成功继续下载
     * false 没有找到要继续的项目
     */
    public boolean resumeDownload(String key) {
        synchronized (lock) {
            boolean result = false;
            // Paused tasks whose thread has ended and waiting tasks pass this check. A waiting
            // task is not added to aliveTasks a second time.
            if (isResExist(key) && !isResDownloading(key) && !this.taskMap.get(key).running) {
                // A paused task whose thread is still finishing still has running true, so it
                // fails the check and this returns false until onTaskFinished resets it.
                DownloadTask task = this.taskMap.get(key);
                if (task.result != null) {
                    // Resets the saved outcome to 0, which is none of the cancel, failure or
                    // completion codes, so the stored row no longer reports the last result.
                    task.result.result = 0;
                    if (useDatabase) {
                        updateTask(context, task);
                    }
                }
                // Guards against a second entry for a task that is already waiting, so one task
                // cannot be started twice by startNextWaitingTask.
                if (!this.aliveTasks.contains(task)) {
                    this.aliveTasks.add(task);
                }
                synchronized (lock) {
                    // When all threads are busy the task stays in aliveTasks with running false
                    // and is started later by onTaskFinished through startNextWaitingTask; the
                    // method still returns true.
                    if (activeThreadCount < maxThreadCount) {
                        activeThreadCount++;
                        task.running = true;
                        new Thread(task).start();
                    }
                }
                result = true;
            }
            return result;
        }
    }

    /**
     * 移除正在下载的项目
     *
     * @param key taskKey
     * @return true 如果下载移除
     * false 如果不存在 taskKey
     */
    public boolean removeDownload(String key) {
        synchronized (lock) {
            boolean result;
            if (isResExist(key)) {
                DownloadTask task = this.taskMap.get(key);
                // A running thread still owns the task, so cleanup is deferred: isRemoved makes
                // onTaskFinished drop the map entry and the row once the thread ends.
                if (task.running) {
                    // 下载线程正在运行
                    task.clearListener();
                    this.aliveTasks.remove(task);
                    // 让下载线程在完成工作后清除掉保存的信息
                    task.isRemoved = true;
                } else {
                    // 下载线程并没有在运行
                    task.clearListener();
                    task.isRemoved = true;
                    this.aliveTasks.remove(task);
                    // With no thread running, nothing else will clean up, so the map entry and the
                    // database row go now.
                    this.taskMap.remove(key);
                    if (useDatabase) {
                        deleteTask(context, task);
                    }
                }
                result = true;
            } else {
                LogUtil.d(TAG, "不存在的taskKey taskKey = " + key);
                result = false;
            }
            return result;
        }
    }

    public void removeDownloads() {
        synchronized (lock) {
            // Keys are copied first because removeDownload changes taskMap, and removing entries
            // while iterating its keySet would throw ConcurrentModificationException.
            ArrayList<String> toRemove = new ArrayList<>();
            toRemove.addAll(taskMap.keySet());
            for (String key : toRemove) {
                removeDownload(key);
            }
        }
    }

    public void pauseDownloads() {
        synchronized (lock) {
            // Keys are copied first because pauseDownload removes tasks from the list being
            // walked.
            List<String> toPause = new ArrayList<>(aliveTasks.size());
            for (DownloadTask t : aliveTasks) {
                toPause.add(t.taskKey);
            }
            for (String s : toPause) {
                pauseDownload(s);
            }
        }
    }


    public void download(String key, String url, String outputFilePath,
                         NetworkUtil.OnDownloadProgress progress) {
        // Defaults are checkCancel on, resume from a partial file on, and completed tasks removed
        // from the manager.
        download(key, url, outputFilePath, progress, true, true, false);
    }

    public void download(String key, String url, String outputFilePath,
                         NetworkUtil.OnDownloadProgress progress,
                         boolean checkCancel, boolean append, boolean keepInQueue) {
        download(key, url, outputFilePath, progress, checkCancel, append, keepInQueue, null);
    }

    /**
     * 下载流程：
     * 如果任务正在等待或正在下载则直接返回；如果任务已存在则先移除，
     * 然后创建新任务加入队列，线程数未满时立即开始下载
     *
     * @param key              taskKey
     * @param url              下载地址
     * @param outputFilePath   文件存放位置
     * @param progress         进度条对象
     * @param checkCancel      下载过程中是否检测任务已被取消
     * @param append           下载时候是否断点续传
     * @param keepInQueue      下载完成是否要保留下载对象信息到队列中
     * @param downloadedTask 完成后对下载文件的具体处理
     */
    public void download(String key, String url, String outputFilePath,
                         NetworkUtil.OnDownloadProgress progress,
                         boolean checkCancel,
                         boolean append, boolean keepInQueue, DownloadTask.OnDownloadedTask downloadedTask) {
        synchronized (lock) {
            // A task that is already queued or running is left as it is, so calling again with a
            // new url or listener has no effect.
            if (isResWaitingForDownload(key) || isResDownloading(key)) {
                return;
            } else if (isResExist(key)) {
                if (isResDownloading(key)) {
                    return;
                } else {
                    // An idle task under the key is replaced. If its thread is still finishing,
                    // removeDownload only marks it, and the identity check in onTaskFinished then
                    // keeps that old thread from deleting the new task's entry.
                    removeDownload(key);
                }
            }
            File outputFile = new File(outputFilePath);
            File parentDir = outputFile.getParentFile();
            // Parent folders are created so the FileOutputStream opened later on the download
            // thread can create the file.
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs();
            }

            DownloadTask task = new DownloadTask(this, context, key, url, outputFile, progress,
                    checkCancel, append, keepInQueue, downloadedTask);
            // The new task replaces any entry under the key and joins the end of the queue.
            this.taskMap.put(key, task);
            this.aliveTasks.add(task);
            if (useDatabase) {
                insertTask(context, task);
            }
            // When a thread slot is free, the task starts now and takes the slot; otherwise it
            // waits in aliveTasks until a running task finishes and hands over its slot.
            if (activeThreadCount < maxThreadCount) {
                activeThreadCount++;
                task.running = true;
                new Thread(task).start();
            }
        }
    }

    /**
     * This runs on the download thread once a task ends. A removed task is dropped from the map
     * and the database unless a newer task has taken its key. Otherwise a cancel or failure is
     * kept and saved. A completion is kept
     * only when keepInQueue is set.
     */
    private void onTaskFinished(DownloadTask task) {
        synchronized (lock) {
            // Removed first because running is set false below; left in aliveTasks, this task
            // would look waiting and startNextWaitingTask could start it again.
            this.aliveTasks.remove(task);
            task.clearListener();
            if (task.isRemoved) {
                // After download replaces a key, taskMap holds a new task, so only the entry that
                // is still this exact task is removed, along with the row.
                if (this.taskMap.get(task.taskKey) == task) {
                    this.taskMap.remove(task.taskKey);
                    if (useDatabase) {
                        deleteTask(context, task);
                    }
                }
            } else {
                // Lets resumeDownload and download act on the task again; a removed task keeps
                // running true, but it is no longer reachable through taskMap.
                task.running = false;
                // 1 表示取消，2 表示失败，3 表示完成
                if (task.result.result == 1
                        || task.result.result == 2) {
                    if (useDatabase) {
                        updateTask(context, task);
                    }
                } else if (task.result.result == 3) {
                    if (task.keepInQueue) {
                        // 下载完成的任务保留在队列中
                        if (useDatabase) {
                            updateTask(context, task);
                        }
                    } else {
                        // 下载完成的任务被移除掉
                        this.taskMap.remove(task.taskKey);
                        if (useDatabase) {
                            LogUtil.d(TAG, "delete from database key = " + task.taskKey);
                            deleteTask(context, task);
                        }
                    }
                }
            }

            // 启动一个新的下载项目
            if (!startNextWaitingTask()) {
                // A thread slot is passed straight to the next waiting task, so the count drops
                // only when nothing is waiting; e.g. with 3 of 3 active and one waiting, a finish
                // starts that one and the count stays 3.
                activeThreadCount--;
            }
        }
    }

    /// Database operations
    private Uri databaseUri = null;

    /**
     * Writes the full task row; the outcome is packed as responseCode,result,downloadBytes, e.g.
     * "206,3,1048576", the form parseFromCursor splits back on commas. Returns false when the
     * provider returns no row Uri.
     */
    private boolean insertTask(Context context, DownloadTask task) {
        boolean result = true;

        ContentValues values = new ContentValues();
        values.put("managerKey", task.manager.managerKey);
        values.put("isKeepInManager", task.keepInQueue ? 1 : 0);
        values.put("startTime", task.startTime);
        values.put("endTime", task.endTime);
        values.put("totalLength", task.status.totalLength);
        values.put("usedLength", task.status.downloadedLength);
        values.put("responseCode", task.status.responseCode);
        values.put("taskKey", task.taskKey);
        values.put("urlStr", task.url);
        values.put("outputFilePath", task.outputFile.getAbsolutePath());
        values.put("checkCancel", task.checkCancel ? 1 : 0);
        values.put("append", task.append ? 1 : 0);
        if (task.result != null) {
            String resultText = "";
            resultText += task.result.responseCode + ",";
            resultText += task.result.result + ",";
            resultText += task.result.downloadBytes;
            values.put("result", resultText);
        }

        Uri rowInfoUri = context.getContentResolver().insert(databaseUri, values);
        if (rowInfoUri == null) {
            result = false;
        }
        return result;
    }

    // 根据"taskKey=? AND managerKey=? " 和TaskKey, managerKey 比较来 update
    private boolean updateTask(Context context, DownloadTask task) {
        // Rewrites every column of the row matching this taskKey and managerKey; returns true only
        // when exactly one row changed, and logs when none or several do.
        boolean result = true;

        ContentValues values = new ContentValues();
        values.put("managerKey", task.manager.managerKey);
        values.put("isKeepInManager", task.keepInQueue ? 1 : 0);
        values.put("startTime", task.startTime);
        values.put("endTime", task.endTime);
        values.put("totalLength", task.status.totalLength);
        values.put("usedLength", task.status.downloadedLength);
        values.put("responseCode", task.status.responseCode);
        values.put("taskKey", task.taskKey);
        values.put("urlStr", task.url);
        values.put("outputFilePath", task.outputFile.getAbsolutePath());
        values.put("checkCancel", task.checkCancel ? 1 : 0);
        values.put("append", task.append ? 1 : 0);
        if (task.result != null) {
            String resultText = "";
            resultText += task.result.responseCode + ",";
            resultText += task.result.result + ",";
            resultText += task.result.downloadBytes;
            values.put("result", resultText);
        }
        String where = "taskKey=? AND managerKey=? ";
        String[] params = new String[]{task.taskKey, task.manager.managerKey};
        int updatedCount = context.getContentResolver().update(databaseUri, values, where, params);
        if (updatedCount != 1) {
            result = false;
            if (updatedCount == 0) {
                LogUtil.d(TAG, "没有找到需要更新的task taskKey = " + task.taskKey
                        + " managerKey = " + task.manager.managerKey);
            } else {
                LogUtil.w(TAG, "更新的行数为 + " + updatedCount + " task taskKey = "
                        + task.taskKey + " managerKey = " + task.manager.managerKey);
            }
        }
        return result;
    }

    /**
     * Writes only the byte count; the read loop calls it after each buffer of up to 10240 bytes,
     * so a large file causes many provider updates.
     */
    private boolean updateDownloadedLength(Context context, DownloadTask task) {
        boolean result = true;

        ContentValues values = new ContentValues();
        values.put("usedLength", task.status.downloadedLength);

        String where = "taskKey=? AND managerKey=? ";
        String[] params = new String[]{task.taskKey, task.manager.managerKey};
        int updatedCount = context.getContentResolver().update(databaseUri, values, where, params);
        if (updatedCount != 1) {
            result = false;
            if (updatedCount == 0) {
                LogUtil.d(TAG, "没有找到需要更新的task taskKey = " + task.taskKey
                        + " managerKey = " + task.manager.managerKey);
            } else {
                LogUtil.w(TAG, "更新的行数为 " + updatedCount + " task taskKey = "
                        + task.taskKey + " managerKey = " + task.manager.managerKey);
            }
        }
        return result;
    }

    /**
     * Returns true only when exactly one row matching this taskKey and managerKey was deleted.
     */
    private boolean deleteTask(Context context, DownloadTask task) {
        boolean result = true;
        String where = "taskKey=? AND managerKey=? ";
        String[] params = new String[]{task.taskKey, task.manager.managerKey};
        int deletedCount = context.getContentResolver().delete(databaseUri, where, params);
        if (deletedCount != 1) {
            result = false;
            if (deletedCount == 0) {
                LogUtil.d(TAG, "没有找到需要删除的task taskKey = "
                        + task.taskKey + " managerKey = " + task.manager.managerKey);
            } else {
                LogUtil.w(TAG, "删除的行数为 + " + deletedCount + "task taskKey = "
                        + task.taskKey + " managerKey = " + task.manager.managerKey);
            }
        }
        return result;
    }

    /**
     * 根据 aliveTask 游历列表，到一个可以下载的项目就进行下载
     *
     * @return true 找到并成功下载一个等待项目 false 失败
     */
    private boolean startNextWaitingTask() {
        // Starts the earliest waiting task in aliveTasks and leaves activeThreadCount unchanged,
        // because the caller's finished thread gives up its slot to it.
        synchronized (lock) {
            boolean result = false;
            for (DownloadTask task : this.aliveTasks) {
                if (!task.running) {
                    // 找到一个
                    LogUtil.d(TAG, "MES" + " the waiting task is " + task.outputFile.toString());
                    task.running = true;
                    new Thread(task).start();
                    result = true;
                    break;
                }
            }
            return result;
        }
    }


    /**
     * A download task which runs in its own thread
     */
    public static class DownloadTask implements Runnable {
        /**
         * Request address; fixed once the task is built, so a new url needs a new task through
         * download.
         */
        final String url;
        public String taskKey;
        public File outputFile;

        /**
         * Progress of the last attempt; it is saved to and restored from the database row.
         */
        public DownloadTaskStatus status = new DownloadTaskStatus();

        /**
         * Gets progress and final callbacks; null after clearListener, and every call site checks
         * for null first.
         */
        NetworkUtil.OnDownloadProgress progressListener = null;
        public interface OnDownloadedTask {
            void doThis(String filePath);
        }
        /**
         * Run with the file path on the download thread only after a complete transfer.
         */
        public OnDownloadedTask downloadedTask = null;

        DownloadManager manager;
        Context context;
        boolean checkCancel;
        boolean append;
        boolean keepInQueue = false;
        /**
         * Wall-clock times in milliseconds set by run around each attempt; -1 until the first run.
         */
        long startTime = -1;
        long endTime = -1;
        /**
         * True from start until onTaskFinished; together with membership in aliveTasks it tells
         * waiting tasks from downloading ones.
         */
        boolean running = false;
        // 当设置成true，程序会自动清除掉下载后的信息
        public boolean isRemoved = false;

        /**
         * Outcome of the last attempt; null for a new task or a row saved without one, set by run,
         * and cleared to 0 by resumeDownload.
         */
        public NetworkUtil.DownloadResponse result;

        /**
         * Numeric columns are read as strings and parsed, so a value that is not a number throws
         * NumberFormatException, which the constructor's SQLiteException handler does not catch.
         */
        public static DownloadTask parseFromCursor(DownloadManager manager, Context context, Cursor c) {
            if (c == null)
                return null;
            String key = c.getString(c.getColumnIndex("taskKey"));
            String url = c.getString(c.getColumnIndex("urlStr"));
            File file = new File(c.getString(c.getColumnIndex("outputFilePath")));
            boolean checkCancel = c.getInt(c.getColumnIndex("checkCancel")) != 0;
            boolean append = c.getInt(c.getColumnIndex("append")) != 0;
            boolean keepInQueue = c.getInt(c.getColumnIndex("isKeepInManager")) != 0;
            long startTime = Long.parseLong(c.getString(c.getColumnIndex("startTime")));
            long endTime = Long.parseLong(c.getString(c.getColumnIndex("endTime")));
            long totalLength = Long.parseLong(c.getString(c.getColumnIndex("totalLength")));
            long usedLength = Long.parseLong(c.getString(c.getColumnIndex("usedLength")));
            int response = Integer.parseInt(c.getString(c.getColumnIndex("responseCode")));
            String resultText = c.getString(c.getColumnIndex("result"));
            NetworkUtil.DownloadResponse result = null;
            if (resultText != null) {
                result = new NetworkUtil.DownloadResponse(0, 0, 0, null);
                // Missing parts keep 0 and parts past the third are ignored, e.g. "200,2" gives
                // responseCode 200, result 2 and downloadBytes 0.
                String[] resultParts = resultText.split(",");
                for (int i = 0; i < resultParts.length; i++) {
                    if (i == 0) {
                        result.responseCode = Integer.parseInt(resultParts[i]);
                    } else if (i == 1) {
                        result.result = Integer.parseInt(resultParts[i]);
                    } else if (i == 2) {
                        result.downloadBytes = Integer.parseInt(resultParts[i]);
                    }
                }
            }
            String tmpList = c.getString(c.getColumnIndex("fallbackHosts"));
            if (!TextUtils.isEmpty(tmpList)) {
                String[] ips = tmpList.split(",");
                Map<String, Integer> res = new HashMap<>(ips.length);
                for (String single : ips) {
                    String order[] = single.split("#");
                    res.put(order[0], Integer.parseInt(order[1]));
                }
            }

            // Restored tasks get no listener and no completion callback; setNewOnProgress and
            // setDownloadedTask can add them later.
            DownloadTask task = new DownloadTask(manager, context, key, url, file, null, checkCancel, append,
                    keepInQueue, null);

            task.status.downloadedLength = usedLength;
            task.status.totalLength = totalLength;
            task.status.responseCode = response;
            task.startTime = startTime;
            task.endTime = endTime;
            task.result = result;
            return task;
        }


        public DownloadTask(DownloadManager manager, Context context, String taskKey, String url,
                            File outputFile, NetworkUtil.OnDownloadProgress progress,
                            boolean checkCancel, boolean append,
                            boolean keepInQueue, OnDownloadedTask downloadedTask) {
            this.manager = manager;
            this.context = context;
            this.taskKey = taskKey;
            this.url = url;
            this.outputFile = outputFile;

            // A composer is always installed, even for a null progress, so setNewOnProgress can
            // add more listeners beside the first one.
            this.progressListener = new DownloadProgressComposer();
            ((DownloadProgressComposer) this.progressListener).setProgress(
                    "default_progress_key", progress);
            this.checkCancel = checkCancel;
            this.keepInQueue = keepInQueue;
            this.append = append;

            this.downloadedTask = downloadedTask;
        }

        /**
         * -1 in a field means the value is not yet known.
         */
        public static class DownloadTaskStatus {
            int responseCode = -1;
            public long totalLength = -1;
            public long downloadedLength = -1; // the progress
        }

        /**
         * Stops all further callbacks for this task; the download thread re-reads both fields, so
         * it sees the change mid-transfer.
         */
        public void clearListener() {
            this.progressListener = null;
            this.downloadedTask = null;
        }

        @Override
        public void run() {
            this.startTime = System.currentTimeMillis();
            // running is also set here, although every starter sets it before starting the thread.
            this.running = true;
            // Blocks for the whole transfer, so onTaskFinished runs only after the file is closed
            // and the outcome is known.
            this.result = downloadFileWithFallback();
            this.endTime = System.currentTimeMillis();
            // Returns the thread slot to the manager and settles the task's map entry and database
            // row.
            this.manager.onTaskFinished(this);
        }

        public NetworkUtil.DownloadResponse downloadFileWithFallback() {
            NetworkUtil.DownloadResponse tmpResult = new NetworkUtil.DownloadResponse(0, NetworkUtil.DOWNLOAD_STATE_FAILED, 0, null);
            // Only progress is forwarded; downloadFile's final callbacks land on these empty
            // methods, so the task's listener gets exactly one final callback from the switch
            // below.
            NetworkUtil.OnDownloadProgress listener = new NetworkUtil.OnDownloadProgress() {
                @Override
                public void onFailed() {
                    // 数据在返回的主函数才统一处理，这里什么都不做
                }

                @Override
                public void onDownloaded(long downloaded, long total) {
                    // progressListener is read on each call, so a pause or removal that clears it
                    // stops progress updates at once.
                    if (progressListener != null) {
                        progressListener.onDownloaded(downloaded, total);
                    }
                }

                @Override
                public void onCompleted(String file) {
                    // 数据在返回的主函数才统一处理，这里什么都不做
                }

                @Override
                public void onCanceled() {
                    // 数据在返回的主函数才统一处理，这里什么都不做
                }
            };
            long time = System.currentTimeMillis();
            tmpResult = downloadFile(url, listener);
            int code = tmpResult.result;
            switch (code) {
                case NetworkUtil.DOWNLOAD_STATE_SUCCESS: // 下载完成
                    if (progressListener != null) {
                        progressListener.onCompleted(outputFile.getAbsolutePath());
                    }
                    break;
                case NetworkUtil.DOWNLOAD_STATE_FAILED: // 下载失败
                    if (progressListener != null) {
                        // A failure while the task is no longer downloading comes from a pause or
                        // removal, so it is reported as a cancel.
                        if (manager.isResDownloading(taskKey)) {
                            progressListener.onFailed();
                        } else {
                            progressListener.onCanceled();
                        }
                    }
                    break;
                case NetworkUtil.DOWNLOAD_STATE_CANCEL: // 下载取消
                    if (progressListener != null) {
                        progressListener.onCanceled();
                    }
                    break;
                default:
            }
            return tmpResult;
        }

        /**
         * Download http resource into output file
         *
         * @param listener the listener that used to update progress
         * @return 下载结果，result 为 1 表示取消，2 表示失败，3 表示完成
         */
        private NetworkUtil.DownloadResponse downloadFile(String path,
                                                          NetworkUtil.OnDownloadProgress listener) {
            NetworkUtil.DownloadResponse msg;
            // Fails at once without connecting when the SD card is busy or there is no network;
            // responseCode stays 0 in the result.
            if (Device.isSDCardBusy() || !Utils.Network.isNetWorkConnected(context)) {
                if (listener != null) {
                    listener.onFailed();
                }
                msg = new NetworkUtil.DownloadResponse(0, NetworkUtil.DOWNLOAD_STATE_FAILED, 0, null);
                return msg;
            }


            boolean isComplete = false;
            boolean isCancel = false;
            long totalRead = 0;

            IOException exception = null;
            int responseCode = 0;
            InputStream uaInput = null;
            FileOutputStream fos = null;

            long time = System.currentTimeMillis();
            URL url = null;
            String host = null;
            try {
                url = new URL(path);
                host = url.getHost();
                // This setting is static and affects every HttpURLConnection in the process, not
                // only this one.
                HttpURLConnection.setFollowRedirects(true);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("User-Agent", NetworkUtil.buildUserAgent(context));
                connection.setRequestProperty("Connection", "Keep-Alive");
                // File.length gives 0 for a missing file, so a first download always asks for the
                // whole resource.
                long localFileSize = outputFile.length();
                // 判断当前文件大小如果不等于0，就追加写，并设置读取文件的大小范围
                if (append && localFileSize != 0) {
                    // Resumes after the local bytes; e.g. with 4000 bytes on disk the request asks
                    // for bytes=4000- and counting starts at 4000.
                    totalRead = localFileSize;
                    connection.setRequestProperty("Range",
                            String.format("bytes=%d-", localFileSize));
                    LogUtil.d(TAG, "Range:" + String.format("bytes=%d-", localFileSize));
                }
                NetworkUtil.setConnectionTimeout(connection);
                connection.connect();
                responseCode = connection.getResponseCode();
                LogUtil.d(TAG, "the response code is " + connection.getResponseCode()
                        + ", connected in " + (System.currentTimeMillis() - time));
                // getResponseCode returns -1 when the reply is not valid HTTP; no body is read in
                // that case.
                if (responseCode == -1) {
                    if (listener != null) {
                        if (manager.isResDownloading(taskKey)) {
                            listener.onFailed();
                        } else {
                            listener.onCanceled();
                        }
                    }
                    msg = new NetworkUtil.DownloadResponse(-1, NetworkUtil.DOWNLOAD_STATE_FAILED, 0, null);
                    return msg;
                }


                // Only 206 Partial Content means the server honoured the Range; any other code
                // means the body starts at byte 0, so the partial file is deleted and rewritten
                // from scratch.
                if (append && localFileSize > 0 && responseCode != HttpURLConnection.HTTP_PARTIAL) {
                    // 服务器没有返回部分内容，放弃断点续传，重新下载整个文件
                    LogUtil.w(TAG, "expected response code is 206 while actual code is "
                            + responseCode + " give up append");
                    append = false;
                    localFileSize = 0;
                    totalRead = 0;
                    if (outputFile.exists() && outputFile.isFile()) {
                        outputFile.delete();
                    }
                }


                int httpTotalLen = 0;
                if (append) {
                    // When resuming, Content-Length covers only the remaining bytes; e.g. 4000
                    // local plus 6000 sent gives a total of 10000.
                    httpTotalLen = connection.getContentLength() + (int) localFileSize;
                } else {
                    httpTotalLen = connection.getContentLength();
                }
                if (status != null) {
                    status.responseCode = responseCode;
                    status.totalLength = httpTotalLen;
                    status.downloadedLength = totalRead;
                }

                // Saves the response code and total length before the body is read, so the row has
                // them even if the transfer stops early.
                if (manager.useDatabase) {
                    manager.updateTask(context, this);
                }

                uaInput = new Network.DoneHandlerInputStream(connection.getInputStream());
                int read = -1;
                byte[] buffer = new byte[10240];
                // Append mode is used only when resuming; after a fallback append is false and the
                // file is written from its start.
                fos = new FileOutputStream(outputFile, append);
                while ((read = uaInput.read(buffer)) != -1) {
                    // A pause or removal is noticed only between buffers, and the buffer just read
                    // is dropped unwritten.
                    if (checkCancel && !manager.isResDownloading(taskKey)) {
                        isCancel = true;
                        break;
                    }
                    fos.write(buffer, 0, read);
                    totalRead += read;
                    if (status != null) {
                        status.downloadedLength = totalRead;
                    }

                    if (listener != null) {
                        listener.onDownloaded(totalRead, httpTotalLen);
                    }

                    if (manager.useDatabase) {
                        manager.updateDownloadedLength(context, this);
                    }
                }
                // Reaching end of stream without a cancel counts as complete.
                if (!isCancel) {
                    isComplete = true;
                }
            } catch (IOException e) {
                // An I/O error after the task has left aliveTasks is counted as a cancel, not a
                // failure; the exception is kept for the response either way.
                if (checkCancel && !manager.isResDownloading(taskKey)) {
                    isCancel = true;
                }
                LogUtil.e(TAG, "error to call url:" + path
                        + " error:" + e.getMessage() + " " + ExceptionUtils.getMessage(e));
                exception = e;
            } finally {
                LogUtil.d(TAG, "http " + "downloadFile to " + path
                        + " cost " + (System.currentTimeMillis() - time)
                        + "ms, total size = " + outputFile.length());
                if (uaInput != null) {
                    try {
                        uaInput.close();
                    } catch (IOException e) {
                        LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        // A failed close of the output file turns a complete transfer into a
                        // failure, so downloadedTask is not run for it.
                        isComplete = false;
                        LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
                    }
                }
            }
            // Runs on the download thread before the final callback and before onTaskFinished, so
            // the file is already closed.
            if (isComplete && downloadedTask != null) {
                downloadedTask.doThis(outputFile.getAbsolutePath());
            }
            // Here listener is the inner one from downloadFileWithFallback, whose final callbacks
            // do nothing.
            if (listener != null) {
                if (isCancel) {
                    listener.onCanceled();
                } else if (!isComplete) {
                    if (manager.isResDownloading(taskKey)) {
                        listener.onFailed();
                    } else {
                        listener.onCanceled();
                    }
                } else {
                    listener.onCompleted(outputFile.getAbsolutePath());
                }
            }
            int end_result = -1;
            // Cancel takes precedence over failure, and failure over success.
            if (isCancel) {
                end_result = NetworkUtil.DOWNLOAD_STATE_CANCEL;
            } else if (!isComplete) {
                end_result = NetworkUtil.DOWNLOAD_STATE_FAILED;
            } else {
                end_result = NetworkUtil.DOWNLOAD_STATE_SUCCESS;
            }
            msg = new NetworkUtil.DownloadResponse(
                    responseCode, end_result, (int) totalRead, exception);
            return msg;
        }
    }
}
