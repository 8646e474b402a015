package com.xiaomi.bbs.activity.forum;

import android.util.Pair;

import com.facebook.imageutils.BitmapUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * The width and height of an image, read from the head of its stream (Fresco decodes the bounds
 * only). A stream that holds no image it can read gives an IOException.
 */
class SimpleImageInfo {
    private final int width;
    private final int height;

    SimpleImageInfo(InputStream is) throws IOException {
        // A null result means the bounds could not be read, so it is turned into an IOException
        // and width and height are never left unset.
        Pair<Integer, Integer> size = BitmapUtil.decodeDimensions(is);
        if (size == null) {
            throw new IOException("not an image");
        }
        width = size.first;
        height = size.second;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }
}
