/*
 * Downloads forum attachments in the background and reports progress through local broadcasts and
 * a notification. A start intent carries a url and a target path. onStartCommand broadcasts 0
 * percent at once, then onHandleIntent asks the API for the real address, and startDownload
 * streams that address to the file on a new thread. The static activeUrls list keeps a url from
 * downloading twice at once. progressMap and notificationBuilders, both keyed by url, let a
 * one-second ticker redraw the notification until a -1 value stops it.
 */
package com.xiaomi.bbs.activity.forum.download;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.ThreadApi;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.LocationManager;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.StringUtils;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class DownloadService extends IntentService {
    /**
     * Action of every local broadcast this service sends; each broadcast carries the url extra and
     * a status extra.
     */
    public static final String ATTACHE_DOWNLOAD_ACTION = "attache_download_action";
    /**
     * Status values sent under DOWNLOAD_STATUS: IN_PROGRESS comes with a DOWNLOAD_PROGRESS
     * percent, COMPLETE follows a finished write, FAIL follows a lookup or transfer error, and
     * OTHER follows a non-success API code.
     */
    public static final int COMPLETE = 2;
    public static final String DOWNLOAD_PROGRESS = "progress";
    public static final String DOWNLOAD_STATUS = "status";
    /**
     * Extra naming the attachment; its value also keys activeUrls, progressMap and
     * notificationBuilders, and it sets the notification id.
     */
    public static final String DOWNLOAD_URL = "url";
    public static final int ERROR = 4;
    public static final int FAIL = 3;
    public static final int IN_PROGRESS = 1;
    public static final int OTHER = 5;
    /**
     * Extra holding the local path to write to; an empty value makes startDownload return without
     * doing anything.
     */
    public static final String TO_FILE = "file";
    /**
     * Static, so every instance of the service shares it; a url is added when its transfer starts
     * and removed after that transfer terminates.
     */
    static List<String> activeUrls = new ArrayList();
    /**
     * Feeds the notification ticker; each showDownloadNotification replaces it, and pushing -1
     * into it ends the ticker through takeWhile.
     */
    PublishSubject<Long> progressSubject;
    private LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(BbsApp.getContext());
    OkHttpClient httpClient = new OkHttpClient.Builder().build();
    String logTag = getClass().getSimpleName();
    NotificationManager notificationManager;
    /**
     * Notification builders for live downloads, keyed by url; each one lives from the start of its
     * transfer until onCompleted removes it.
     */
    Map<String, Notification.Builder> notificationBuilders = new HashMap();
    /**
     * Latest percent for each url, written on the transfer thread and read by the ticker once a
     * second.
     */
    Map<String, Integer> progressMap = new HashMap();

    public DownloadService() {
        super("attache_download");
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Fetched here so the manager is set before any intent is handled.
        this.notificationManager = (NotificationManager) BbsApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // Runs on the main thread as each intent arrives, before IntentService queues it, so
        // listeners see 0 percent at once unless that url is already downloading.
        if (intent != null) {
            String url = intent.getStringExtra(DOWNLOAD_URL);
            if (!url.isEmpty() && !activeUrls.contains(url)) {
                showProgress(Integer.valueOf(0), url);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Makes sure the public Downloads directory exists; the result of mkdir is ignored.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdir();
        final String url = intent.getStringExtra(DOWNLOAD_URL);
        final String filePath = intent.getStringExtra(TO_FILE);
        // Looks up the real download address by the url's last path segment. Results are observed
        // on the main thread, so onHandleIntent returns as soon as the request is subscribed.
        ThreadApi.getDownloadUrl(getFileName(url)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResult>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                if (throwable != null) {
                    throwable.printStackTrace();
                }
                LogUtil.d(DownloadService.this.logTag, "error: " + throwable.toString());
                Intent intent = DownloadService.this.createDownloadIntent(url);
                intent.putExtra(DOWNLOAD_STATUS, FAIL);
                DownloadService.this.broadcastManager.sendBroadcast(intent);
            }

            @Override
            public void onNext(BaseResult baseResult) {
                // Any non-200 code shows the server message and broadcasts status OTHER so
                // listeners stop waiting.
                if (baseResult.code != BaseResult.SUCCESS_CODE) {
                    ToastUtil.show(baseResult.msg);
                    Intent intent = DownloadService.this.createDownloadIntent(url);
                    intent.putExtra(DOWNLOAD_STATUS, OTHER);
                    DownloadService.this.broadcastManager.sendBroadcast(intent);
                } else if (baseResult.data instanceof ThreadApi.DownloadUrlResult) {
                    DownloadService.this.startDownload(url, ((ThreadApi.DownloadUrlResult) baseResult.data).attachment, filePath);
                }
            }
        });
    }

    /**
     * Returns the text after the last slash, so "a/b/report.pdf" gives "report.pdf". With no
     * slash, lastIndexOf gives -1, so the whole url is returned.
     */
    private String getFileName(String url) {
        if (!StringUtils.isEmpty(url)) {
            return url.substring(url.lastIndexOf("/") + 1);
        }
        return "";
    }

    /**
     * Starts one transfer. url keys the state and the broadcasts, downloadUrl is the address
     * fetched, and filePath is the target. If the url is empty or already active, or the path is
     * empty, it returns without any broadcast.
     */
    private void startDownload(final String url, String downloadUrl, String filePath) {
        if (!(TextUtils.isEmpty(url) || activeUrls.contains(url) || TextUtils.isEmpty(filePath))) {
            activeUrls.add(url);
            final File file = new File(filePath);
            // Order matters here. doAfterTerminate frees the url only after the observer below has
            // handled the terminal event. doOnSubscribe sits after subscribeOn, so the
            // notification is created on the calling thread before the transfer thread starts.
            // cast gives the raw source its type. The observer receives events on the transfer
            // thread.
            Observable.create(DownloadOnSubscribe.create(this, downloadUrl, file)).doAfterTerminate(RemoveActiveUrlAction.create(url)).subscribeOn(Schedulers.newThread()).doOnSubscribe(ShowProgressAction.create(this, url, file)).cast(Integer.class).subscribe(new Observer<Integer>() {
                @Override
                public void onNext(Integer percent) {
                    DownloadService.this.showProgress(percent, url);
                    // Below 100, only the map is updated and the ticker draws the bar. At 100, the
                    // ticker is stopped first, and then the completed notification replaces the
                    // progress one.
                    if (percent.intValue() != 100) {
                        DownloadService.this.updateProgress(url, percent.intValue());
                    } else {
                        if (DownloadService.this.progressSubject != null) {
                            DownloadService.this.progressSubject.onNext(-1L);
                        }
                        // Stored as 100 so that a tick still in flight skips the redraw instead of
                        // drawing a progress bar over the completed notification.
                        DownloadService.this.updateProgress(url, 100);
                        DownloadService.this.showCompleteNotification(url, file);
                    }
                }

                @Override
                public void onCompleted() {
                    // Sent after the 100 percent onNext, so listeners get IN_PROGRESS 100 before
                    // COMPLETE.
                    Intent intent = DownloadService.this.createDownloadIntent(url);
                    intent.putExtra(DOWNLOAD_STATUS, COMPLETE);
                    DownloadService.this.broadcastManager.sendBroadcast(intent);
                    DownloadService.this.showCompleteNotification(url, file);
                    // Once the builder is dropped, later ticks and completion calls for this url
                    // find nothing to update.
                    DownloadService.this.notificationBuilders.remove(url);
                }

                @Override
                public void onError(Throwable throwable) {
                    if (throwable != null) {
                        throwable.printStackTrace();
                    }
                    LogUtil.d(DownloadService.this.logTag, "error: " + throwable.toString());
                    // Cancels the notification only if a progress stream exists; the broadcast
                    // then reports FAIL.
                    DownloadService.this.cancelNotification(url);
                    Intent intent = DownloadService.this.createDownloadIntent(url);
                    intent.putExtra(DOWNLOAD_STATUS, FAIL);
                    DownloadService.this.broadcastManager.sendBroadcast(intent);
                }
            });
        }
    }

    // Writes the response body to the file, emitting the percentage whenever it changes.
    static void downloadFile(DownloadService service, String url, File file, Subscriber subscriber) {
        // Declared outside the try so the finally block can close whatever was opened if reading
        // or writing throws.
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            Request request = buildRequest(url);
            // A blocking OkHttp call; it runs on the thread chosen by subscribeOn.
            Response response = service.httpClient.newCall(request).execute();
            // A code outside 2xx ends the stream with an IOException that names the code, and
            // nothing is written.
            if (!response.isSuccessful()) {
                subscriber.onError(new IOException("response code: " + response.code()));
                return;
            }
            int code = response.code();
            // Only 200 goes on to the copy; any other success code throws here.
            if (code != 200) {
                throw new RuntimeException("responseCore code: " + code);
            }
            inputStream = response.body().byteStream();
            // Read before copying so each chunk's running total can be turned into a percent.
            long contentLength = response.body().contentLength();
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            // The first value is 0, sent before any bytes arrive.
            subscriber.onNext(0);
            long downloaded = 0L;
            int lastPercent = 0;
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                downloaded += read;
                // E.g. 512 of 2048 bytes gives 25. An unknown or zero length leaves the value at 0.
                int percent = contentLength > 0 ? (int) (100L * downloaded / contentLength) : 0;
                outputStream.write(buffer, 0, read);
                // Only changed values are emitted, so a file of a million bytes sends at most 101
                // values rather than one for each of its roughly 977 reads of 1024 bytes.
                if (lastPercent != percent) {
                    subscriber.onNext(percent);
                }
                lastPercent = percent;
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            // Ensures a final 100 even when the length was unknown, because the observer finishes
            // the notification only on 100.
            if (lastPercent != 100) {
                subscriber.onNext(100);
            }
            subscriber.onCompleted();
        } catch (IOException e) {
            e.printStackTrace();
            subscriber.onError(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the GET request. The cookie holds the service token when one exists, followed by the
     * device maker, model, location string and UUID. Without a token, the cookie starts with ";
     * Manufacturer=".
     */
    static Request buildRequest(String url) {
        LoginManager loginManager = LoginManager.getInstance();
        StringBuilder stringBuilder = new StringBuilder();
        try {
            Object hasToken = (loginManager == null || loginManager.getServiceToken() == null) ? null : 1;
            if (hasToken != null) {
                // The token is URL-encoded as UTF-8 so that characters such as ';' or '=' in it
                // cannot split the cookie.
                stringBuilder.append("serviceToken=").append(URLEncoder.encode(loginManager.getServiceToken(), "UTF-8"));
            }
            stringBuilder.append("; Manufacturer=").append(Device.getDeviceManufacturer()).append("; DeviceModel=").append(Device.getDevice_MODEL()).append("; Lbs=").append(LocationManager.safeGetFormattedString()).append("; UUID=").append(Device.UUID);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String host = Uri.parse(url).getHost();
        Request.Builder builder = new Request.Builder().url(url);
        // Cookie and User-Agent are sent only to the forum API host; any other host gets the
        // request without them.
        if (host.equals("api.forum.example")) {
            builder.addHeader("Cookie", stringBuilder.toString()).addHeader("User-Agent", "MbbsApp_" + Device.BBS_VERSION);
        }
        return builder.build();
    }

    @NonNull
    private Intent createDownloadIntent(String url) {
        Intent intent = new Intent(ATTACHE_DOWNLOAD_ACTION);
        intent.putExtra(DOWNLOAD_URL, url);
        return intent;
    }

    private void showProgress(Integer progress, String url) {
        Intent intent = createDownloadIntent(url);
        intent.putExtra(DOWNLOAD_PROGRESS, progress.intValue());
        intent.putExtra(DOWNLOAD_STATUS, IN_PROGRESS);
        this.broadcastManager.sendBroadcast(intent);
    }

    void showDownloadNotification(String url, File file) {
        // Each call replaces the shared subject. The ticker emits 0, 1, 2 and so on each second,
        // and none of those is -1, so only a -1 pushed into the subject ends it through takeWhile.
        this.progressSubject = PublishSubject.create();
        this.progressSubject.mergeWith(Observable.interval(1, TimeUnit.SECONDS)).takeWhile(NotCancelledFunc.getInstance()).doOnNext(ProgressUpdateAction.create(this, url)).doOnCompleted(LogCompletedAction.create(this)).subscribe();
        Notification.Builder builder = new Notification.Builder(BbsApp.getContext()).setContentTitle(file.getName()).setContentText(getString(R.string.downloading)).setAutoCancel(true).setSmallIcon(R.drawable.app_icon);
        this.notificationBuilders.put(url, builder);
        Notification notification = builder.build();
        // The id is derived from the url hash, so progress, completion and cancel calls for one
        // url all reach the same notification.
        this.notificationManager.notify(Math.abs(url.hashCode()), notification);
    }

    static void updateNotificationProgress(DownloadService service, String url, Long tick) {
        // A -1 tick is the stop signal and never redraws. Otherwise the bar is drawn only when a
        // percent is stored and is not yet 100; a stored 42, for example, draws 42 of 100.
        if (tick.longValue() != -1L) {
            Integer progress = service.progressMap.get(url);
            if (progress != null && progress.intValue() != 100) {
                Notification.Builder builder = service.notificationBuilders.get(url);
                if (builder != null) {
                    builder.setProgress(100, service.progressMap.get(url).intValue(), false);
                    service.notificationManager.notify(Math.abs(url.hashCode()), builder.build());
                }
            }
        }
    }

    static void logCompleted(DownloadService service) {
        LogUtil.d(service.logTag, "completed");
    }

    /**
     * Only records the value; the ticker draws it within about a second.
     */
    private void updateProgress(String url, int progress) {
        this.progressMap.put(url, Integer.valueOf(progress));
    }

    private void cancelNotification(String url) {
        if (this.progressSubject != null) {
            // The -1 ends the ticker before the notification is removed, so no later tick reposts
            // it.
            this.progressSubject.onNext(Long.valueOf(-1));
            this.notificationManager.cancel(Math.abs(url.hashCode()));
        }
    }

    private void showCompleteNotification(String url, File file) {
        // Nothing is shown without a builder for the url. The transfer observer calls this twice,
        // at 100 percent and on completion, and the builder still exists both times.
        Notification.Builder builder = this.notificationBuilders.get(url);
        if (builder != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Needed to start an activity from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uriForFile = FileProvider.getUriForFile(BbsApp.getContext(), "com.xiaomi.bbs.fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uriForFile, getMimeType(file.getPath()));
            } else {
                intent.setDataAndType(Uri.fromFile(file), getMimeType(file.getPath()));
            }
            // Request code 0 is shared, so each completed download replaces the extras of the
            // pending intent.
            PendingIntent contentIntent = PendingIntent.getActivity(BbsApp.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setOngoing(false);
            // A zero maximum with determinate mode removes the progress bar from the notification.
            builder.setProgress(0, 0, false);
            builder.setDefaults(Notification.DEFAULT_SOUND);
            builder.setContentText(getString(R.string.download_complete));
            builder.setContentIntent(contentIntent);
            Notification notification = builder.build();
            LogUtil.d(this.logTag, "onDownloadComplete" + Math.abs(url.hashCode()));
            // Tapping the notification dismisses it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            this.notificationManager.notify(Math.abs(url.hashCode()), notification);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(this.logTag, "onDestroy");
    }

    /**
     * Lower-cases the extension and looks it up in MimeTypeMap, so "/d/Report.PDF" looks up "pdf".
     * A path with no dot or ending in a dot yields null, and an empty path yields an empty string.
     */
    private static String getMimeType(String path) {
        String mimeType = null;
        if (!TextUtils.isEmpty(path)) {
            int dotIndex = path.lastIndexOf('.');
            if (dotIndex >= 0) {
                String extension = path.substring(dotIndex + 1);
                if (!TextUtils.isEmpty(extension)) {
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                }
            }
        } else {
            mimeType = "";
        }
        return mimeType;
    }
}
