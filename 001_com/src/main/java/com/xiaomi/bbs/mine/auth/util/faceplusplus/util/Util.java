package com.xiaomi.bbs.mine.auth.util.faceplusplus.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.bbs.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Helpers of the liveness screen: the device's license id and the detector's model.
 */
public class Util {
    private static final String PREFS = "liveness";
    private static final String KEY_UUID = "uuid";

    /**
     * A random id made on first use and kept, so the license is always asked for one device.
     */
    public static String getUUIDString(Context context) {
        // The id is kept in the app's private preferences, so clearing the app's data makes a new
        // one.
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // apply() writes in the background; the id returned is the same either way.
            prefs.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    /**
     * The detector's model, shipped as a raw resource; null when it can't be read.
     */
    public static byte[] readModel(Context context) {
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(R.raw.livenessmodel);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            // Reads in 1 KB chunks until the end of the stream.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (IOException e) {
            // A read failure gives null rather than part of the model.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
