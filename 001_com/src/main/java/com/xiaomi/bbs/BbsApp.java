/*
 * Application object that sets up services for the whole process at start-up. It records the
 * singleton instance and a main-thread Handler and builds the thread pools. Only in the main
 * process or the ":plugin" process does it also set up the two image loaders (Fresco and Universal
 * Image Loader), device and screen info, login, push and the image folder. Location, shop SDK and
 * statistics setup waits until AgreementUtil no longer needs the CTA prompt. That happens either
 * at once or when a local broadcast with ACTION_INIT_ON_CTA_AGREE arrives. As the login listener,
 * it updates cookies on ThreadUtils.sStageQueue, sets or clears the push alias, and logs the shop
 * SDK in or out.
 */
package com.xiaomi.bbs;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.squareup.leakcanary.LeakCanary;
import com.xiaomi.bbs.base.RequestQueueManager;
import com.xiaomi.bbs.base.eventbus.BBSEventBus;
import com.xiaomi.bbs.business.setting.silentmode.PushManager;
import com.xiaomi.bbs.push.CommunityMessageHandler;
import com.xiaomi.bbs.qanda.api.ApiManager;
import com.xiaomi.bbs.request.HostManager;
import com.xiaomi.bbs.util.AgreementUtil;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.LocationManager;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.MyBitmapMemoryCacheParamsSupplier;
import com.xiaomi.bbs.util.ScreenInfo;
import com.xiaomi.bbs.util.ThreadUtils;
import com.xiaomi.bbs.util.UIAdapter;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.xmsf.account.LoginManager;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mishopsdk.ShopApp;
import com.xiaomi.mishopsdk.account.adapter.AppAccountManager;
import com.xiaomi.mistatistic.sdk.MiStatException;
import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.xiaomi.mistatistic.sdk.URLStatsRecorder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class BbsApp extends MultiDexApplication implements LoginManager.AccountListener {
    private static final String TAG = BbsApp.class.getSimpleName();

    /**
     * Bound to the main looper in onCreate; null until onCreate has run.
     */
    public static Handler sApplicationHandler;
    /**
     * Computed once at class load from the external storage root; createImageDir makes the folder
     * if it is missing.
     */
    public static final String IMAGE_PATH = Environment.getExternalStorageDirectory()
            + "/mibbs/images/";
    /**
     * Assigned by initExtAssets on an io thread, so code that reads it before that copy starts may
     * still see null.
     */
    public static String EXT_PATH;
    public static boolean DEBUG = false;
    /**
     * The level constants double as indexes into executors, and getExecutorByLevel accepts only 0
     * through 3.
     */
    public static final int ASYNC_EXECUTOR_LEVEL_URGENT = 0;
    public static final int ASYNC_EXECUTOR_LEVEL_LOCAL_IO = 1;
    public static final int ASYNC_EXECUTOR_LEVEL_NETWORK = 2;
    public static final int ASYNC_EXECUTOR_LEVEL_IMAGEWORKER = 3;
    private static BbsApp sInstance;

    private static boolean isMiui = true;

    /**
     * Four slots indexed by the ASYNC_EXECUTOR_LEVEL_* constants; initExecutors fills the LOCAL_IO
     * and NETWORK slots.
     */
    private static ThreadPoolExecutor executors[] = new ThreadPoolExecutor[4];
    private static CommunityMessageHandler pushMsgHandler = null;

    private ImagePipelineConfig pipelineConfig;
    private RequestQueue requestQueue;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // DEBUG starts false, so the LeakCanary check and install run only if the flag was set to
        // true before onCreate.
        if (DEBUG) {
            if (LeakCanary.isInAnalyzerProcess(this)) {
                // This process is dedicated to LeakCanary for heap analysis.
                // You should not init your app in this process.
                return;
            }
            LeakCanary.install(this);
        }

        // Must run before initMiStat, which passes isMiui to enableExceptionCatcher.
        initMiuiFlag();

        String packageName = getPackageName();
        // Can be null when the running-process list has no entry for this pid; then neither
        // comparison below matches and the UI-process setup is skipped.
        String processName = getCurrentProcessName(this);
        String pluginProcessName = packageName + ":plugin";

        // Set before the calls below, because Device.init, copyAssets and the cookie runnables all
        // read sInstance.
        sInstance = this;

        sApplicationHandler = new Handler(getMainLooper());
        requestQueue = RequestQueueManager.getInstance().getRequestQueue();
        ApiManager.getInstance().init(this);
        BBSEventBus.getDefault().initial(null);

        // Built in every process, outside the process-name check, so getExecutorByLevel works in
        // each process.
        initExecutors();

        // onCreate runs once in each process of the app. Heavy setup happens only where the
        // process name equals the package name "p" or "p:plugin"; any other suffix skips it.
        if (TextUtils.equals(processName, packageName) ||
                TextUtils.equals(processName, pluginProcessName)) {
            // Sets pipelineConfig; in processes that skip this block, getPipelineConfig keeps
            // returning null.
            initFresco();
            initExtAssets();
            ImageLoaderConfiguration imageLoaderConfiguration = createImageLoaderConfig();
            ImageLoader.getInstance().init(imageLoaderConfiguration);

            Device.init(sInstance);
            ScreenInfo.getInstance().initialScreenInfo(sInstance);
            UIAdapter.getInstance().initAdapter();
            // initLoginManager has to come before LoginManager.getInstance() is used to register
            // this listener.
            LoginManager.initLoginManager();
            Utils.Preference.checkVersion(this);
            LoginManager.getInstance().addLoginListener(sInstance);
            createImageDir();
            initPush();

            // The handler is static and created at most once per process; getPushMsgHandler
            // returns null in processes outside this block.
            if (pushMsgHandler == null) {
                pushMsgHandler = new CommunityMessageHandler();
            }
        }

        // Defer these initializations until the CTA agreement has been accepted.
        if (!AgreementUtil.needCtaPrompt()) {
            LocationManager.init();
            initShopSdk();
            initMiStat();
        } else {
            // Runs the same three setup calls as the branch above once the agreement broadcast
            // arrives; the receiver stays registered until onTerminate removes it.
            ctaReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    LocationManager.init();
                    initShopSdk();
                    initMiStat();
                }
            };
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(ctaReceiver, new IntentFilter(ACTION_INIT_ON_CTA_AGREE));
        }
    }

    private void initMiuiFlag() {
        // True if either system APK path exists; the result only decides whether the statistics
        // exception catcher is enabled.
        isMiui = new File("/system/app/miui.apk").exists() || new File("/system/app/miui/miui.apk").exists();
    }

    private void initMiStat() {
        try {
            MiStatInterface.initialize(getApplicationContext(), "YOUR_MISTAT_APP_ID",
                    "YOUR_MISTAT_APP_KEY", "mi_market");
        } catch (MiStatException e) {
            LogUtil.d(TAG, "MiStatException: " + e.toString());
        }
        MiStatInterface.setUploadPolicy(0, 90000L);
        MiStatInterface.enableLog(false);
        URLStatsRecorder.enableAutoRecord();
        MiStatInterface.enableExceptionCatcher(isMiui);
    }

    private void initShopSdk() {
        // Hands the shop SDK a MyAccountManager so it can ask this app for login state and a login
        // screen.
        ShopApp.getInstance().onInitAsync(this, true, new MyAccountManager(this));
    }

    private void initExecutors() {
        // One thread with an unbounded queue, shared by both pools below as the place where their
        // rejected tasks go.
        ThreadPoolExecutor fallbackExecutor =
                new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        RejectedExecutionHandler rejectHandler = new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                fallbackExecutor.execute(r);
            }
        };

        // Each pool keeps 3 core threads and grows to 10, and extra threads die after 60 s idle.
        // With a SynchronousQueue a task must go straight to a thread, so when all 10 are busy the
        // 11th is rejected. It then waits in the fallback queue behind earlier overflow tasks.
        executors[ASYNC_EXECUTOR_LEVEL_LOCAL_IO] =
                new ThreadPoolExecutor(3, 10, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), rejectHandler);
        executors[ASYNC_EXECUTOR_LEVEL_NETWORK] =
                new ThreadPoolExecutor(3, 10, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), rejectHandler);
    }

    private void initFresco() {
        // Fresco's main disk cache lives under the app's external cache directory.
        DiskCacheConfig cacheConfig = DiskCacheConfig.newBuilder(this)
                .setBaseDirectoryPath(getExternalCacheDir())
                .build();

        SimpleProgressiveJpegConfig jpegConfig = new SimpleProgressiveJpegConfig();
        // Images are fetched through a new OkHttpClient. Memory cache sizes come from
        // MyBitmapMemoryCacheParamsSupplier, which is given the ActivityManager.
        pipelineConfig = OkHttpImagePipelineConfigFactory.newBuilder(this, new OkHttpClient())
                .setProgressiveJpegConfig(jpegConfig)
                .setDownsampleEnabled(true)
                .setBitmapMemoryCacheParamsSupplier(
                        new MyBitmapMemoryCacheParamsSupplier(
                                (ActivityManager) getSystemService(ACTIVITY_SERVICE)))
                .setMainDiskCacheConfig(cacheConfig)
                .build();

        // Kept in pipelineConfig as well, so other code can read the same configuration through
        // getPipelineConfig.
        Fresco.initialize(this, pipelineConfig);
    }

    public ImagePipelineConfig getPipelineConfig() {
        return pipelineConfig;
    }

    private void initExtAssets() {
        // defer postpones the copy until subscription, so it runs on the io scheduler rather than
        // on the main thread during onCreate.
        Observable.defer(new Func0<Observable<Void>>() {
            @Override
            public Observable<Void> call() {
                return copyAssets();
            }

            public Observable<Void> copyAssets() {
                LogUtil.d(TAG, "initExtAssets" + Thread.currentThread().getName());
                final File assets = new File(getExternalFilesDir(null), "assets");
                BbsApp.EXT_PATH = assets.getPath();
                // A plain file named "assets" is deleted first, so that mkdirs can create a
                // directory in its place.
                if (!assets.isDirectory()) {
                    if (assets.isFile()) {
                        assets.delete();
                    }
                    assets.mkdirs();
                }

                InputStream ins;
                File out;
                // An IOException is only printed; EXT_PATH is already set by then, so it points at
                // the folder even if the JSON copy failed.
                try {
                    ins = sInstance.getAssets().open("addresscode.json");
                    out = new File(EXT_PATH, "addresscode.json");
                    Utils.FileCache.copy(ins, out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe(EmptyResultAction.getInstance(), ErrorPrintAction.getInstance());
    }

    private ImageLoaderConfiguration createImageLoaderConfig() {
        // This configuration tuning is custom. You can tune every option, you may tune some of them,
        // or you can create default configuration by
        //  ImageLoaderConfiguration.createDefault(this);
        // method.
        final int memCacheSize = (int)(Runtime.getRuntime().maxMemory() / 8);
        // The memory cache gets one eighth of the maximum heap; for example, a 256 MB heap gives a
        // 32 MB LRU cache. Tasks run newest first (LIFO) on 4 threads at reduced priority, and
        // cached files are named by MD5.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(sInstance)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCache(new LruMemoryCache(memCacheSize))
                .diskCacheSize(50 * 1024 * 1024)    // 50 Mb
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .threadPoolSize(4)
                .memoryCacheExtraOptions(600, 600)  // cache memory
                .build();
        return config;
    }

    private void createImageDir() {
        // mkdirs runs only when the path does not exist yet.
        File imagePath = new File(IMAGE_PATH);
        if(!imagePath.exists()) {
            imagePath.mkdirs();
        }
    }

    public static BbsApp getContext() {
        return sInstance;
    }

    public static boolean isUserDebug() {
        return DEBUG;
    }

    /**
     * Throws IllegalArgumentException for any level outside 0 to 3. Otherwise it returns the pool
     * stored in that slot by initExecutors.
     */
    public static Executor getExecutorByLevel(int level) {
        if (level < ASYNC_EXECUTOR_LEVEL_URGENT || level > ASYNC_EXECUTOR_LEVEL_IMAGEWORKER) {
            throw new IllegalArgumentException("wrong level");
        }

        return executors[level];
    }

    private boolean bbsActivityExist;

    public static final String ACTION_INIT_ON_CTA_AGREE = "init_on_cta_agree";
    private BroadcastReceiver ctaReceiver = null;

    /**
     * Called from onCreate in the UI processes; the work is delegated to PushManager.ensureInit.
     */
    public void initPush() {
        PushManager pm = PushManager.getInstance(this);
        pm.ensureInit();
    }

    public static CommunityMessageHandler getPushMsgHandler() {
        return pushMsgHandler;
    }

    @Override
    public void onLowMemory(){
        super.onLowMemory();
        LogUtil.d(TAG, "onLowMemory");
    }

    @Override
    public void onLogin(final String uidmd5, final String userId, final String authonToken) {
        // Cookie work is posted to the stage queue instead of running on the thread that delivered
        // the login callback.
        ThreadUtils.sStageQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                HostManager.setLoginCookies(sInstance);
            }
        });

        // The alias comes from LoginManager rather than from the userId argument, and an empty
        // value sets no alias.
        String aliasWithUserId = LoginManager.getInstance().getUserId();
        LogUtil.d(TAG, "set push alias from login callback:" + aliasWithUserId);
        if (!TextUtils.isEmpty(aliasWithUserId)) {
            MiPushClient.setAlias(BbsApp.getContext(), aliasWithUserId, null);
        }

        // Logs the shop SDK in through LoginSubscribe on a new thread. Emitted values are ignored,
        // and errors are only logged.
        Observable.create(LoginSubscribe.getInstance())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e != null) {
                            LogUtil.d(TAG, e.toString());
                        }
                    }

                    @Override
                    public void onNext(Object o) {

                    }
                });
    }

    @Override
    public void onInvalidAuthonToken() {
        LogUtil.d(TAG, "invalid authon token");
        // Within one runnable, login cookies are reset first and WebView cookies are cleared
        // after.
        ThreadUtils.sStageQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                HostManager.setLoginCookies(sInstance);
                Utils.WebViewCookieManager.removeAllCookie(sInstance);
            }
        });
    }

    @Override
    public void onLogout() {
        LogUtil.d(TAG, "onLogout");
        ThreadUtils.sStageQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                Utils.WebViewCookieManager.removeAllCookie(sInstance);
            }
        });

        // Read from LoginManager when this callback runs; if it is already empty, no alias is
        // removed.
        String aliasWithUserId = LoginManager.getInstance().getUserId();

        LogUtil.d(TAG, "remove push alias from logout callback:" + aliasWithUserId);
        if (!TextUtils.isEmpty(aliasWithUserId)) {
            MiPushClient.unsetAlias(BbsApp.getContext(), aliasWithUserId, null);
        }

        // logout shop also
        try {
            // Exceptions from the shop logout are caught and logged, so this callback still
            // returns normally.
            com.xiaomi.mishopsdk.account.lib.LoginManager.getInstance().logout();
        } catch (Exception e) {
            LogUtil.d(TAG, "exception: " + e.toString());
        }
    }

    private static boolean cookiesInitialized = false;
    /**
     * The first call sets the flag and posts the cookie setup; every later call does nothing.
     */
    public static void initCookiesIfHaveNot() {
        if (!cookiesInitialized) {
            cookiesInitialized = true;
            initCookiesAsync();
        }
    }

    private static void initCookiesAsync() {
        ThreadUtils.sStageQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Setting cookies are set before login cookies, in one runnable on the stage
                // queue.
                HostManager.initSettingCookies(sInstance);
                HostManager.setLoginCookies(sInstance);
            }
        });
    }

    /**
     * True only when an entry with this pid is named exactly as the package.
     */
    private boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();//获取当前进程id
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the name of the first running process whose pid matches, or null if none does.
     */
    String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public RequestQueue getQueue() {
        return requestQueue;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Non-null only when onCreate took the CTA-prompt branch and registered the receiver.
        if (ctaReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(ctaReceiver);
        }
    }

    /**
     * Plain flag, false by default and set by callers; nothing in this class reads it.
     */
    public boolean isBbsActivityExist() {
        return bbsActivityExist;
    }

    public void setBbsActivityExist(boolean bbsActivityExist) {
        this.bbsActivityExist = bbsActivityExist;
    }
}
