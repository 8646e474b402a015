/*
 * Keeps the last text set from outside in mTarget and, on startRolling, splits it around its first
 * number and animates that number from zero with a ValueAnimator, formatting each frame with a
 * DecimalFormat built to match the number's grouping and decimals. Its own frame updates go
 * through showRolled, which raises mRolling so the overridden setText leaves mTarget and the
 * animator alone.
 */
package com.xiaomi.bbs.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A number that rolls up: after setText("12,345人"), startRolling(true) counts the number from 0
 * to 12,345 over the rolling duration, keeping the text around it and the number's grouping and
 * decimals. A text without a number, or startRolling(false), just shows the text.
 */
public class PlusTextView extends TextView {

    /**
     * Matches the first run of digits, with optional commas and a decimal part: in "Total 1,234.50
     * pts" it is "1,234.50".
     */
    private static final Pattern NUMBER = Pattern.compile("\\d[\\d,]*(\\.\\d+)?");

    private CharSequence mTarget;
    private long mDuration = 1000;
    /**
     * True only while showRolled writes a frame.
     */
    private boolean mRolling;
    private ValueAnimator mAnimator;

    public PlusTextView(Context context) {
        super(context);
    }

    public PlusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlusTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRollingDuration(long duration) {
        mDuration = duration;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!mRolling) {
            // A text set from outside is the new end of the roll.
            mTarget = text == null ? "" : text;
            if (mAnimator != null) {
                // An outside text stops a running roll, so no later frame overwrites it.
                mAnimator.cancel();
            }
        }
        super.setText(text, type);
    }

    public void startRolling(boolean animate) {
        final String target = mTarget.toString();
        final Matcher m = NUMBER.matcher(target);
        if (mAnimator != null) {
            // A new roll replaces any running one.
            mAnimator.cancel();
        }
        if (!animate || !m.find()) {
            showRolled(target);
            return;
        }
        final String prefix = target.substring(0, m.start());
        final String suffix = target.substring(m.end());
        String number = m.group();
        final BigDecimal end = new BigDecimal(number.replace(",", ""));
        // Decimal places are the matched decimal part minus its dot: ".50" gives 2, and the
        // pattern becomes "#,##0.00".
        int decimals = m.group(1) == null ? 0 : m.group(1).length() - 1;
        StringBuilder pattern = new StringBuilder(number.contains(",") ? "#,##0" : "0");
        if (decimals > 0) {
            pattern.append('.');
            for (int i = 0; i < decimals; i++) {
                pattern.append('0');
            }
        }
        final DecimalFormat format = new DecimalFormat(pattern.toString());
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(mDuration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                // The last frame shows the target text itself rather than a formatted value.
                if (f >= 1f) {
                    showRolled(target);
                } else {
                    // Each other frame scales the end value: a fraction of 0.5 of 12,345 gives
                    // 6172.5, which the format "#,##0" shows as 6,172.
                    BigDecimal value = end.multiply(BigDecimal.valueOf(f));
                    showRolled(prefix + format.format(value) + suffix);
                }
            }
        });
        mAnimator.start();
    }

    private void showRolled(CharSequence text) {
        mRolling = true;
        setText(text);
        mRolling = false;
    }
}
