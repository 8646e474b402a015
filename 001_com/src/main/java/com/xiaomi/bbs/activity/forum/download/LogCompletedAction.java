/*
 * Rx action bound to one service that logs "completed" under the service's log tag; the ticker
 * runs it when takeWhile ends the stream.
 */
package com.xiaomi.bbs.activity.forum.download;

import rx.functions.Action0;

final class LogCompletedAction implements Action0 {
    private final DownloadService service;

    private LogCompletedAction(DownloadService downloadService) {
        this.service = downloadService;
    }

    public static Action0 create(DownloadService downloadService) {
        return new LogCompletedAction(downloadService);
    }

    @Override
    public void call() {
        DownloadService.logCompleted(this.service);
    }
}
