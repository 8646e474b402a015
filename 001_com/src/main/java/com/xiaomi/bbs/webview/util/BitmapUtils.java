/*
 * Builds bitmaps from drawable resources: a thumbnail scaled to a size given in dp, and a share
 * image drawn at the splash drawable's own size. Both methods cast the drawable to BitmapDrawable,
 * so the resource must be a bitmap.
 */
package com.xiaomi.bbs.webview.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.Utils;

public class BitmapUtils {


    /**
     * Scales the resource to x by y dp, converted to pixels through Coder.dip2px.
     */
    public static Bitmap getThumbBitmap(Context context, int resId, int x, int y) {
        //load the origin Bitmap
        BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(resId);
        Bitmap BitmapOrg = drawable.getBitmap();

        int width = BitmapOrg.getWidth();
        int height = BitmapOrg.getHeight();
        int newWidth = Coder.dip2px(context, x);
        int newHeight = Coder.dip2px(context, y);

        // Width and height are scaled separately, so the aspect ratio can change: a 300 by 150
        // source with a target of 150 by 150 pixels gives factors 0.5 and 1.0. The filtered
        // createBitmap call below then smooths the result.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the Bitmap
        matrix.postScale(scaleWidth, scaleHeight);

        // recreate the new Bitmap
        return Bitmap.createBitmap(BitmapOrg, 0, 0, width, height, matrix,
                true);
    }

    public static Bitmap getShareBitmap(Context context) {
        // The splash drawable is found by its resource name at run time.
        int resId = Utils.Resources.getDrawableId(context, "default_splash");
        BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(resId);
        // The intrinsic size is -1 for a drawable without one, and createBitmap rejects sizes
        // below 1, so both sides are clamped to at least 1.
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawText("你好，我是测试代码", 0, 0, paint);
        return bitmap;
    }
}
