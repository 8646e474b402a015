package com.velberia.email.widget.text.maileditor.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the pictures of the mail editor's img tags.
 */
public class ImageUtils {

    /**
     * Returns the picture at source (a content:// or file:// uri, or a file path) as a drawable
     * with its bounds set to its size, or null if it can't be read.
     */
    public static Drawable getDrawable(Context context, String source) throws IOException {
        Uri uri = Uri.parse(source);
        Bitmap bitmap;
        // A source with no scheme, such as "/sdcard/a.png", is read as a plain file path.
        if (uri.getScheme() == null) {
            bitmap = BitmapFactory.decodeFile(source);
        } else {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                // The check keeps close from failing when no stream was returned.
                if (in != null) {
                    in.close();
                }
            }
        }
        // The decoders return null for data they cannot decode.
        if (bitmap == null) {
            return null;
        }
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        // A drawable with empty bounds draws nothing, so the bitmap's own size is used.
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return drawable;
    }
}
