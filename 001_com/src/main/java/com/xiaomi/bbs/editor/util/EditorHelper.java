/*
 * Helpers for the editor's HTML: innerImageRegex collects the local image URIs found in img tags,
 * replaceUbbAttach swaps one exact img tag for replacement text, and two private helpers turn a
 * content or file Uri into a file path through MediaStore's DATA column.
 */
package com.xiaomi.bbs.editor.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.xiaomi.bbs.util.LogUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditorHelper {
    /**
     * Format for an img tag with only a src attribute; replaceUbbAttach fills %s and searches for
     * this exact text.
     */
    public static final String REPLACE_IMG = "<img src=\"%s\">";
    /**
     * Group 1 captures a src value whose scheme is android.resource, content or file, up to the
     * closing quote; (?-i) turns case-insensitive matching off after the scheme.
     */
    public static final String INLINE_PATTERN_DOWNLOAD = "<img[^>]*src=\"((android[.]resource|content|file)(?-i):[^\"]*)\"";

    public static ArrayList<Uri> innerImageRegex(String html) {
        final ArrayList<Uri> inlineImages = new ArrayList<Uri>();
        final Pattern pattern = Pattern.compile(EditorHelper.INLINE_PATTERN_DOWNLOAD, Pattern.CASE_INSENSITIVE);
        final Matcher matcher = pattern.matcher(html);
        while (matcher.find()) {
            String contentUri = matcher.group(1);
            final Uri uri = Uri.parse(contentUri);               
            LogUtil.d("EditorHelper", "contentUri:" + contentUri);
        	inlineImages.add(uri);
        }     
        return inlineImages;
    }
    
    public static String replaceUbbAttach(String text, String srcUri, String destUri) {
    	// Only a tag written exactly as <img src="srcUri"> is replaced, every copy of it; with src
    	// u and dest X, a<img src="u">b becomes aXb.
    	String oldSrc = String.format(EditorHelper.REPLACE_IMG, srcUri);       
    	return text.replace(oldSrc, destUri);
    }

    /**
     * A Uri without scheme or with the file scheme gives its path; a content Uri gives the DATA
     * column of the first row, or null when there is no cursor, no row or no such column; a null
     * Uri or other scheme gives null.
     */
    private static String resolvePath(Context context, Uri uri) {
        String path = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null) {
                path = uri.getPath();
            } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                path = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        if (index > -1) {
                            path = cursor.getString(index);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return path;
    }

    /**
     * Unlike resolvePath, failures propagate: getColumnIndexOrThrow throws when the column is
     * missing, while the finally block still closes the cursor.
     */
    private static String queryDataPath(Context context, Uri imageUri) {
        Cursor c = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            c = context.getContentResolver().query(imageUri, proj, null, null, null);
            int actual_image_column_index = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            c.moveToFirst();
            return c.getString(actual_image_column_index);
        } finally {
            if (c != null) c.close();
        }
    }
}
