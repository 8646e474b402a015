/*
 * A RelativeLayout cell that inflates one layout containing an ImageView with id smiley_image,
 * centers it, and sizes both the root and the image as a small smiley or an animated one. setResId
 * must run first, because mRootView and mSmileyImage are only set there and the sizing, drawable
 * and reset methods use them. For animated cells, a long click sets isLongClicked, stops the
 * parent from intercepting touches and asks the IAnimePopupWindow to show. dispatchTouchEvent then
 * dismisses the popup once the finger moves more than 40 pixels or lifts. reset clears the
 * drawable, listeners and binding so the cell can be reused.
 */
package com.xiaomi.bbs.widget.smiley;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.imagecache.ImageWorker;
import com.xiaomi.bbs.util.Coder;

/**
 * 表情的容器类，表情中可以盛放普通表情图片和动画表情（包括gif和png两种）
 */

public class SmileyItem extends RelativeLayout {
    /**
     * the smiley size in type of small Mi smiley
     */
    static final int SMALL_SMILEY_WIDTH = Coder.dip2px(46.67f);
    /**
     * the smiley image size in type of small Mi smiley
     */
    static final int SMALL_SMILEY_IV_WIDTH = Coder.dip2px(26.67f);
    /**
     * the smiley size in type of Animemoji
     */
    static final int ANIME_SMILEY_WIDTH = Coder.dip2px(60f);
    /**
     * the smiley image size in type of Animemoji
     */
    static final int ANIME_SMILEY_IV_WIDTH = Coder.dip2px(53.33f);

    /**
     * Set by setResId. While it is null, updateLayoutParams does nothing.
     */
    private View mRootView;

    private Animemoji mAnimemoji;
    private int mPosition;

    /**
     * True from a long click until ACTION_UP or the next ACTION_DOWN. It gates popup dismissal and
     * the parent intercept request.
     */
    private boolean isLongClicked;

    private Context mContext;

    /**
     * Once this is positive, later setResId calls are ignored, so a cell inflates at most once.
     */
    private int mResId;
    private ImageView mSmileyImage;
    private ImageWorker mImageWorker;
    private IAnimePopupWindow mPopupWindow;

    /**
     * Touch-down point in view coordinates, used as the origin for the move check.
     */
    private float posX;
    private float posY;
    /**
     * Compared against raw event coordinates, so this is pixels, not dp.
     */
    private static final float MAX_MOVE_DISTANCE = 40f;

    public SmileyItem(Context context) {
        this(context, null);
    }

    public SmileyItem(Context context, int resId) {
        this(context, resId, false, null);
    }

    public SmileyItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public SmileyItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: setResId creates the views that reUseInit then resizes.
     */
    public SmileyItem(Context context, int resId, boolean isAnime, ImageWorker imageWorker) {
        this(context, null);
        setResId(resId);
        setImageWorker(imageWorker);
        reUseInit(isAnime);
    }

    /**
     * To switch a recycled cell from animated to plain, call reset first. setIsAnimeSmiley(false)
     * leaves any earlier long-click listener in place.
     */
    public void reUseInit(boolean isAnime) {
        setIsAnimeSmiley(isAnime);
        updateLayoutParams(isAnime);
    }

    /**
     * the smiley layout params, root and content, both need to be update
     * based on the smiley type
     */
    private void updateLayoutParams(boolean isAnime) {
        if (mRootView == null || mSmileyImage == null) {
            return;
        }

        int width;
        // root view
        {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mRootView.getLayoutParams();
            // The root is square, sized from dip2px(60f) when animated or dip2px(46.67f) when
            // small.
            width = isAnime ? ANIME_SMILEY_WIDTH : SMALL_SMILEY_WIDTH;
            if (lp != null) {
                lp.width = width;
                lp.height = lp.width;
            } else {
                lp = new RelativeLayout.LayoutParams(width, width);
            }
            // The root stays centered after its size changes.
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            mRootView.setLayoutParams(lp);
            mRootView.requestLayout();
        }

        // image view
        {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSmileyImage.getLayoutParams();
            // The image is also square and a bit smaller than its root: 53.33 inside 60, or 26.67
            // inside 46.67.
            width = isAnime ? ANIME_SMILEY_IV_WIDTH : SMALL_SMILEY_IV_WIDTH;
            if (lp != null) {
                lp.width = width;
                lp.height = lp.width;
            } else {
                lp = new RelativeLayout.LayoutParams(width, width);
            }
            mSmileyImage.setLayoutParams(lp);
            mSmileyImage.requestLayout();
        }


    }

    /**
     * 设置根View
     *
     * @param resId 布局的resId
     */
    public void setResId(int resId) {
        if (resId > 0 && mResId <= 0) {
            // Inflated with no parent, so addView below attaches it.
            mRootView = SmileyItem.this.inflate(mContext, resId, null);
            if (mRootView != null) {
                SmileyItem.this.addView(mRootView);
                // This is non-null because addView gives a view without params RelativeLayout's
                // default params.
                RelativeLayout.LayoutParams lp =
                        (RelativeLayout.LayoutParams) mRootView.getLayoutParams();
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);

                // The layout must hold an ImageView with id smiley_image. FIT_XY stretches content
                // to the square bounds.
                mSmileyImage = (ImageView) mRootView.findViewById(R.id.smiley_image);
                mSmileyImage.setScaleType(ImageView.ScaleType.FIT_XY);

                // Recorded only after a successful inflate, so a failed inflate lets a later call
                // retry.
                mResId = resId;
            }
        }
    }

    /**
     * 设置ImageWorker
     *
     * @param imageWorker
     */
    public void setImageWorker(ImageWorker imageWorker) {
        mImageWorker = imageWorker;
    }

    /**
     * 设置是否是动画表情
     */
    public void setIsAnimeSmiley(boolean isAnimeSmiley) {
        // Only the animated case installs a listener. Passing false changes nothing.
        if (isAnimeSmiley) {    // 长按View时需要popup window来展示动画
            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // 这句话是为了通知ScrollView Tab不要拦截TouchEven事件。
                    isLongClicked = true;
                    // This lets ACTION_MOVE and ACTION_UP keep reaching dispatchTouchEvent so the
                    // popup can be closed.
                    getParent().requestDisallowInterceptTouchEvent(isLongClicked);
                    popupWindow();
                    // Returning true consumes the long press, so no click fires on release.
                    return true;
                }
            });
        }
    }

    /**
     * 设置Animemoji，以及在列表中的位置
     */
    public void setAnimemoji(Animemoji animemoji, int position) {
        mAnimemoji = animemoji;
        // The position is forwarded to showPopupWindow together with the emoji.
        mPosition = position;
    }

    /**
     * 设置动画表情的popup window
     */
    public void setPopupWindow(IAnimePopupWindow popupWindow) {
        mPopupWindow = popupWindow;
    }

    /**
     * 设置表情的Drawable
     *
     * @param d 表情Drawable
     */
    public void setImageDrawable(Drawable d) {
        // Sets the background, not the image source. reset clears both.
        mSmileyImage.setBackgroundDrawable(d);
    }

    /**
     * 获取真正处理图片显示的ImageView
     */
    public ImageView getImageView() {
        return mSmileyImage;
    }

    /**
     * 重置SmileyItem
     */
    public void reset() {
        setImageDrawable(null);
        mAnimemoji = null;
        mPosition = 0;
        setOnClickListener(null);
        setOnLongClickListener(null);
        if (mImageWorker != null) {
            // Asks the ImageWorker to cancel work for this ImageView so a stale load is dropped on
            // reuse.
            mImageWorker.cancel(mSmileyImage);
        }
        mSmileyImage.setImageBitmap(null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Tracking runs before super dispatch, so the gesture is seen whether or not something
        // consumes it.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture clears any leftover long-click flag and records the origin.
                isLongClicked = false;
                posX = ev.getX();
                posY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                float y = ev.getY();
                // 如果touch的移动超过了指定距离，则dismisspopupWindow
                if (isLongClicked && isOverMoved(x, y)) {
                    dismissWindow();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isLongClicked) {
                    dismissWindow();
                    isLongClicked = false;
                }

                // The flag is always false by this point, so the parent may intercept again.
                getParent().requestDisallowInterceptTouchEvent(isLongClicked);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isOverMoved(float x, float y) {
        double distance = Math.sqrt(Math.pow(x - posX, 2) + Math.pow(y - posY, 2));
        return distance > MAX_MOVE_DISTANCE;
    }

    /**
     * should call some popup window to show the animemoji
     */
    private void popupWindow() {
        // Without a popup window set, the long press is still consumed but nothing is shown.
        if (mPopupWindow != null) {
            mPopupWindow.showPopupWindow(mAnimemoji, mSmileyImage, mPosition);
        }
    }

    /**
     * should call some popup window to dismiss the animemoji
     */
    private void dismissWindow() {
        if (mPopupWindow != null) {
            // After reset, mAnimemoji is null here.
            mPopupWindow.dismissPopupWindow(mAnimemoji);
        }
    }
}
