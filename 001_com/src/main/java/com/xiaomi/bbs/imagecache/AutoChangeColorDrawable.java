/*
 * Wraps a bitmap in a drawable that tints itself while pressed or selected. Because isStateful
 * returns true, the view passes it state changes. onStateChange then installs a color-matrix
 * filter built from filterColor for those states and clears it for the enabled state.
 */
package com.xiaomi.bbs.imagecache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;

public class AutoChangeColorDrawable extends BitmapDrawable {

    /**
     * 点击变化的颜色值
     */
    private int filterColor = 0xffffffff;

    /**
     * 构造方法
     */
    public AutoChangeColorDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
        //设置状态变化
        setState(new int[]{
                android.R.attr.state_pressed,
                android.R.attr.state_selected,
                android.R.attr.state_enabled});
    }

    /**
     * 快速创建drawable
     *
     * @param resId 资源ID
     * @return 返回AutoChangeColorDrawable
     */
    public static AutoChangeColorDrawable createAutoChangeColorDrawable(Resources resources, int resId) {
        // The resource must decode to a BitmapDrawable, or this cast throws ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) resources.getDrawable(resId)).getBitmap();
        return new AutoChangeColorDrawable(resources, bitmap);
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    /**
     * 设置点击状态下的变更值
     *
     * @param color 颜色值
     */
    public void setColorFileterValue(int color) {
        this.filterColor = color;
    }

    @Override
    protected boolean onStateChange(int[] states) {
        // Each match replaces the filter, so the last matching entry decides the result. For
        // example, the constructor's {pressed, selected, enabled} ends with no filter.
        for (int state : states) {
            if (state == android.R.attr.state_pressed || state == android.R.attr.state_selected) {
                // The red, green and blue rows have zeros in their first four columns, so those
                // channels come only from the offset column. Alpha passes through unchanged.
                float[] mat = new float[]{
                        0, 0, 0, 0, (filterColor & 0x00ff0000) / 65535,
                        0, 0, 0, 0, (filterColor & 0x0000ff00) / 255,
                        0, 0, 0, 0, (filterColor & 0x000000ff),
                        0, 0, 0, 1, 0,
                };
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(mat);
                setColorFilter(filter);
            } else if (state == android.R.attr.state_enabled) {
                setColorFilter(null);
            }
        }

        return true;
    }
}
