package com.xiaomi.bbs;

import com.facebook.soloader.SoLoader;

/**
 * The app as Robolectric runs it: BbsApp itself, with Fresco's native-library loader told first that
 * no native libraries are unpacked here (Robolectric's application has no native library folder).
 */
public class RobolectricBbsApp extends BbsApp {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
