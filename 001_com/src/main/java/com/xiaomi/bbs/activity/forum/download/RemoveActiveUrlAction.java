/*
 * Rx action holding one url; running it removes that url from DownloadService's static activeUrls,
 * so the same url can be downloaded again.
 */
package com.xiaomi.bbs.activity.forum.download;

import rx.functions.Action0;

final class RemoveActiveUrlAction implements Action0 {
    private final String url;

    private RemoveActiveUrlAction(String url) {
        this.url = url;
    }

    public static Action0 create(String url) {
        return new RemoveActiveUrlAction(url);
    }

    @Override
    public void call() {
        DownloadService.activeUrls.remove(this.url);
    }
}
