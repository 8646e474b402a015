/*
 * Describes one image to load: subclasses supply memory and disk cache keys, a loading
 * placeholder, how to produce the bitmap and how to apply it to an ImageView.
 */
package com.xiaomi.bbs.imagecache;

import android.graphics.Bitmap;
import android.widget.ImageView;

public abstract class BaseImage {

    public int tryTimes = 0;

    public abstract Bitmap getBitmap(ImageCache imageCache);

    public abstract String getMemCacheKey();

    public abstract String getDiskCacheKey();

    public abstract void processImageView(ImageView imageView, Bitmap bitmap);

    public abstract int getAsyncLoadLevel();

    public boolean needGetFromHttp() {
        return false;
    }

    /**
     * 获取Http的请求
     *
     * @param imageCache ImageCache对象
     * @return bitmap 返回请求的图片
     */
    public abstract Bitmap getHttpBitmap(ImageCache imageCache);

    public abstract Bitmap getLoadingBitmap();
}
