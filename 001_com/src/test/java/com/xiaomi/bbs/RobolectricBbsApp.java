package com.xiaomi.bbs;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.facebook.soloader.SoLoader;
import com.xiaomi.bbs.service.RemoteDownloadService;

import org.robolectric.Robolectric;

/**
 * The app as Robolectric runs it: BbsApp itself, with Fresco's native-library loader told first that
 * no native libraries are unpacked here (Robolectric's application has no native library folder),
 * and with the binder of the app's download service handed to Robolectric, which binds no service
 * itself: MainActivity's bindService connects to the real service, as on Android.
 */
public class RobolectricBbsApp extends BbsApp {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
        ComponentName download = new ComponentName(this, RemoteDownloadService.class);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(download), download,
                Robolectric.buildService(RemoteDownloadService.class).create().get().onBind(null));
    }
}
