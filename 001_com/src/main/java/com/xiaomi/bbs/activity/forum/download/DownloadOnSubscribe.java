/*
 * Rx source for one download: on subscription it runs DownloadService.downloadFile with the held
 * service, address and target file on the subscribing thread, which feeds the subscriber
 * percentages and then completion or an error.
 */
package com.xiaomi.bbs.activity.forum.download;

import java.io.File;

import rx.Observable;
import rx.Subscriber;

final class DownloadOnSubscribe implements Observable.OnSubscribe {
    private final File file;
    private final DownloadService service;
    private final String url;

    private DownloadOnSubscribe(DownloadService downloadService, String url, File file) {
        this.service = downloadService;
        this.url = url;
        this.file = file;
    }

    public static Observable.OnSubscribe create(DownloadService downloadService, String url, File file) {
        return new DownloadOnSubscribe(downloadService, url, file);
    }

    @Override
    public void call(Object subscriber) {
        DownloadService.downloadFile(this.service, this.url, this.file, (Subscriber) subscriber);
    }
}
