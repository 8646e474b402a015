/*
 * Crops a bitmap to its centered square and draws that square as a circle. It paints a circle with
 * a shader of the source, shifted so the square's middle sits under the circle.
 */
package com.xiaomi.passport.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/** The account pages' pictures: an avatar is shown as a round photo. */
public class BitmapFactory {

    /** The middle square of the picture, cut round. */
    public static Bitmap createPhoto(Resources res, Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap photo = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix offset = new Matrix();
        // Example: a 200x100 source gives size 100 and a shift of (-50, 0), so the middle 100
        // columns fill the circle.
        offset.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(offset);
        paint.setShader(shader);
        new Canvas(photo).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return photo;
    }
}
