/*
 * Wraps a target view so a TextView badge can float over it: attach moves the target into a new
 * FrameLayout that takes its place, and applyPosition turns the position and margin into the
 * badge's gravity and margins in that frame. The GradientDrawable background is kept in a field so
 * its colour and corner radius can change later, and setCount shows the badge only for positive
 * counts.
 */
package com.xiaomi.bbs.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count bubble over a target view. The target is wrapped, in its place in its parent, by a
 * frame that holds it and the badge; the badge sits in a corner or beside the target as the
 * position says, and starts hidden.
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;
    /** Vertically centred at the target's right end, e.g. after a label. */
    public static final int POSITION_CENTER_RIGHT = 6;

    /**
     * Positions outside 1 to 6 fall back to top right, the same as this default.
     */
    private int mBadgePosition = POSITION_TOP_RIGHT;
    /**
     * In pixels, used for all four sides.
     */
    private int mBadgeMargin;
    private final GradientDrawable mBackground = new GradientDrawable();

    public BadgeView(Context context, View target) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        // Horizontal padding of 5 dp; at density 1.5 dip rounds this to 8 px.
        int pad = dip(5);
        setPadding(pad, 0, pad, 0);
        mBackground.setCornerRadius(dip(8));
        mBackground.setColor(Color.RED);
        setBackground(mBackground);
        // Hidden until show or a positive setCount.
        setVisibility(GONE);
        if (target != null) {
            attach(context, target);
        }
    }

    private void attach(Context context, View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout container = new FrameLayout(context);
        // Without a parent the frame is left free for the caller to place.
        if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            // A view can have only one parent, so the target is removed before the frame takes its
            // slot, layout params and id.
            parent.removeView(target);
            parent.addView(container, index, lp);
            container.setId(target.getId());
        }
        // Target first and badge second, so the badge is drawn on top.
        container.addView(target);
        container.addView(this);
        applyPosition();
    }

    private int dip(float dp) {
        // Rounds to the nearest pixel: 7 dp at density 1.5 is 10.5, which becomes 11 px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void applyPosition() {
        // The height carries over any height set earlier by setCounterHeight; without earlier
        // params it wraps.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, getLayoutParams() != null
                ? getLayoutParams().height : ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (mBadgePosition) {
            case POSITION_TOP_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case POSITION_BOTTOM_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case POSITION_CENTER:
                lp.gravity = Gravity.CENTER;
                break;
            case POSITION_CENTER_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
            default:
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                break;
        }
        lp.setMargins(mBadgeMargin, mBadgeMargin, mBadgeMargin, mBadgeMargin);
        setLayoutParams(lp);
    }

    /**
     * Takes one of the POSITION_ values and reapplies the layout at once.
     */
    public void setmBadgePosition(int position) {
        mBadgePosition = position;
        applyPosition();
    }

    public void setBadgeMargin(int margin) {
        mBadgeMargin = margin;
        applyPosition();
    }

    public void setBadgeBackgroundColor(int color) {
        mBackground.setColor(color);
        invalidate();
    }

    /** Height of the bubble, in dp. */
    public void setCounterHeight(int heightDp) {
        int h = dip(heightDp);
        // A minimum width equal to the height and a corner radius of half of it make a one-digit
        // count a circle and longer counts a pill: 16 dp at density 2 gives 32 px and a radius of
        // 16.
        setMinWidth(h);
        mBackground.setCornerRadius(h / 2f);
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Without layout params the height is not stored; only the width and corners change.
        if (lp != null) {
            lp.height = h;
            setLayoutParams(lp);
        }
    }

    /** Shows the count; zero or less shows no badge. */
    public void setCount(int count) {
        // The text updates even when the badge ends up hidden.
        setText(String.valueOf(count));
        if (count <= 0) {
            hide();
        } else {
            show();
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
