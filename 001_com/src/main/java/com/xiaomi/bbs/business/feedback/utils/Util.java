/*
 * Small static helpers: colouring a whole text, reporting the device build type through
 * reflection, and reading or writing a file as text. readFile and writeFile open the stream, hand
 * it to readStream or writeStream, and close in finally whatever stream they managed to open.
 */
package com.xiaomi.bbs.business.feedback.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public class Util {

    public static SpannableString getColorString(CharSequence src, int color) {
        SpannableString text = new SpannableString(src);
        text.setSpan(new ForegroundColorSpan(color), 0,
                text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * Reads two boolean fields by reflection. An alpha build wins over a development build, and a
     * missing class or field, or a failed access, is logged and gives "other".
     */
    public static String getMiuiVersionType() {
        try {
            Class<?> cls = Class.forName("miui.os.Build");
            Field alphaData = cls.getField("IS_ALPHA_BUILD");
            Field devData = cls.getField("IS_DEVELOPMENT_VERSION");
            // Field.getBoolean ignores its object argument when the field is static, so passing
            // the Class object works for static fields.
            if (alphaData.getBoolean(cls)) {
                return "alpha";
            } else if (devData.getBoolean(cls)) {
                return "dev";
            } else {
                return "stable";
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return "other";
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, then decodes all the bytes at once with
     * the platform default charset, so a multi-byte character split across two chunks still
     * decodes whole. The caller's stream stays open.
     */
    public static String readStream(InputStream stream) throws IOException {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            int n;
            while ((n = stream.read(buffer, 0, buffer.length)) != -1) {
                os.write(buffer, 0, n);
            }
            return os.toString();
        } finally {
            os.close();
        }
    }

    public static String readFile(File file) throws IOException {
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            return Util.readStream(is);
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    public static void writeFile(File file, String content) throws IOException {
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            Util.writeStream(os, content);
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }

    /**
     * getBytes uses the platform default charset, the same one readStream decodes with, so text
     * written here reads back unchanged.
     */
    public static void writeStream(FileOutputStream os, String content) throws IOException {
        os.write(content.getBytes());
    }

}
