package com.xiaomi.bbs.attachment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File helpers of the attachments: copying a file, and keeping a folder out of the gallery. */
public class IOUtils {

    /** Puts an empty ".nomedia" file into the folder, so the media scanner skips it. */
    public static void hideFromMediaScanner(File dir) {
        File nomedia = new File(dir, ".nomedia");
        try {
            if (!nomedia.exists()) {
                // If creating the file fails, the failure is ignored and not reported.
                nomedia.createNewFile();
            }
        } catch (IOException ignored) {
        }
    }

    public static void copyFile(File src, File dest) throws IOException {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked. If it fails, opening dest throws instead.
            parent.mkdirs();
        }
        // An existing dest is overwritten. Both streams close even when a read or write throws.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            // Only the n bytes read are written, because the last read may fill only part of the
            // buffer.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
