/*
 * Fans each download progress callback out to any number of listeners registered under string
 * keys, so several observers can watch one download. Every callback copies the current listeners
 * under the lock and then calls them outside it. A listener may therefore add or remove entries,
 * including itself, while being notified, without blocking other callers or breaking the
 * iteration.
 */
package com.xiaomi.bbs.network;

import com.xiaomi.bbs.network.NetworkUtil.OnDownloadProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadProgressComposer implements OnDownloadProgress {
    public static final String DEFAULT_PROGRESS_KEY = "default_progress_key";
    /**
     * Keys are chosen by callers; setting an existing key replaces its listener, and null values
     * may be stored but are skipped on dispatch.
     */
    private HashMap<String, OnDownloadProgress> progressMap = new HashMap<String, OnDownloadProgress>();
    private Object lock = new Object();

    public void setProgress(String key, OnDownloadProgress progress) {
        synchronized (lock) {
            progressMap.put(key, progress);
        }
    }

    public void removeProgress(String key) {
        synchronized (lock) {
            progressMap.remove(key);
        }
    }

    @Override
    public void onDownloaded(long downloadedBytes, long totalBytes) {
        // Snapshot taken under the lock; a listener registered after this copy is not called for
        // this event.
        List<OnDownloadProgress> tempProgressList = new ArrayList<OnDownloadProgress>();
        synchronized (lock) {
            tempProgressList.addAll(progressMap.values());
        }
        for (OnDownloadProgress progress : tempProgressList) {
            if (progress != null) {
                progress.onDownloaded(downloadedBytes, totalBytes);
            }
        }
    }

    @Override
    public void onCompleted(String downloadFile) {
        List<OnDownloadProgress> tempProgressList = new ArrayList<OnDownloadProgress>();
        synchronized (lock) {
            tempProgressList.addAll(progressMap.values());
        }
        for (OnDownloadProgress progress : tempProgressList) {
            if (progress != null) {
                progress.onCompleted(downloadFile);
            }
        }
    }

    @Override
    public void onCanceled() {
        List<OnDownloadProgress> tempProgressList = new ArrayList<OnDownloadProgress>();
        synchronized (lock) {
            tempProgressList.addAll(progressMap.values());
        }
        for (OnDownloadProgress progress : tempProgressList) {
            if (progress != null) {
                progress.onCanceled();
            }
        }
    }

    @Override
    public void onFailed() {
        List<OnDownloadProgress> tempProgressList = new ArrayList<OnDownloadProgress>();
        synchronized (lock) {
            tempProgressList.addAll(progressMap.values());
        }
        for (OnDownloadProgress progress : tempProgressList) {
            if (progress != null) {
                progress.onFailed();
            }
        }
    }

}
