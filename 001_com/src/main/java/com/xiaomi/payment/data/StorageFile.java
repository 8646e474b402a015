package com.xiaomi.payment.data;

import java.io.File;

/**
 * A file kept in a user's storage directory.
 */
public class StorageFile extends File {

    /**
     * Adds nothing to File; it marks the entries StorageDir lists.
     */
    public StorageFile(File dir, String name) {
        super(dir, name);
    }
}
