/*
 * Stand-in for the phone system framework's ScreenView (outside code): screens side by side, one
 * shown at a time; a horizontal fling goes to the next or previous one, and a row of seek points
 * (one per screen, the current one selected) shows where the user is.
 */
package braneto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ScreenView extends FrameLayout {
    private final ArrayList<View> mScreens = new ArrayList<View>();
    private final LinearLayout mSeekBar;
    private final GestureDetector mGestures;
    private int mSeekPointResource;
    private int mCurrent;

    public ScreenView(Context context) {
        this(context, null);
    }

    public ScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSeekBar = new LinearLayout(context);
        super.addView(mSeekBar, -1, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                setCurrentScreen(mCurrent + (velocityX < 0 ? 1 : -1));
                return true;
            }
        });
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (index < 0 || index > mScreens.size()) {
            index = mScreens.size();
        }
        mScreens.add(index, child);
        super.addView(child, index, params);
        updateScreens();
    }

    public void removeAllScreens() {
        for (View screen : mScreens) {
            super.removeView(screen);
        }
        mScreens.clear();
        mCurrent = 0;
        updateScreens();
    }

    public int getScreenCount() {
        return mScreens.size();
    }

    public int getCurrentScreenIndex() {
        return mCurrent;
    }

    public void setCurrentScreen(int index) {
        if (index >= 0 && index < mScreens.size()) {
            mCurrent = index;
            updateScreens();
        }
    }

    public void setSeekBarPosition(FrameLayout.LayoutParams params) {
        mSeekBar.setLayoutParams(params);
    }

    public void setSeekPointResource(int resId) {
        mSeekPointResource = resId;
        updateScreens();
    }

    /** There is no slide bar here: only the seek points show the position. */
    public void setSlideBarPosition(FrameLayout.LayoutParams params) {
    }

    public void setSlideBarVisibility(int visibility) {
    }

    public void setScrollWholeScreen(boolean wholeScreen) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mGestures.onTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mGestures.onTouchEvent(ev) || super.onTouchEvent(ev);
    }

    private void updateScreens() {
        for (int i = 0; i < mScreens.size(); i++) {
            mScreens.get(i).setVisibility(i == mCurrent ? View.VISIBLE : View.GONE);
        }
        mSeekBar.removeAllViews();
        if (mSeekPointResource != 0 && mScreens.size() > 1) {
            for (int i = 0; i < mScreens.size(); i++) {
                ImageView point = new ImageView(getContext());
                point.setImageResource(mSeekPointResource);
                point.setSelected(i == mCurrent);
                mSeekBar.addView(point);
            }
        }
        mSeekBar.bringToFront();
    }
}
