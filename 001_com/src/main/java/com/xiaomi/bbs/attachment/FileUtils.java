package com.xiaomi.bbs.attachment;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Tells an image file's type from its first bytes. */
public class FileUtils {

    /** "jpeg", "png", "gif", "bmp" or "webp" by the file's content; "" when unknown or unreadable. */
    public static String getFileType(String path) {
        // Every check tests n first, so a file shorter than 12 bytes can still match the shorter
        // signatures.
        byte[] head = new byte[12];
        int n;
        try (InputStream in = new FileInputStream(path)) {
            // n is what the checks trust. It is -1 for an empty file, which fails every check.
            n = in.read(head);
        } catch (IOException e) {
            return "";
        }
        // & 0xff turns a signed byte into 0 to 255, so it can equal values above 0x7f.
        if (n >= 3 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8 && (head[2] & 0xff) == 0xff) {
            return "jpeg";
        }
        if (n >= 4 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "png";
        }
        if (n >= 3 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F') {
            return "gif";
        }
        if (n >= 2 && head[0] == 'B' && head[1] == 'M') {
            return "bmp";
        }
        // Bytes 4 to 7 are not checked.
        if (n >= 12 && head[0] == 'R' && head[1] == 'I' && head[8] == 'W' && head[9] == 'E' && head[10] == 'B') {
            return "webp";
        }
        return "";
    }
}
