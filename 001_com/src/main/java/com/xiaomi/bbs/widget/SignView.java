/*
 * Draws an animated trail of dots in the shape of a vertical sine wave, with up to 29 star markers
 * for sign-in days, over 25 randomly scattered background dots. init computes the wave points and
 * star positions once. onDraw starts a ValueAnimator on its first call; the animator's value is a
 * drawing front that moves down the view, so points and stars above it appear one by one, and a
 * Listener hears the front's progress. bindData attaches SignInfo to the stars and picks their
 * bitmaps. Tapping a type 0 star opens a SupplementaryCard, whose commit runs a remedy request off
 * the main thread and then restyles the star or shows a toast.
 */
package com.xiaomi.bbs.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.QiandaoApiManager;
import com.xiaomi.bbs.model.SignData;
import com.xiaomi.bbs.ui.SupplementaryCard;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SignView extends View {

    private int WAVELENGTH = getResources().getDimensionPixelOffset(R.dimen.sign_wave_length);
    float[] data;
    private int pointsColor;
    private int bgColor;
    private Paint pointPaint;
    /**
     * The integer division happens before the float conversion, so an odd wavelength such as 41
     * gives 20, not 20.5; init compares loop positions against this value to place stars.
     */
    private float HALF_WAVELENGTH = WAVELENGTH / 2;
    private final int WAVE_COUNT = 15;
    float[] randomPoint;
    private Paint textPaint;
    private List<Star> mStarList;
    private Paint starTextPaint;
    private int datePadding = Coder.dip2px(10);// 星星和日期文字的间距
    private int dateColor;
    private int whiteColor;
    private Paint starPaint;
    private String TAG = SignView.class.getSimpleName();
    ValueAnimator valueAnimator;
    public final float starRadius = Coder.dip2px(34);
    private Context context;
    private Listener mListener;
    /**
     * This is the total vertical length of the wave; the animator runs from 0 to this value.
     */
    private final float ANIM_END_Y = (float) (WAVELENGTH * WAVE_COUNT);
    private boolean animEnd = false;

    public SignView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * All field initializers run before any constructor body, so this is already set when init
     * uses it. Peaks reach 36% of the screen width on each side of the centre line.
     */
    private float amplitude = (float) (Device.DISPLAY_WIDTH * 0.36);

    public SignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public SignView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }


    private void init() {
        setClickable(true);
        pointsColor = Color.parseColor("#61698e");
        bgColor = Color.parseColor("#3d4569");
        dateColor = Color.parseColor("#fff606");
        whiteColor = Color.WHITE;
        // With a 200 px wavelength, length is 3000 and step is 5, so each wavelength gets 40
        // points and data holds (3000+4)/5 = 600 x,y pairs, i.e. 1200 floats.
        int length = WAVELENGTH * WAVE_COUNT;
        int step = WAVELENGTH / 40;

        mStarList = new ArrayList<Star>();
        // The count is rounded up so a last partial step still gets a slot; x and y are
        // interleaved as drawPoints expects.
        data = new float[(length + step - 1) / step * 2];
        int index = 0;

        // y grows with i, so points are stored in ascending y; onDraw relies on this order to
        // count the points above the drawing front.
        int offset = Coder.dip2px(20);
        for (int i = 0; i < length; i += step) {
            data[index * 2 + 1] = offset + i + starRadius;
            data[index * 2] = (float) Math.sin(Math.PI * i / WAVELENGTH) * amplitude + Device.DISPLAY_WIDTH / 2;

            // A star goes at each multiple of the half wavelength, where the sine is 0, 1, 0, -1
            // in turn, so stars alternate centre, right peak, centre, left peak. Only positions
            // where i lands exactly on the multiple count. Fifteen wavelengths offer 30 such
            // positions, and the cap keeps 29 to match the list size bindData accepts.
            if (i % HALF_WAVELENGTH == 0 && (mStarList.size() < 29)) {
                Star star = new Star();
                star.x = data[index * 2];
                star.y = data[index * 2 + 1];
                mStarList.add(star);
            }
            index++;
        }

        // These are 25 x,y pairs spread across the screen width and the wave's height, fixed at
        // creation so they stay in place across redraws.
        randomPoint = new float[50];
        for (int i = 0; i < randomPoint.length / 2; i++) {
            randomPoint[i * 2] = (float) (Device.DISPLAY_WIDTH * Math.random());
            randomPoint[i * 2 + 1] = (float) (WAVELENGTH * WAVE_COUNT * Math.random());
        }


        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setStrokeCap(Paint.Cap.ROUND);
        pointPaint.setColor(pointsColor);
        pointPaint.setStrokeWidth(Coder.dip2px(3));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.parseColor("#808aba"));
        textPaint.setTextSize(Coder.dip2px(12));

        starTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        starTextPaint.setStrokeCap(Paint.Cap.ROUND);
        starTextPaint.setColor(Color.parseColor("#808aba"));
        starTextPaint.setTextSize(Coder.dip2px(12));
        starPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        starPaint.setColor(Color.BLUE);

        setBackgroundColor(bgColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRandomPoints(canvas);
        // The animator is created on the first draw only; each update invalidates, which runs
        // onDraw again to read the new front position.
        if (valueAnimator == null) {
            valueAnimator = ValueAnimator.ofFloat(0, ANIM_END_Y);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.setDuration(7000);
            valueAnimator.setRepeatCount(0);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    invalidate();
                }
            });
            valueAnimator.start();
        }
        // While the animator is idle and the end has not been reached, the wave and stars are
        // skipped, leaving only the background dots.
        if (!valueAnimator.isRunning() && !animEnd) {
            return;
        }
        float y = 0;
        if (animEnd) {
            y = ANIM_END_Y;
        } else {
            y = (float) valueAnimator.getAnimatedValue();

            // The end is latched once the front is within 20 px of the final value, so later
            // draws, including those after bindData or a remedy, use the full length without the
            // animator.
            if (Math.abs(y - ANIM_END_Y) < 20) {
                animEnd = true;
            }
        }
        if (mListener != null) {
            // Reports the front minus one and a half wavelengths; with a 200 px wavelength and the
            // front at 1000 px, the listener gets 700.
            mListener.onAnim((y - WAVELENGTH * 1.5f), animEnd);
        }

        int i = 0;
        // Counts the leading points whose y is above the front; drawPoints then takes i*2 floats,
        // i.e. those i pairs.
        while (data[i * 2 + 1] < y) {
            i++;
        }
        canvas.drawPoints(data, 0, i * 2, pointPaint);
        for (i = 0; i < mStarList.size(); i++) {
            Star star = mStarList.get(i);
            // Stars are in ascending y like the points, so the loop breaks at the first star not
            // yet reached.
            if (star.y < y) {
                // A star without bound data ends all star drawing for this frame, so no star shows
                // until bindData supplies info.
                if (star.signInfo == null) {
                    return;
                }
                drawDate(canvas, i, star);
                // The bitmap is centred on the star position using its intrinsic size.
                BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(star.drawable);
                int bmpWidth = bitmapDrawable.getIntrinsicWidth();
                int bmpHeight = bitmapDrawable.getIntrinsicHeight();
                float left = star.x - bmpWidth / 2;
                float top = star.y - bmpHeight / 2;

                canvas.drawBitmap(bitmapDrawable.getBitmap(), left, top, starPaint);
                float x = star.x;
                float y1 = star.y;
                // For type 0 stars the label is centred horizontally by half its measured width.
                // It is centred vertically by moving the baseline by half of descent plus ascent.
                if (star.signInfo.type == 0) {
                    starTextPaint.setColor(Color.WHITE);
                    String text = "补签";
                    x -= starTextPaint.measureText(text, 0, text.length()) / 2;
                    y1 -= (starTextPaint.descent() + starTextPaint.ascent()) / 2;
                    canvas.drawText(text, x, y1, starTextPaint);
                }
            } else {
                break;
            }

        }

    }

    private void drawDate(Canvas canvas, int i, Star star) {
        if (star.signInfo.date_str != null) {
            float textWidth = textPaint.measureText(star.signInfo.date_str);
            float x = star.x;
            float y = star.y;
            // Labels for stars 1 and 2 of every 4 go left and the rest go right, so the right
            // peak's and left peak's text both sit on the inner side, starRadius plus datePadding
            // from the centre.
            if (i % 4 == 1 || i % 4 == 2) {
                x = x - textWidth - starRadius - datePadding;
            } else {
                x = x + starRadius + datePadding;
            }
            y -= (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(star.signInfo.date_str, x, y, textPaint);
        }
    }

    private void drawRandomPoints(Canvas canvas) {
        // Works on a copy, so the stroke width changes do not alter pointPaint, which the wave
        // uses.
        Paint p = new Paint(pointPaint);

        for (int i = 0; i < randomPoint.length / 2; i++) {
            // The modulo-3 test is checked before modulo-7: i = 21 gets 5 dp, i = 7 gets 7 dp, and
            // i = 1 gets 3 dp.
            if (i % 3 == 0) {
                p.setStrokeWidth(Coder.dip2px(5));
            } else if (i % 7 == 0) {
                p.setStrokeWidth(Coder.dip2px(7));
            } else {
                p.setStrokeWidth(Coder.dip2px(3));
            }
            canvas.drawPoint(randomPoint[i * 2], randomPoint[i * 2 + 1], p);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's measure specs: full display width, and a height one wavelength
        // taller than the wave to leave room below the last point.
        setMeasuredDimension(Device.DISPLAY_WIDTH, WAVELENGTH * (WAVE_COUNT + 1));
    }

    @Override
    public boolean hasFocus() {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_UP does hit testing; other actions go straight to the default dispatch.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                float x = event.getX(), y = event.getY();
                for (final Star star : mStarList) {
                    // The hit area is a square reaching starRadius each way from the star centre,
                    // not a circle.
                    if (Math.abs(star.y - y) < starRadius && Math.abs(star.x - x) < starRadius) {
                        // Taps on stars without data or not of type 0 are consumed without any
                        // action.
                        if (star.signInfo == null || star.signInfo.type != 0) {
                            return true;
                        }
                        final SupplementaryCard supplementaryCard = new SupplementaryCard(getContext());
                        supplementaryCard.setOnCommitClickListener(new SupplementaryCard.OnCommitClickListener() {
                            @Override
                            public void onClick(final Dialog dialog) {
                                AsyncTaskUtils.exeNetWorkTask(new AsyncTask<Void, Void, Object>() {
                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                    }

                                    @Override
                                    protected Object doInBackground(Void... params) {
                                        QiandaoApiManager.BaseResult ret = QiandaoApiManager.remedy(star.signInfo.date);
                                        // Returns the data the result carries, or false when no
                                        // result came back; onPostExecute handles Boolean and
                                        // String values differently.
                                        return ret != null ? ret.data : false;
                                    }

                                    @Override
                                    protected void onPostExecute(Object obj) {
                                        // Stops before touching the view or the dialog when the
                                        // hosting activity is finishing.
                                        if (context instanceof Activity && ((Activity) context).isFinishing()) {
                                            return;
                                        }
                                        if (obj instanceof Boolean) {
                                            boolean ret = (boolean) obj;
                                            if (ret) {
                                                // Marks the day as type 2 and swaps in a random star
                                                // bitmap, so tapping this star no longer opens the
                                                // card.
                                                star.signInfo.type = 2;
                                                star.drawable = stars[rand.nextInt(stars.length)];
                                                invalidate();
                                            } else {
                                                ToastUtil.show("补签失败");
                                            }
                                        } else if (obj instanceof String) {
                                            ToastUtil.show((String) obj);
                                        }
                                        // Once the activity check passes, the dialog is dismissed
                                        // whatever the result.
                                        dialog.dismiss();

                                    }
                                });
                            }
                        });
                        supplementaryCard.show();
                        return true;
                    }
                }

                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    Random rand = new Random();

    public void bindData(List<SignData.SignInfo> data) {
        // Data is applied only when exactly 29 entries arrive, matching the star cap; entries map
        // to stars by index. Otherwise the existing bindings stay and the view just redraws.
        if (data != null && data.size() == 29) {
            for (int i = 0; i < mStarList.size(); i++) {
                SignData.SignInfo signInfo = data.get(i);
                Star star = mStarList.get(i);
                star.signInfo = signInfo;
                if (signInfo.type == 0) {
                    star.drawable = R.drawable.star_00;
                } else {
                    // Non-zero types get a random bitmap from stars, chosen anew on every bind, so
                    // rebinding can change a star's look.
                    star.drawable = stars[rand.nextInt(stars.length)];
                }
            }
        }
        invalidate();
    }

    /**
     * Bitmaps for days whose type is not 0; type 0 uses star_00 instead.
     */
    int[] stars = new int[]{R.drawable.star_01,
            R.drawable.star_02,
            R.drawable.star_03,
            R.drawable.star_04,
            R.drawable.star_05};

    public interface Listener {
        /**
         * Called on every frame that draws the wave, with end true once the animation has latched
         * its final state.
         */
        void onAnim(float progressHeight, boolean end);
    }

    /**
     * One marker on the wave: its position from init, the bitmap resource set by bindData or a
     * successful remedy, and its day's SignInfo.
     */
    private class Star {
        float x;
        float y;
        int drawable;
        SignData.SignInfo signInfo;

    }
}
