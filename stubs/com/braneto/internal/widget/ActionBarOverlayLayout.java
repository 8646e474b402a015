/*
 * Stand-in for the phone system framework's ActionBarOverlayLayout (outside code): a screen's
 * frame with the action bar and content in a column, a mask over the content that an expanded
 * action menu fades in (a tap on it goes to the given listener), and the split action menu at the
 * bottom.
 */
package com.braneto.internal.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ActionBarOverlayLayout extends FrameLayout {
    private final View mContentMask;

    public ActionBarOverlayLayout(Context context, View actionBar, View content, View splitActionMenu) {
        super(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(actionBar);
        column.addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(column);
        mContentMask = new View(context);
        mContentMask.setBackgroundColor(0x66000000);
        mContentMask.setVisibility(GONE);
        addView(mContentMask);
        addView(splitActionMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
    }

    /** The nearest ancestor of the view that is an ActionBarOverlayLayout, or null. */
    public static ActionBarOverlayLayout getActionBarOverlayLayout(View view) {
        for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof ActionBarOverlayLayout) {
                return (ActionBarOverlayLayout) parent;
            }
        }
        return null;
    }

    public ContentMaskAnimator getContentMaskAnimator(View.OnClickListener onMaskClick) {
        return new ContentMaskAnimator(onMaskClick);
    }

    public class ContentMaskAnimator {
        private final View.OnClickListener mOnMaskClick;

        ContentMaskAnimator(View.OnClickListener onMaskClick) {
            mOnMaskClick = onMaskClick;
        }

        public Animator show() {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mContentMask, View.ALPHA, 0F, 1F);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mContentMask.setOnClickListener(mOnMaskClick);
                    mContentMask.setVisibility(VISIBLE);
                }
            });
            return animator;
        }

        public Animator hide() {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mContentMask, View.ALPHA, 1F, 0F);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mContentMask.setOnClickListener(null);
                    mContentMask.setVisibility(GONE);
                }
            });
            return animator;
        }
    }
}
