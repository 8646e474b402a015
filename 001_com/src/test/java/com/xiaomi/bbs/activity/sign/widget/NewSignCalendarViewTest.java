package com.xiaomi.bbs.activity.sign.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.xiaomi.bbs.activity.sign.model.CalendarValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The sign-in calendar's rules: the server's cell i sits at row 1 + i/7, column i%7; a previous
 * month's day gets a dot, this month's days up to today a circle (signed or not), later days and
 * the next month's days text only.
 */
@RunWith(RobolectricTestRunner.class)
public class NewSignCalendarViewTest {

    private static CalendarValue cell(int type, int day, int signed) {
        CalendarValue v = new CalendarValue();
        v.type = type;
        v.day = String.valueOf(day);
        v.isSigned = signed;
        return v;
    }

    @Test
    public void cellsArePlacedAndMarkedByTypeSignAndToday() {
        // Today comes from the device clock, so the cells below follow the real date.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        List<CalendarValue> cells = new ArrayList<>();
        cells.add(cell(-1, 30, 1));        // 0: last month, signed: dot
        cells.add(cell(-1, 31, 0));        // 1: last month, not signed: dot
        // Six type-1 cells fill indices 2 to 7, so today lands at index 8: row 1 + 8/7 = 2, column
        // 8%7 = 1.
        for (int i = 2; i < 8; i++) cells.add(cell(1, i, 1)); // other type: text only
        cells.add(cell(0, today, 1));      // 8: today, signed: row 2, column 1
        cells.add(cell(0, today, 0));      // 9: not signed
        cells.add(cell(0, today + 1, 1));  // 10: after today: no circle, even if marked signed

        NewSignCalendarView view = new NewSignCalendarView(RuntimeEnvironment.getApplication());
        view.setData(cells);
        // setData(null) is ignored, so the view keeps the previous month.
        view.setData(null); // ignored: the month stays
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        // each circle as it is drawn: x, y, radius; and its colour
        List<float[]> circles = new ArrayList<>();
        List<Integer> colours = new ArrayList<>();
        // This canvas records each circle instead of drawing it.
        view.draw(new Canvas(Bitmap.createBitmap(720, 720, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                circles.add(new float[]{x, y, radius});
                colours.add(paint.getColor());
            }
        });
        int r = (int) view.getResources().getDimension(com.xiaomi.bbs.R.dimen.sign_circle_radius);
        // The dot's radius is r / 7.5, truncated. For example, r = 30 gives 4.
        int dot = (int) (r / 7.5f);
        // Step is the distance between neighbouring centres: seven diameters and six equal gaps
        // fill 720. For r = 30: 60 + (720 - 420) / 6 = 110. The division is integer division.
        float step = r * 2 + (720 - r * 14) / 6;
        int signed = 0xFFF9C655, unsigned = 0xFFF5F5F5;
        // the two dots (row 1, columns 0 and 1, at the circle's foot), then today's two circles
        // (row 2, columns 1 and 2); day today + 1 and the type-1 days draw none
        assertEquals(java.util.Arrays.asList(signed, unsigned, signed, unsigned), colours);
        // A centre sits at x = r + column * step and y = r + row * step. A dot sits at its
        // circle's foot, at y + r - dot.
        float[][] expected = {
                {r, r + step + r - dot, dot}, {r + step, r + step + r - dot, dot},
                {r + step, r + 2 * step, r}, {r + 2 * step, r + 2 * step, r}};
        for (int i = 0; i < expected.length; i++) {
            org.junit.Assert.assertArrayEquals(expected[i], circles.get(i), 0.01f);
        }
    }
}
