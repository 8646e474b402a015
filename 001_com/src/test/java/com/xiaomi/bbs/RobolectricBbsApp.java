package com.xiaomi.bbs;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.facebook.soloader.SoLoader;
import com.xiaomi.accountsdk.activate.ActivateStatusReceiver;
import com.xiaomi.bbs.service.IRemoteDownloadService;
import com.xiaomi.bbs.service.RemoteDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * The app as Robolectric runs it: BbsApp itself, with Fresco's native-library loader told first that
 * no native libraries are unpacked here (Robolectric's application has no native library folder),
 * and with a binder for the app's download service handed to Robolectric, which binds no service
 * itself: MainActivity's bindService connects, and its call runs the real service, as on Android.
 */
public class RobolectricBbsApp extends BbsApp implements TestLifecycleApplication {
    /**
     * Static so that one service serves the whole run across tests.
     */
    private static RemoteDownloadService downloads;

    @Override
    public void onCreate() {
        // Must come before super.onCreate, so that BbsApp's setup finds the loader already in test
        // mode.
        SoLoader.setInTestMode();
        super.onCreate();
        ComponentName download = new ComponentName(this, RemoteDownloadService.class);
        // the service is made when MainActivity's connection first calls it, once for the run:
        // Robolectric never destroys a service that stops itself, so each one would leave its worker
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(download), download,
                new IRemoteDownloadService.Stub() {
                    @Override
                    public void startDownload() {
                        // Binder calls may come from several threads. Without the lock, two
                        // services could be made, each leaving its worker.
                        synchronized (RobolectricBbsApp.class) {
                            if (downloads == null) {
                                downloads = Robolectric.buildService(RemoteDownloadService.class).create().get();
                            }
                        }
                        downloads.startDownload();
                    }
                });
    }

    /**
     * Nothing needs doing before a test.
     */
    @Override
    public void beforeTest(Method method) {
    }

    /**
     * Nothing needs preparing on the test instance.
     */
    @Override
    public void prepareTest(Object test) {
    }

    /**
     * The process ends with each test, as on a device: the activation status receiver that a sign-in
     * screen left registered goes with it (Robolectric keeps the app's static state, not its receivers),
     * and so do FileProvider's cached roots of each authority, which hold this test's storage folder.
     */
    @Override
    public void afterTest(Method method) {
        ActivateStatusReceiver.unregister(this);
        try {
            // The cache is reached by its field name. If it is not found, the run fails here
            // rather than carrying a stale storage folder into the next test.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
