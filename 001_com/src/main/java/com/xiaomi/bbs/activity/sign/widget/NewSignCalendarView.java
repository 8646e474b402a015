/*
 * Custom view that paints a sign-in month as a seven-column grid: a weekday header row, then one
 * row for each seven entries passed to setData. init reads the circle radius and today's day of
 * month, and onMeasure derives the gap between circles from the measured width. onDraw walks the
 * entries and picks a dot, a filled circle or bare text from each entry's type, isSigned flag and
 * day. One shared Paint serves every step, so each step sets its own color and text size first.
 */
package com.xiaomi.bbs.activity.sign.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.sign.model.CalendarValue;
import com.xiaomi.bbs.util.DensityUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NewSignCalendarView extends View {
    /**
     * Each entry's index fixes its cell, with index 0 under the first weekday label.
     */
    private ArrayList<CalendarValue> values = new ArrayList<>();
    private int signedColor = 0xFFF9C655;
    private int unsignedColor = 0xFFF5F5F5;
    private int signedTextColor = 0xFFffffff;
    private int futureTextColor = 0xFF202020;
    private int weekdayColor = 0xFFCCCCCC;
    private String[] weekLabels = {"日", "一", "二", "三", "四", "五", "六"};
    private Paint paint;
    private int circleRadius;
    private int dotRadius;
    private int cellWidth;
    private int cellHeight;

    /**
     * Read once in init; current-month days greater than this are drawn as future days.
     */
    private int today;

    public NewSignCalendarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public NewSignCalendarView(Context context) {
        this(context, null);
    }

    public NewSignCalendarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        circleRadius = (int) context.getResources().getDimension(R.dimen.sign_circle_radius);
        // The dot is a fixed fraction of the circle; for example, a 45px radius gives a 6px dot.
        dotRadius = (int) (circleRadius / 7.5f);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(signedColor);
        paint.setTextSize(DensityUtil.dip2px(12));
        Calendar calendar = Calendar.getInstance();
        today = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * A null list is ignored and the previous entries stay. Otherwise the entries are replaced by
     * a copy and a redraw is requested.
     */
    public void setData(List<CalendarValue> days) {
        if (days != null) {
            values.clear();
            values.addAll(new ArrayList<>(days));
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Fourteen radii cover the seven circles, and the remaining width is split into six gaps.
        // For example, 720px wide with no padding and a 30px radius gives (720-420)/6 = 50px, and
        // cells are square.
        cellWidth = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - circleRadius * 14) / 6;
        cellHeight = cellWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawWeekHeader(canvas);
        // drawWeekHeader leaves the paint at 13.33dp, so the day text size is restored before the
        // loop.
        paint.setTextSize(DensityUtil.dip2px(12));
        for (int i = 0; i < values.size(); i++) {
            // Row 0 is the header, so entry 9 lands in row 2, column 2.
            int row = 1 + i / 7;
            CalendarValue value = values.get(i);
            paint.setColor(signedColor);
            // Centres step by one diameter plus one gap. With the numbers above, column 2 centres
            // at 30 + 110*2 = 250px and row 2 at 30 + 2*110 = 250px.
            float X = getPaddingLeft() + circleRadius + (circleRadius * 2 + cellWidth) * (i % 7);
            float Y = circleRadius + row * (circleRadius * 2 + cellHeight);
            if (value.type == -1) { // 上个月小圆点
                paint.setColor(value.isSigned == 1 ? signedColor : unsignedColor);
                // The dot sits at the bottom edge of the circle area, below the day text.
                canvas.drawCircle(X, Y + circleRadius - dotRadius, dotRadius, paint);
                paint.setColor(weekdayColor);
                drawDayText(canvas, X, Y, value.day);
            } else if (value.type == 0) { // 这个月
                // For current-month entries, day must parse as a decimal integer.
                if (Integer.valueOf(value.day) > today) { //未来的天数
                    paint.setColor(futureTextColor);
                    drawDayText(canvas, X, Y, value.day);
                } else {
                    paint.setColor(value.isSigned == 1 ? signedColor : unsignedColor);
                    canvas.drawCircle(X, Y, circleRadius, paint);
                    paint.setColor(value.isSigned == 1 ? signedTextColor : futureTextColor);
                    drawDayText(canvas, X, Y, value.day);
                }
            } else {
                paint.setColor(weekdayColor);
                drawDayText(canvas, X, Y, value.day);
            }
        }
    }

    private void drawDayText(Canvas canvas, float x, float y, String day) {
        float textWidth = paint.measureText(day);
        // Shifting x by half the text width, and the baseline by half of ascent plus descent,
        // centres the text on (x, y).
        canvas.drawText(day, x - textWidth / 2, y - (paint.ascent() + paint.descent()) / 2, paint);
    }

    private void drawSignCircle(Canvas canvas, float x, float y) {
        paint.setColor(signedColor);
        canvas.drawCircle(x, y, circleRadius, paint);
    }

    private void tintUnsigned(Canvas canvas, float x, float y) {
        paint.setColor(unsignedColor);
    }

    private void drawWeekHeader(Canvas canvas) {
        paint.setTextSize(DensityUtil.dip2px(13.33f));
        paint.setColor(getResources().getColor(R.color.forum_main_black2));
        for (int i = 0; i < weekLabels.length; ++i) {
            String weekLabel = weekLabels[i];
            float textWidth = paint.measureText(weekLabel);
            // Labels are centred vertically on circleRadius and share the column centres of the
            // grid below.
            float Y = circleRadius - (paint.ascent() + paint.descent()) / 2;
            float X = getPaddingLeft() + circleRadius + (circleRadius * 2 + cellWidth) * (i % 7);
            canvas.drawText(weekLabel, X - textWidth / 2, Y, paint);
        }
    }
}
