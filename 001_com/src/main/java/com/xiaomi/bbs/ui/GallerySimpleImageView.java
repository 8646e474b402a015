/*
 * Shows a Fresco drawee image that tells single taps from double taps. Every touch goes to a
 * GestureDetector built in each constructor. The detector reports a confirmed single tap to the
 * click listener and a double tap to the double-click listener. Both listeners are plain fields
 * that can be set or replaced at any time and may be null; in that case the tap is still consumed
 * and nothing is called.
 */
package com.xiaomi.bbs.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class GallerySimpleImageView extends SimpleDraweeView {

    private OnDoubleClickListener doubleClickListener;
    private View.OnClickListener clickListener;
    private GestureDetector gestureDetector;

    public GallerySimpleImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        initGestureDetector(context);
    }

    public GallerySimpleImageView(Context context) {
        super(context);
        initGestureDetector(context);
    }

    public GallerySimpleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector(context);
    }

    public GallerySimpleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGestureDetector(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GallerySimpleImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initGestureDetector(context);
    }

    private void initGestureDetector(Context context){
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (null != doubleClickListener) {
                    doubleClickListener.onDoubleClick(GallerySimpleImageView.this);
                }
                return true;
            }

            // Returning true for the down event makes onTouchEvent report the gesture as handled,
            // so the view keeps receiving the rest of it and later taps can be detected.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            // This fires only after the double-tap timeout passes without a second tap, so a
            // double tap never also triggers a click, at the cost of a slightly delayed single
            // click.
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (null != clickListener) {
                    clickListener.onClick(GallerySimpleImageView.this);
                }
                return true;
            }
        });
    }

    public void setOnDoubleClickListener(OnDoubleClickListener listener) {
        this.doubleClickListener = listener;
    }

    /**
     * The listener is stored here instead of being passed to View, because onTouchEvent bypasses
     * View's own click handling and the listener is reached only through the gesture detector.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * All touch handling is replaced by the detector; the superclass handler never runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public interface OnDoubleClickListener {
        public void onDoubleClick(View v);
    }

}
