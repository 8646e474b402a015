/*
 * A directory under a given parent that mkdirs creates on every construction, with helpers to
 * list, clear, read and write files in it by name. Reads and writes log an IOException and report
 * failure by returning null or false instead of throwing.
 */
package com.xiaomi.payment.data;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A directory of a user's private files (lock pattern, posters); it is made when first asked for.
 */
public class StorageDir extends File {
    private static final String TAG = "StorageDir";

    public StorageDir(File parent, String name) {
        super(parent, name);
        mkdirs();
    }

    public boolean hasFiles() {
        String[] names = list();
        // list returns null when the directory doesn't exist or can't be read, which counts as
        // having no files.
        return names != null && names.length > 0;
    }

    @Override
    public StorageFile[] listFiles() {
        String[] names = list();
        if (names == null) {
            // An empty array instead of null, so deleteAll and other callers can loop without a
            // check.
            return new StorageFile[0];
        }
        StorageFile[] files = new StorageFile[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = new StorageFile(this, names[i]);
        }
        return files;
    }

    public void deleteAll() {
        for (StorageFile file : listFiles()) {
            // Only direct entries are deleted: File.delete fails on a non-empty subdirectory, and
            // its result is ignored.
            file.delete();
        }
    }

    /**
     * The length of the named file, 0 when there is none.
     */
    public long getFileLength(String name) {
        // File.length gives 0 for a missing file.
        return new File(this, name).length();
    }

    /**
     * The named file's bytes, or null when it can't be read.
     */
    public byte[] readBytes(String name) {
        File file = new File(this, name);
        if (!file.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from the length at the time of the call; if the file turns out
            // shorter, the loop stops at the end of the stream and the rest of the buffer stays
            // zero.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return data;
        } catch (IOException e) {
            Log.e(TAG, "read " + name, e);
            return null;
        } finally {
            close(in);
        }
    }

    public boolean writeBytes(String name, byte[] data) {
        FileOutputStream out = null;
        try {
            // FileOutputStream replaces whatever the file held before.
            out = new FileOutputStream(new File(this, name));
            out.write(data);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "write " + name, e);
            return false;
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
