/*
 * Integer codes for attachment kinds; isImage counts only IMAGE and IMAGE_GIF, and OTHERS is the
 * fallback for unrecognised MIME types.
 */
package com.xiaomi.bbs.attachment;

public class MessageType {
    public static final int SUB_IMAGE_PICK = 1;
    public static final int SUB_IMAGE_TAKE = 2;
    public static final int OTHERS = 100;
    public static final int IMAGE = 2;
    public static final int IMAGE_GIF = 17;
    public static final int PLAIN_TEXT = 1;
    @Deprecated
    public static final int UNKNOWN = 101;

    public static boolean isImage(int type) {
        return type == IMAGE || type == IMAGE_GIF;
    }
}
