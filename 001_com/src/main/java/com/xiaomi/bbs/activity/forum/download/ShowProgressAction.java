/*
 * Rx action holding a service, a url and a target file. When run, as the transfer is subscribed,
 * it calls showDownloadNotification, which starts that url's ticker and posts a notification
 * titled with the file's name.
 */
package com.xiaomi.bbs.activity.forum.download;

import java.io.File;

import rx.functions.Action0;

final class ShowProgressAction implements Action0 {
    private final File file;
    private final DownloadService service;
    private final String url;

    private ShowProgressAction(DownloadService downloadService, String url, File file) {
        this.service = downloadService;
        this.url = url;
        this.file = file;
    }

    public static Action0 create(DownloadService downloadService, String url, File file) {
        return new ShowProgressAction(downloadService, url, file);
    }

    @Override
    public void call() {
        this.service.showDownloadNotification(this.url, this.file);
    }
}
