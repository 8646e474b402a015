package com.xiaomi.bbs.business.feedback.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ImageSpan;

/**
 * An image in the editor's text that remembers the uri of its picture.
 */
public class UriImageSpan extends ImageSpan {
    private Uri uri;

    public UriImageSpan(Context context, Uri uri) {
        // The image is loaded from the uri; the field keeps the uri for getUri.
        super(context, uri);
        this.uri = uri;
    }

    /**
     * This constructor leaves uri null until setUri is called.
     */
    public UriImageSpan(Drawable drawable, String source) {
        super(drawable, source);
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
