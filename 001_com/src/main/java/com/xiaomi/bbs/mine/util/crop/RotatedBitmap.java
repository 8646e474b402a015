/*
 * Pairs a bitmap with a clockwise rotation in degrees and derives from them the transform and
 * output size needed to draw it rotated about its centre. getMatrix relies on getRotatedWidth and
 * getRotatedHeight, which both depend on isSwapped, so a quarter-turn swaps width and height.
 * recycle frees the bitmap and nulls it; after that the sizes read 0 and getMatrix returns an
 * identity matrix.
 */
package com.xiaomi.bbs.mine.util.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 承载正在旋转的原始图片
 */
class RotatedBitmap {

    /**
     * 原始图片
     */
    private Bitmap bitmap;
    /**
     * 旋转角度
     */
    private int rotation;

    public RotatedBitmap(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        // The constructor reduces the angle modulo 360, so 450 becomes 90, while setRotation
        // stores its argument unchanged.
        this.rotation = rotation % 360;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getRotation() {
        return rotation;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * 以图片中心点为旋转点，目标旋转角度，计算变换矩阵
     */
    public Matrix getMatrix() {
        final Matrix matrix = new Matrix();
        // With no bitmap or a zero angle the matrix stays identity. For example, a 200x100 bitmap
        // at 90 is shifted by (-100,-50), rotated, then shifted by (50,100), so it lands in 0..100
        // wide and 0..200 high.
        if (bitmap != null && rotation != 0) {
            // 将中心点移动到原点
            matrix.preTranslate(-(bitmap.getWidth() / 2), -(bitmap.getHeight() / 2));
            // 旋转:顺时针旋转
            matrix.postRotate(rotation);
            // 平移到旋转后图片的中心
            matrix.postTranslate(getRotatedWidth() / 2, getRotatedHeight() / 2);

        }
        return matrix;
    }

    /**
     * 旋转图片的宽高是否有互换
     */
    public boolean isSwapped() {
        // Counts whole quarter-turns by integer division: 90, 270 and -90 give true, while 0 and
        // 180 give false.
        return rotation / 90 % 2 != 0;
    }

    public int getRotatedHeight() {
        if (bitmap == null) {
            return 0;
        }
        return isSwapped() ? bitmap.getWidth() : bitmap.getHeight();
    }

    public int getRotatedWidth() {
        if (bitmap == null) {
            return 0;
        }
        return isSwapped() ? bitmap.getHeight() : bitmap.getWidth();
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
