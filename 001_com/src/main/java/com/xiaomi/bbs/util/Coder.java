/*
 * Hashes strings and files with MD5, written as lower-case hex by toHex, and converts between dip
 * and px at a display density.
 */
package com.xiaomi.bbs.util;

import android.content.res.Resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests (MD5 as lower-case hex) and dip/px conversion at the screen's density.
 */
public class Coder {

    public static int dip2px(float dip) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dip at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(android.content.Context context, float dip) {
        // Same as dip2px(float), but uses the density of the given context's resources rather than
        // the system's.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(float px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static String encodeMD5(String s) {
        if (s == null) {
            return null;
        }
        try {
            // Returns null on null input or when hashing fails; the string's bytes are taken as
            // UTF-8.
            return toHex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
        } catch (Exception e) {
            LogUtil.e("Coder", e);
            return null;
        }
    }

    /** The MD5 of a file's bytes, or null when it can't be read. */
    public static String getFileMD5(File file) {
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the file, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            return toHex(md.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            LogUtil.e("Coder", e);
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

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking after the shift keeps sign extension out: byte -1 gives (b >> 4) & 0xf = 15
            // and b & 0xf = 15, so "ff". Each byte gives exactly two digits.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
