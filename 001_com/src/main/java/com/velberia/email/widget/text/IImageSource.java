package com.velberia.email.widget.text;

import android.graphics.drawable.Drawable;

/**
 * Gives MailEditor the drawable of an image url, for {@link MailEditor#insertImage(String, String)}.
 */
public interface IImageSource {
    /**
     * Called with the image's url.
     */
    Drawable getDrawable(String url);
}
