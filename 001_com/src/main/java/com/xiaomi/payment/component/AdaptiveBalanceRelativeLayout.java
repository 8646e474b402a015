/*
 * Shows a money balance as two side-by-side text views, an integer part and a fraction part, and
 * shrinks their text until both fit the width given to the layout. onFinishInflate captures the
 * two child views, their starting text sizes and their paints. onMeasure steps those sizes down,
 * measures the children to the resulting text and keeps the smaller sizes. onLayout then moves the
 * children so that either the whole amount or only the integer part is centred horizontally, with
 * the fraction placed right after the integer part. setBalance and setColor fill and tint the two
 * views.
 */
package com.xiaomi.payment.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.payment.R;
import com.xiaomi.payment.data.PaymentUtils;

public class AdaptiveBalanceRelativeLayout extends RelativeLayout {
    /**
     * Pixels taken off each part's text size on every shrink step in onMeasure.
     */
    private static float INTEGER_STEP_OF_TEXT_SIZE = 1.5F;// px

    private static float FRACTION_STEP_OF_TEXT_SIZE = 1.5F;// px
    
    /**
     * Pixels kept free at the right; onMeasure keeps shrinking while the two text widths plus this
     * value exceed the parent width.
     */
    private static int RIGHT_MARGIN_TO_PARENT = 15;

    private TextView mIntegerView, mFractionView;
    /**
     * Current text sizes in px. They start from the inflated sizes and are overwritten with the
     * reduced ones after each measure, so every later pass starts from the last result.
     */
    private float mIntergerTextSize, mFractionTextSize;
    /**
     * Paints taken from the child views; onMeasure resizes them to measure candidate widths, and
     * onLayout reads their font metrics.
     */
    private TextPaint mIntegerTextPaint, mFractionTextPaint;

    /**
     * Set from the mibi_gravityStyle attribute; stays WHOLECENTER when the view is built with the
     * Context-only constructor.
     */
    private GravityStyle mGravityStyle = GravityStyle.WHOLECENTER;

    public AdaptiveBalanceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.Mibi_AdaptiveBalanceRelativeLayout);
        int style = ta.getInteger(
                R.styleable.Mibi_AdaptiveBalanceRelativeLayout_mibi_gravityStyle,
                0);
        // An absent attribute reads as 0, which maps to WHOLECENTER.
        mGravityStyle = GravityStyle.fromInt(style);
        // With the integer part centred, the fraction shrinks by 0.5 px per step instead of 1.5
        // px, so it loses size more slowly than the integer part.
        if (mGravityStyle == GravityStyle.INTEGERCENTER) {
            FRACTION_STEP_OF_TEXT_SIZE = 0.5F;
        }
        ta.recycle();
    }

    public AdaptiveBalanceRelativeLayout(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        // Both children with these ids must exist, since every later method uses them without a
        // null check.
        mIntegerView = (TextView) findViewById(R.id.integer_part);
        mFractionView = (TextView) findViewById(R.id.fractional_part);
        mIntergerTextSize = mIntegerView.getTextSize();
        mFractionTextSize = mFractionView.getTextSize();
        mIntegerTextPaint = mIntegerView.getPaint();
        mFractionTextPaint = mFractionView.getPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        final String intergerTexString = mIntegerView.getText().toString();
        final String fractionTexString = mFractionView.getText().toString();
        float integerWidth = mIntegerTextPaint.measureText(intergerTexString);
        float fractionWidth = mFractionTextPaint
                .measureText(fractionTexString);
        float intergerSize = mIntergerTextSize;
        float fractionSize = mFractionTextSize;

        // shrink both parts step by step until the text fits the parent width
        while (integerWidth + fractionWidth + RIGHT_MARGIN_TO_PARENT > parentWidth) {
            // Stops once either size is no longer positive, so text that can never fit leaves the
            // loop. Example: parent 200 px, widths 150 and 70, margin 15 give 235 > 200, so each
            // size drops by its step and both widths are measured again.
            if (intergerSize > 0 && fractionSize > 0) {
                intergerSize -= INTEGER_STEP_OF_TEXT_SIZE;
                mIntegerTextPaint.setTextSize(intergerSize);
                fractionSize -= FRACTION_STEP_OF_TEXT_SIZE;
                mFractionTextPaint.setTextSize(fractionSize);
                integerWidth = mIntegerTextPaint
                        .measureText(intergerTexString);
                fractionWidth = mFractionTextPaint
                        .measureText(fractionTexString);
            } else {
                break;
            }
        }

        Paint.FontMetrics fm = mIntegerTextPaint.getFontMetrics();
        // Ascent is negative, so descent - ascent is the full line height; ascent -30.2 and
        // descent 7.9 give ceil(38.1) + 2 = 41 px.
        int textHeight = (int) (Math.ceil(fm.descent - fm.ascent) + 2);

        fm = mFractionTextPaint.getFontMetrics();
        int fractionHeight = (int) (Math.ceil(fm.descent - fm.ascent) + 2);

        // Applies the final sizes as raw pixels, the same unit that getTextSize returned.
        mIntegerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, intergerSize);
        mFractionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fractionSize);

        mIntergerTextSize = intergerSize;
        mFractionTextSize = fractionSize;

        // Each child is measured exactly to its text width and line height before RelativeLayout's
        // own pass.
        measureChild(mIntegerView,
                MeasureSpec.makeMeasureSpec((int) integerWidth,
                        MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(textHeight, MeasureSpec.EXACTLY));
        measureChild(mFractionView,
                MeasureSpec.makeMeasureSpec((int) fractionWidth,
                        MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(fractionHeight, MeasureSpec.EXACTLY));

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        // RelativeLayout places the children first; below, only their horizontal positions and, in
        // one case, the fraction's vertical span are overridden.
        super.onLayout(changed, left, top, right, bottom);

        int intergerH = mIntegerView.getHeight();
        Paint.FontMetrics fm = mIntegerTextPaint.getFontMetrics();
        // Line heights come from the paints as they were resized in onMeasure.
        int textHeight = (int) (Math.ceil(fm.descent - fm.ascent) + 2);

        int fractionH = mFractionView.getHeight();
        fm = mFractionTextPaint.getFontMetrics();
        int fractionHeight = (int) (Math.ceil(fm.descent - fm.ascent) + 2);

        int totalWidth = right - left;
        int textWidth = mIntegerView.getWidth();
        int fractionWidth = mFractionView.getWidth();
        int leftMargin = 0;
        // Example with width 300, integer 120 and fraction 40: WHOLECENTER gives (300 - 120 - 40)
        // / 2 = 70, while INTEGERCENTER gives (300 - 120) / 2 = 90, which leaves the fraction
        // right of centre.
        if (mGravityStyle == GravityStyle.WHOLECENTER) {
            leftMargin = (totalWidth - textWidth - fractionWidth) / 2;
        } else if (mGravityStyle == GravityStyle.INTEGERCENTER) {
            leftMargin = (totalWidth - textWidth) / 2;
        }
        
        mIntegerView.layout(leftMargin, mIntegerView.getTop(), leftMargin
                + mIntegerView.getWidth(), mIntegerView.getBottom());

        // The fraction starts at the integer part's right edge, keeping the two parts adjacent.
        int fractionX = mIntegerView.getLeft() + mIntegerView.getWidth();
        mFractionView.layout(fractionX, mFractionView.getTop(), fractionX
                + mFractionView.getWidth(), mFractionView.getBottom());

        // shift the fraction part vertically to line up with the integer part
        if (mGravityStyle == GravityStyle.INTEGERCENTER
                && intergerH > textHeight && fractionH > fractionHeight) {
            // padding and dPadding are each view's extra height beyond its text line, and the
            // fraction moves by their difference. Example: heights 60 and 30 with line heights 50
            // and 26 give fTop 10 - 4 = 6, so the top is 16 and the bottom 36, and the view loses
            // 10 px of height.
            int padding = intergerH - textHeight;
            int dPadding = fractionH - fractionHeight;
            int fTop = padding - dPadding;
            mFractionView
                    .layout(mFractionView.getLeft(), fTop + 10,
                            mFractionView.getRight(),
                            fTop + mFractionView.getHeight());
        }
    }

    public void setBalance(long balance) {
        // An empty fractional part clears the fraction view; otherwise it is shown with a leading
        // dot, so "50" becomes ".50".
        PaymentUtils.ValueDivided divided = PaymentUtils
                .getPriceIntegerAndFractionalPart(balance);
        String integer = divided.mIntegerPart;
        String fraction = TextUtils.isEmpty(divided.mFractionalPart) ? null
                : "." + divided.mFractionalPart;

        mIntegerView.setText(integer);
        mFractionView.setText(fraction);
    }

    public void setColor(int color) {
        mIntegerView.setTextColor(color);
        mFractionView.setTextColor(color);
    }

    enum GravityStyle {
        WHOLECENTER, INTEGERCENTER;

        /**
         * Maps the attribute value: 1 gives INTEGERCENTER, while 0 and any other value give
         * WHOLECENTER.
         */
        public static GravityStyle fromInt(int style) {
            GravityStyle gravityStyle = GravityStyle.WHOLECENTER;
            switch (style) {
            case 0:
                gravityStyle = GravityStyle.WHOLECENTER;
                break;
            case 1:
                gravityStyle = GravityStyle.INTEGERCENTER;
                break;
            }

            return gravityStyle;
        }
    }
}
