package com.xiaomi.bbs.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/** Turns the uri that an image picker hands back into a file path. */
public class GalleryPicker {

    /** The file's path for a file: uri or a media content: uri; null when there is none. */
    public static String getCopatiblePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A uri without a scheme is taken as a bare path.
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            // The cursor is closed by the try. A provider without the DATA column throws; that is
            // logged and gives null.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    // The DATA value itself can be null when the item has no file.
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
            } catch (RuntimeException e) {
                LogUtil.e("GalleryPicker", e);
            }
        }
        return null;
    }
}
