package com.xiaomi.bbs.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.model.SplashInfo;
import com.xiaomi.bbs.model.api.CmsApi;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import rx.schedulers.Schedulers;

/**
 * The splash ad: {@link #loadInfo()} asks the server for the welcome config, keeps its data under
 * "pref_key_splash_info" (the main screen reads its other parts from there) and fetches the ad's
 * image into the files dir; the splash screen then shows what was kept, while the time of day lies
 * between the ad's start and end (in seconds).
 */
public class SplashUtil {
    public static final String PREF_KEY_SPLASH_INFO = "pref_key_splash_info";
    private static final String TAG = "SplashUtil";

    public static void loadInfo() {
        CmsApi.welcomeNew()
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                    try {
                        // A response without "data" leaves the kept config as it was.
                        JSONObject data = new JSONObject(response).optJSONObject("data");
                        if (data == null) {
                            return;
                        }
                        Context context = BbsApp.getContext();
                        // The config is stored before parsing, so it is replaced even when it
                        // yields no splash.
                        Utils.Preference.setStringPref(context, PREF_KEY_SPLASH_INFO, data.toString());
                        SplashInfo info = SplashInfo.parse(data);
                        // This runs on the io thread. A file per URL means a new image URL fetches
                        // a new file, and an image already on disk isn't fetched again.
                        if (info != null && !imageFile(info.img).exists()) {
                            download(info.img, imageFile(info.img));
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, e);
                    }
                }, e -> LogUtil.e(TAG, e));
    }

    /** The kept splash, or null when there is none or it isn't showing now. */
    public static SplashInfo getSplashInfo() {
        String json = Utils.Preference.getStringPref(BbsApp.getContext(), PREF_KEY_SPLASH_INFO, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            SplashInfo info = SplashInfo.parse(new JSONObject(json));
            // start and end are in seconds, hence the division; both bounds are inclusive.
            long now = System.currentTimeMillis() / 1000;
            if (info == null || now < info.start || now > info.end) {
                return null;
            }
            return info;
        } catch (Exception e) {
            LogUtil.e(TAG, e);
            return null;
        }
    }

    /** The kept splash's image, or null when there is no splash now or its image isn't fetched yet. */
    public static Bitmap getSplashImage() {
        SplashInfo info = getSplashInfo();
        if (info == null) {
            return null;
        }
        File file = imageFile(info.img);
        // decodeFile gives null for a file it can't decode.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    private static File imageFile(String url) {
        File dir = new File(BbsApp.getContext().getFilesDir(), "splash");
        dir.mkdirs();
        // The file is named by the URL's hash in hex, so two URLs with equal hashes share one
        // file.
        return new File(dir, Integer.toHexString(url.hashCode()));
    }

    private static void download(String url, File dest) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // The image is written to a .tmp file and renamed only after the full copy. A partial
        // download therefore never has the name that exists() looks for, and a failed copy skips
        // the rename.
        File tmp = new File(dest.getPath() + ".tmp");
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            conn.disconnect();
        }
        tmp.renameTo(dest);
    }
}
