/*
 * Lays out a row of action items with an optional overflow menu view stacked below it, and shows
 * or hides that overflow view by sliding this whole view vertically. When collapsed, translationY
 * equals the overflow view's height, which pushes it out of sight; when expanded, translationY is
 * 0. A four-state machine is moved by showOverflowMenu and hideOverflowMenu through the inner
 * animator, whose listener settles the final state from where the translation lands. If blur is
 * enabled, expanding first takes a blurred snapshot of the root view under this view and draws it
 * behind the expand background.
 */
package com.braneto.internal.view.menu;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;

import com.braneto.internal.widget.ActionBarOverlayLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import braneto.graphics.BitmapFactory;
import braneto.util.AttributeResolver;
import braneto.v6.R;

public class PhoneActionMenuView extends ActionMenuView {
    /**
     * The blur runs on a bitmap shrunk by this factor and is then scaled back. For example, a
     * 1080x300 view is blurred at 540x150.
     */
    private static final int SCALE_RATIO = 2;
    /**
     * The order matches the indices read in the constructor: 0 is the expand background and 1 is
     * the overlay height.
     */
    private static final int[] ATTRS = new int[] {
            R.attr.v6_expandBackground,
            R.attr.v6_splitActionBarOverlayHeight,
    };

    /**
     * The view's own background, drawn while Collapsed; mExpandBackground is drawn in every other
     * state.
     */
    private Drawable mCollapseBackground;
    private Drawable mExpandBackground;

    private View mOverflowMenuView;
    private OverflowMenuViewAnimator mOverflowMenuViewAnimator;
    private OverflowMenuState mOverflowMenuState = OverflowMenuState.Collapsed;

    /**
     * Filled by extractBackground from whichever background applies; null when that drawable is
     * null.
     */
    private Rect mBackgroundPadding;
    private int mBackgroundHeight;
    /**
     * Set by onMeasure from the non-overflow children only: the tallest child height and the
     * summed widths.
     */
    private int mMenuItemHeight;
    private int mMenuItemWidth;

    /**
     * Subtracted from the collapsed height reported to callers.
     */
    private int mSplitActionBarOverlayHeight;
    private boolean mBlurEnabled;
    private Drawable mBlurBackground;
    /**
     * Lets makeBlur reuse the previous bitmap while the view size is unchanged.
     */
    private WeakReference<Bitmap> mBitmapRef;


    public PhoneActionMenuView(Context context) {
        this(context, null);
    }

    public PhoneActionMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, ATTRS);
        mExpandBackground = array.getDrawable(0);
        mSplitActionBarOverlayHeight = array.getDimensionPixelSize(1, 0);
        array.recycle();
        mBlurEnabled = AttributeResolver.resolveBoolean(context, R.attr.v6_actionMenuBlurEnabled, false);

        // Captures the background set up by the superclass constructor, so the padding and height
        // metrics start out in sync.
        mCollapseBackground = getBackground();
        extractBackground();
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        // Re-extracting only on a real change keeps the padding and height in line with the
        // drawable now in use.
        if (mCollapseBackground != background) {
            mCollapseBackground = background;
            extractBackground();
        }
    }

    @Override
    public boolean filterLeftoverView(int i) {
        final View v = getChildAt(i);
        boolean filtered = true;
        if (v == mOverflowMenuView) {
            filtered = false;
        } else {
            LayoutParams p = (LayoutParams) v.getLayoutParams();
            if (p != null && p.isOverflowButton) {
                filtered = false;
            }
        }
        return filtered && super.filterLeftoverView(i);
    }

    public void setOverflowMenuView(View overflowMenuView) {
        // A running animation on the old view is cleared before it is removed. The background is
        // re-extracted because whether an overflow view exists decides which background's metrics
        // apply.
        if (mOverflowMenuView != overflowMenuView) {
            if (mOverflowMenuView != null) {
                final Animation anim = mOverflowMenuView.getAnimation();
                if (anim != null) {
                    mOverflowMenuView.clearAnimation();
                }
                removeView(mOverflowMenuView);
            }
            if (overflowMenuView != null) {
                addView(overflowMenuView);
            }
            mOverflowMenuView = overflowMenuView;
            extractBackground();
        }
    }

    /**
     * Returns false if the menu is already expanding or expanded, or if there is no overflow view.
     * When called mid-collapse, the running animators are reversed in place and the state stays
     * Collapsing until onAnimationEnd sees translation 0.
     */
    public boolean showOverflowMenu() {
        final OverflowMenuState state = mOverflowMenuState;
        if (state == OverflowMenuState.Expanding ||
                state == OverflowMenuState.Expanded || mOverflowMenuView == null) {
            return false;
        }
        final OverflowMenuViewAnimator animator = getOverflowMenuViewAnimator();
        if (state == OverflowMenuState.Collapsed) {
            // The snapshot is taken before the animation starts moving the view.
            makeBlur();
            mOverflowMenuState = OverflowMenuState.Expanding;
            animator.show();
        } else if (state == OverflowMenuState.Collapsing) {
            makeBlur();
            animator.reverse();
        }
        postInvalidateOnAnimation();
        return true;
    }

    /**
     * Draws the root view into a bitmap the size of this view, with the region behind this view
     * placed at the origin. It halves, blurs and rescales the bitmap, then paints the mask on top.
     * On OutOfMemoryError, mBlurBackground keeps its previous value.
     */
    private void makeBlur() {
        if (!mBlurEnabled) {
            return;
        }
        final Drawable blurMask = AttributeResolver.resolveDrawable(
                getContext(), R.attr.v6_immersionBlurMask);
        final View ds = getRootView();
        if (ds != null) {
            try {
                if (relativeToRootY() == -1) {
                    return;
                }
                Bitmap bmTarget = mBitmapRef != null ? mBitmapRef.get() : null;
                // setup bitmaps according to decorView.
                if (bmTarget == null || bmTarget.getWidth() != this.getWidth()
                        || bmTarget.getHeight() != this.getHeight()) {
                    if (bmTarget != null) {
                        bmTarget.recycle();
                    }
                    bmTarget = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
                    mBitmapRef = new WeakReference<Bitmap>(bmTarget);
                }
                final Canvas target = new Canvas(bmTarget);

                // draw decor related objects.
                target.translate(0, -this.relativeToRootY());
                ds.draw(target);

                int bitmapWidth = bmTarget.getWidth();
                int bitmapHeight = bmTarget.getHeight();
                bmTarget = Bitmap.createScaledBitmap(bmTarget, bitmapWidth / SCALE_RATIO,
                        bitmapHeight / SCALE_RATIO, false);
                // The radius is applied to the half-size bitmap, so its blur spreads over about
                // twice as many pixels once scaled back.
                int blurRadius = getContext().getResources().getDimensionPixelSize(
                        R.dimen.v6_screenshot_blur_radius);
                bmTarget = BitmapFactory.fastBlur(bmTarget, blurRadius);
                bmTarget = Bitmap.createScaledBitmap(bmTarget, bitmapWidth, bitmapHeight, false);
                final Canvas blurCanvas = new Canvas(bmTarget);
                blurMask.setBounds(0, 0, bmTarget.getWidth(), bmTarget.getHeight());
                blurMask.draw(blurCanvas);

                mBlurBackground = new BitmapDrawable(getContext().getResources(), bmTarget);
            } catch (OutOfMemoryError ignore) {
            }
        }
    }

    /**
     * Adds this view's top to the top of each View ancestor below the root. For example, top 20
     * inside a parent at top 1480 gives 1500. Returns -1 only when there is no root view.
     */
    private int relativeToRootY() {
        int y = getTop();
        final View rootView = getRootView();
        if (rootView == null) {
            y = -1;
        } else {
            for (ViewParent parent = getParent(); parent != null && parent instanceof View
                    && parent != rootView; parent = parent.getParent()) {
                y += ((View) parent).getTop();
            }
        }
        return y;
    }

    public boolean isOverflowMenuShowing() {
        return mOverflowMenuState == OverflowMenuState.Expanding ||
                mOverflowMenuState == OverflowMenuState.Expanded;
    }

    /**
     * Mirrors showOverflowMenu. Calling it mid-expand reverses the running animators and leaves
     * the state Expanding until onAnimationEnd sees the full height.
     */
    public boolean hideOverflowMenu() {
        final OverflowMenuState state = mOverflowMenuState;
        if (state == OverflowMenuState.Collapsing || state == OverflowMenuState.Collapsed) {
            return false;
        }
        final OverflowMenuViewAnimator animator = getOverflowMenuViewAnimator();
        if (state == OverflowMenuState.Expanded) {
            mOverflowMenuState = OverflowMenuState.Collapsing;
            animator.hide();
        } else if (state == OverflowMenuState.Expanding) {
            animator.reverse();
        }
        return true;
    }

    /**
     * Created lazily on the first show or hide.
     */
    private OverflowMenuViewAnimator getOverflowMenuViewAnimator() {
        if (mOverflowMenuViewAnimator == null) {
            mOverflowMenuViewAnimator = new OverflowMenuViewAnimator();
        }
        return mOverflowMenuViewAnimator;
    }

    @Override
    public int getCollapsedHeight() {
        return mMenuItemHeight == 0 ? 0 : Math.max(mMenuItemHeight, mBackgroundHeight)
                - mSplitActionBarOverlayHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        if (childCount == 0) {
            mMenuItemHeight = 0;
            setMeasuredDimension(0, 0);
        } else {
            int maxHeight = 0;
            int maxWidth = 0;
            int viewCount = 0;
            for (int i = 0; i < childCount; ++i) {
                final View v = getChildAt(i);
                if (v == mOverflowMenuView) {
                    continue;
                }
                measureChildWithMargins(v, widthMeasureSpec, 0, heightMeasureSpec, 0);
                // Items sit side by side, so the row width is the sum of their widths.
                viewCount += v.getMeasuredWidth();
                maxHeight = Math.max(maxHeight, v.getMeasuredHeight());
            }
            mMenuItemWidth = maxWidth = viewCount;
            mMenuItemHeight = maxHeight;

            if (mOverflowMenuView != null) {
                measureChildWithMargins(mOverflowMenuView, widthMeasureSpec, 0, heightMeasureSpec, 0);
                maxWidth = Math.max(maxWidth, mOverflowMenuView.getMeasuredWidth());
                maxHeight += mOverflowMenuView.getMeasuredHeight();
                // Collapsing is left to the animator. Expanded pins translation to 0, while
                // Collapsed and Expanding use the overflow view's full height.
                if (mOverflowMenuState != OverflowMenuState.Collapsing) {
                    setTranslationY(mOverflowMenuState == OverflowMenuState.Expanded ? 0
                            : mOverflowMenuView.getMeasuredHeight());
                }
            } else {
                setTranslationY(0);
            }

            // A background taller than the items adds the difference. For example, items 120 and
            // background 144 add 24.
            if (mBackgroundHeight > mMenuItemHeight) {
                maxHeight += mBackgroundHeight - mMenuItemHeight;
            }
            // The result is never narrower than the size in the width spec.
            maxWidth = Math.max(maxWidth, MeasureSpec.getSize(widthMeasureSpec));
            setMeasuredDimension(maxWidth, maxHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        // Centers the item row. For example, width 1080 and items 600 give a start of 240.
        int offsetX = (width - mMenuItemWidth) >> 1;
        int offsetY = 0;
        int layoutBottom = mMenuItemHeight;
        if (mBackgroundPadding != null) {
            offsetY = mBackgroundPadding.top;
            // For example, padding top 10, items 120 and background 144 give min(130, 144) = 130.
            layoutBottom = Math.min(mBackgroundPadding.top + mMenuItemHeight,
                    Math.max(mBackgroundHeight, mMenuItemHeight));
        }
        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final View child = getChildAt(i);
            if (child == mOverflowMenuView) {
                continue;
            }
            child.layout(offsetX, offsetY, offsetX + child.getMeasuredWidth(), layoutBottom);
            offsetX += child.getMeasuredWidth();
        }
        if (mOverflowMenuView != null) {
            // The overflow view fills the space from below the item row or background, whichever
            // ends lower, to the bottom edge.
            mOverflowMenuView.layout(0, Math.max(layoutBottom, mBackgroundHeight), width, height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean isExpand = (mOverflowMenuState == OverflowMenuState.Expanded)
            || (mOverflowMenuState == OverflowMenuState.Expanding)
            || (mOverflowMenuState == OverflowMenuState.Collapsing);
        // The blur is drawn whenever the state is not Collapsed, including during both animations.
        if (isExpand && mBlurBackground != null) {
            mBlurBackground.setBounds(0, 0, this.getWidth(), this.getHeight());
            mBlurBackground.draw(canvas);
        }

        final Drawable background = isExpand ? mExpandBackground : mCollapseBackground;
        if (background != null) {
            // Only the item row area is covered; the overflow view area shows just the blur.
            background.setBounds(0, 0, getWidth(), Math.max(mMenuItemHeight, mBackgroundHeight));
            background.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches whose local y is beyond the current translation are consumed here; the rest go
        // to the base class.
        return event.getY() > getTranslationY() || super.onTouchEvent(event);
    }

    @Override
    public void onPageScrolled(int position, float offsetRatio,
                               boolean hasMenuFrom, boolean hasMenuTo) {
        // The overflow view is skipped, so only the item row moves with the page scroll.
        setAlpha(computeAlpha(offsetRatio, hasMenuFrom, hasMenuTo));
        float dy = computeTranslationY(offsetRatio, hasMenuFrom, hasMenuTo);
        for (int i = 0; i < getChildCount(); ++i) {
            final View v = getChildAt(i);
            if (v != mOverflowMenuView) {
                v.setTranslationY(dy);
            }
        }
    }

    private void extractBackground() {
        // With an overflow view, the expand background's metrics apply. An intrinsic height of -1,
        // meaning no intrinsic size, is treated as 0, and the padding rect is reused.
        final Drawable background = mOverflowMenuView == null ? mCollapseBackground
                : mExpandBackground;
        if (background == null) {
            mBackgroundPadding = null;
            mBackgroundHeight = 0;
        } else {
            if (mBackgroundPadding == null) {
                mBackgroundPadding = new Rect();
            }
            background.getPadding(mBackgroundPadding);
            mBackgroundHeight = background.getIntrinsicHeight();
            if (mBackgroundHeight == -1) {
                mBackgroundHeight = 0;
            }
        }
    }

    /**
     * The target of the "Value" ObjectAnimators, reached through this public setter. A value of 0
     * fully shows the overflow view and 1 hides it. For example, height 400 and value 0.25 give
     * translation 100.
     */
    public void setValue(float value) {
        if (mOverflowMenuView == null) {
            setTranslationY(0);
        } else {
            setTranslationY(mOverflowMenuView.getHeight() * value);
        }
    }

    private enum OverflowMenuState {
        Collapsed,
        Expanding,
        Expanded,
        Collapsing
    }

    /**
     * Pairs each translation animator with the content-mask animator of the enclosing
     * ActionBarOverlayLayout. This listener is on both sets and is the click target passed for the
     * expand mask.
     */
    private class OverflowMenuViewAnimator implements Animator.AnimatorListener,
            View.OnClickListener {
        private AnimatorSet mExpandAnimator;
        private AnimatorSet mCollapseAnimator;

        /**
         * Both sets are built together on first use, and building them requires an enclosing
         * ActionBarOverlayLayout. Expanding animates Value from 1 to 0; collapsing animates it
         * from 0 to 1.
         */
        public void ensureAnimators() {
            if (mExpandAnimator == null) {
                final ActionBarOverlayLayout overlayLayout =
                        ActionBarOverlayLayout.getActionBarOverlayLayout(PhoneActionMenuView.this);

                AnimatorSet set = new AnimatorSet();
                ObjectAnimator animator = ObjectAnimator.ofFloat(PhoneActionMenuView.this, "Value",
                        1F, 0F);
                set.playTogether(animator, overlayLayout.getContentMaskAnimator(this).show());
                set.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
                set.addListener(this);
                mExpandAnimator = set;

                set = new AnimatorSet();
                animator = ObjectAnimator.ofFloat(PhoneActionMenuView.this, "Value", 0F, 1F);
                set.playTogether(animator, overlayLayout.getContentMaskAnimator(null).hide());
                set.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
                set.addListener(this);
                mCollapseAnimator = set;
            }
        }

        public void show() {
            ensureAnimators();
            // Both sets are cancelled before the expand set starts, so at most one set runs at a
            // time.
            mCollapseAnimator.cancel();
            mExpandAnimator.cancel();
            mExpandAnimator.start();
        }

        public void hide() {
            ensureAnimators();
            mCollapseAnimator.cancel();
            mExpandAnimator.cancel();
            mCollapseAnimator.start();
        }
        
        /**
         * The null checks allow this call before ensureAnimators has built the sets.
         */
        public void cancel() {
        	if (mCollapseAnimator != null && mCollapseAnimator.isRunning()) mCollapseAnimator.cancel();
        	if (mExpandAnimator != null && mExpandAnimator.isRunning()) mExpandAnimator.cancel();
        }

        /**
         * Reverses each child of the running set mid-flight. The sets must already exist; if
         * neither set is running, nothing changes.
         */
        public void reverse() {
            ArrayList<Animator> target = null;
            if (mExpandAnimator.isRunning()) {
                target = mExpandAnimator.getChildAnimations();
            }
            if (mCollapseAnimator.isRunning()) {
                target = mCollapseAnimator.getChildAnimations();
            }
            if (target != null) {
                for (Animator a : target) {
                    ((ValueAnimator) a).reverse();
                }
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        /**
         * The state comes from the final translation, not from which set ended, so reversed
         * animations still settle correctly. Any other position leaves the state unchanged.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            if (getTranslationY() == 0) {
                mOverflowMenuState = OverflowMenuState.Expanded;
            } else if (mOverflowMenuView != null &&
                    getTranslationY() == mOverflowMenuView.getHeight()) {
                mOverflowMenuState = OverflowMenuState.Collapsed;
            }
            postInvalidateOnAnimation();
        }

        /**
         * Snaps to the end point that matches the current direction: shown for Expanding or
         * Expanded, hidden otherwise.
         */
        @Override
        public void onAnimationCancel(Animator animator) {
            if (mOverflowMenuState == OverflowMenuState.Expanding 
                || mOverflowMenuState == OverflowMenuState.Expanded) {
                setValue(0);
            } else if (mOverflowMenuState == OverflowMenuState.Collapsing 
                || mOverflowMenuState == OverflowMenuState.Collapsed) {
                setValue(1);
            }
            postInvalidateOnAnimation();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onClick(View v) {
            // Only a fully expanded menu collapses on a click; the request goes through the
            // presenter.
            if (mOverflowMenuState == OverflowMenuState.Expanded) {
                getPresenter().hideOverflowMenu(true);
            }
        }
    }
}
