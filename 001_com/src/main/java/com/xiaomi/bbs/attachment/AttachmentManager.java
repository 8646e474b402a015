/*
 * Builds a MIME type string from a message type and a file name.
 */
package com.xiaomi.bbs.attachment;

import android.text.TextUtils;

public class AttachmentManager {
    /**
     * IMAGE and IMAGE_GIF use FileUtils.getFileType and fall back to the suffix when it is empty;
     * PLAIN_TEXT always uses the suffix; any other type returns an empty string.
     */
    public static String getMimeType(int type, String filename) {

        int extIndex = -1;
        if (!TextUtils.isEmpty(filename)) {
            // For example, "photo.jpg" gives the suffix "jpg", and "a+b" (no dot) gives "b". A
            // null or empty file name gives an empty suffix, so PLAIN_TEXT yields "text/".
            extIndex = filename.lastIndexOf('.');
            if (extIndex < 0) {
                extIndex = filename.lastIndexOf("+");
            }
        }

        String prefix = extIndex < 0 ? "" : filename.substring(extIndex + 1);

        String mimeType = "";
        switch (type) {
            case MessageType.IMAGE:
            case MessageType.IMAGE_GIF:
                String ext = FileUtils.getFileType(filename);
                mimeType = "image/" + (TextUtils.isEmpty(ext) ? prefix : ext);
                break;

            case MessageType.PLAIN_TEXT:
                mimeType = "text/" + prefix;
                break;

            default:
                break;
        }
        return mimeType;
    }
}
