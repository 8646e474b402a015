/*
 * Per-download Rx action run for each ticker value. It passes the service, its url and the value,
 * cast to Long, to updateNotificationProgress, which redraws that url's notification from
 * progressMap.
 */
package com.xiaomi.bbs.activity.forum.download;

import rx.functions.Action1;

final class ProgressUpdateAction implements Action1 {
    private final DownloadService service;
    private final String url;

    private ProgressUpdateAction(DownloadService downloadService, String url) {
        this.service = downloadService;
        this.url = url;
    }

    public static Action1 create(DownloadService downloadService, String url) {
        return new ProgressUpdateAction(downloadService, url);
    }

    @Override
    public void call(Object tick) {
        DownloadService.updateNotificationProgress(this.service, this.url, (Long) tick);
    }
}
