/*
 * Scales a drawable resource's bitmap to a target size computed by Coder.dip2px and returns the
 * resized bitmap.
 */
package com.xiaomi.bbs.plugin.webview.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;

import com.xiaomi.bbs.util.Coder;

public class BitmapUtils {

	public static Bitmap getThumbBitmap(Context ctx, int resId, int width, int height) {
		// The cast throws ClassCastException if the resource is not a BitmapDrawable.
		BitmapDrawable res = (BitmapDrawable) ctx.getResources().getDrawable(resId);
		Bitmap bmp = res.getBitmap();
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		int finalWidth = Coder.dip2px(ctx, width);
		int finalHeight = Coder.dip2px(ctx, height);
		// Each axis scales separately, so aspect ratio can change; a 100x50 bitmap with a 200x200
		// target scales by 2 and 4.
		float scaleWidth = (float) finalWidth / bmpWidth;
		float scaleHeight = (float) finalHeight / bmpHeight;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// True requests bilinear filtering while the matrix is applied to the whole source.
		Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight,
				matrix, true);
		return resizeBmp;
	}
}
