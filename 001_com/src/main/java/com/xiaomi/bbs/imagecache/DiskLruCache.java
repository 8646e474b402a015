/*
 * Keeps no index file: the directory listing is the whole state, and a file's last-modified time
 * is its recency. The total size is summed from the listing on each check. open() clears
 * unfinished ".tmp" files, and edit() reserves a key in the shared editing set. The Editor writes
 * ".tmp" files, and commit() renames them into place and then trims. get() opens every value and
 * touches its files. All access to the editing set runs under the cache's lock.
 */
package com.xiaomi.bbs.imagecache;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A size-bounded cache of files in one directory, one file per key and value index
 * ("KEY.INDEX"). An entry is written through an {@link Editor} into temporary files that become
 * visible together on {@link Editor#commit()}; a key can have one editor at a time. Reading an
 * entry marks it used; past the size limit the least recently used entries are deleted.
 */
public final class DiskLruCache {
    /**
     * Suffix of values still being written; these files count toward neither size nor trimming.
     */
    private static final String TMP = ".tmp";

    private final File directory;
    private final int valueCount;
    private final long maxSize;
    /**
     * Keys with an open Editor; edit() refuses them and trimToSize() passes over them.
     */
    private final Set<String> editing = new HashSet<>();

    private DiskLruCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (maxSize <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize and valueCount must be positive");
        }
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("can't make " + directory);
        }
        // Deletes temporary files left by edits that never finished, so only published values
        // survive a restart.
        for (File f : list(directory)) {
            if (f.getName().endsWith(TMP)) {
                f.delete();
            }
        }
        return new DiskLruCache(directory, valueCount, maxSize);
    }

    private static File[] list(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null for a missing or unreadable directory; an empty array lets callers
        // loop zero times.
        return files == null ? new File[0] : files;
    }

    private File file(String key, int index) {
        // Value 1 of key "abc" is the file "abc.1".
        return new File(directory, key + "." + index);
    }

    /** The entry, or null when it isn't there in full. The snapshot must be closed. */
    public synchronized Snapshot get(String key) throws IOException {
        InputStream[] ins = new InputStream[valueCount];
        try {
            for (int i = 0; i < valueCount; i++) {
                ins[i] = new FileInputStream(file(key, i));
            }
        } catch (FileNotFoundException e) {
            for (InputStream in : ins) {
                ImageCacheUtils.closeQuietly(in);
            }
            return null;
        }
        long now = System.currentTimeMillis();
        for (int i = 0; i < valueCount; i++) {
            // Touching the files makes trimToSize() treat the entry as just used.
            file(key, i).setLastModified(now);
        }
        return new Snapshot(ins);
    }

    /** The path of the entry's first value, or null when the entry isn't there. */
    public synchronized String getCacheFilePath(String key) {
        File f = file(key, 0);
        // Only value 0 is checked, so this can return a path while get() finds the entry
        // incomplete.
        return f.exists() ? f.getPath() : null;
    }

    /** An editor of the entry, or null while another edit of it is open. */
    public synchronized Editor edit(String key) {
        if (editing.contains(key)) {
            return null;
        }
        editing.add(key);
        return new Editor(key);
    }

    public synchronized boolean remove(String key) {
        boolean removed = false;
        for (int i = 0; i < valueCount; i++) {
            // True when at least one value file was deleted.
            removed |= file(key, i).delete();
        }
        return removed;
    }

    public synchronized long size() {
        long size = 0;
        for (File f : list(directory)) {
            if (!f.getName().endsWith(TMP)) {
                size += f.length();
            }
        }
        return size;
    }

    public File getDirectory() {
        return directory;
    }

    private void trimToSize() {
        long size = size();
        if (size <= maxSize) {
            return;
        }
        List<File> files = new ArrayList<>(Arrays.asList(list(directory)));
        // Sorts oldest first. For example, with maxSize 100, a.0 at 60 bytes (oldest) and b.0 at
        // 50 bytes, size is 110. a's values go, size falls to 50 and the loop stops.
        files.sort(Comparator.comparingLong(File::lastModified));
        for (File f : files) {
            if (size <= maxSize) {
                break;
            }
            String name = f.getName();
            if (name.endsWith(TMP)) {
                continue;
            }
            // The key is the name up to its last dot, so "x.y.0" gives "x.y". All its values go
            // together, and a value already gone subtracts 0.
            String key = name.substring(0, name.lastIndexOf('.'));
            if (editing.contains(key)) {
                continue;
            }
            for (int i = 0; i < valueCount; i++) {
                File v = file(key, i);
                size -= v.length();
                v.delete();
            }
        }
    }

    public final class Snapshot implements Closeable {
        private final InputStream[] ins;

        private Snapshot(InputStream[] ins) {
            this.ins = ins;
        }

        public InputStream getInputStream(int index) {
            return ins[index];
        }

        @Override
        public void close() {
            for (InputStream in : ins) {
                ImageCacheUtils.closeQuietly(in);
            }
        }
    }

    public final class Editor {
        private final String key;
        /**
         * Set by the first commit or abort; an editor can't finish twice.
         */
        private boolean done;

        private Editor(String key) {
            this.key = key;
        }

        private File tmp(int index) {
            return new File(directory, key + "." + index + TMP);
        }

        public OutputStream newOutputStream(int index) throws IOException {
            // Writes go to "KEY.INDEX.tmp" and stay unseen until commit.
            return new FileOutputStream(tmp(index));
        }

        /** Publishes the written values; a value not written keeps its earlier content. */
        public void commit() throws IOException {
            synchronized (DiskLruCache.this) {
                if (done) {
                    throw new IllegalStateException("edit already finished");
                }
                done = true;
                // The key is released before publishing, so a failed rename still leaves it
                // editable.
                editing.remove(key);
                boolean ok = true;
                for (int i = 0; i < valueCount; i++) {
                    File t = tmp(i);
                    if (t.exists()) {
                        File f = file(key, i);
                        f.delete();
                        ok &= t.renameTo(f);
                    }
                }
                // Trimming runs even when a rename failed, before the error is reported.
                trimToSize();
                if (!ok) {
                    throw new IOException("can't publish " + key);
                }
            }
        }

        public void abort() throws IOException {
            synchronized (DiskLruCache.this) {
                if (done) {
                    return;
                }
                done = true;
                editing.remove(key);
                for (int i = 0; i < valueCount; i++) {
                    // Removing the temporary files leaves the earlier values in place.
                    tmp(i).delete();
                }
            }
        }
    }
}
