/*
 * Sizes an ImageView so that one side follows from the other. With orientation 0 the offered width
 * is kept and the height is derived; any other orientation keeps the height and derives the width.
 * The ratio comes from the XML attribute when it is zero or above. When it is negative, the ratio
 * is taken from the drawable's intrinsic width and height.
 */
package com.xiaomi.bbs.mine.auth.util.faceplusplus.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.xiaomi.bbs.R;

/**
 * 根据宽或者高自动设置比例的ImageView，默认为当背景宽度定死的时候，选择根据宽度设置高度
 * 当然在XML里面也可以设置orientation，来让他根据高度设置宽度。只需要设置为1即可
 */
public class AutoRatioImageview extends ImageView {

    /**
     * 比例，为宽或者高与另一边的比例。
     */
    private float ratio = -1;

    /**
     * 定义为根据宽度来调整ImageView的大小，还是根据高度，值为0，1，即为XML里面的那个属性。
     */
    private int orientation = 0;

    public AutoRatioImageview(Context context) {
        super(context);
    }

    public AutoRatioImageview(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The ratio defaults to -1, meaning take it from the drawable, and the orientation to 0,
        // size by width. Only this constructor reads them; the other two keep ratio -1 and
        // orientation 0.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoRatioImageView);
        if (a != null) {
            ratio = a.getFloat(R.styleable.AutoRatioImageView_ratio, -1f);
            orientation = a.getInt(R.styleable.AutoRatioImageView_orientation, 0);
            a.recycle();
        }
    }

    public AutoRatioImageview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Only the sizes in the measure specs are read; their modes are ignored, so the offered
        // sizes are used as they are.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (ratio < 0) {
            // draw ratio from image

            // 如果ImageView里面没有image直接调用父类的方法
            if (getDrawable() == null) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }

            // 这里获取到image的pic信息
            final int dwidth = getDrawable().getIntrinsicWidth();
            final int dheight = getDrawable().getIntrinsicHeight();
            if (orientation == 0) {
                // Example: width 300 and a 200x100 drawable give 300*100/200 = 150. Integer
                // division truncates the result.
                height = width * dheight / dwidth;
            } else {
                width = height * dwidth / dheight;
            }

        } else {
            // draw ratio from setting
            if (orientation == 0) {
                // With orientation 0 the ratio is height over width: width 300 and ratio 0.5 give
                // 150, and the cast truncates.
                height = (int) (width * ratio);
            } else {
                // The ratio still means height over width here, so it divides: height 150 and
                // ratio 0.5 give 300.
                width = (int) (height / ratio);
            }
        }

        setMeasuredDimension(width, height);
    }
}
