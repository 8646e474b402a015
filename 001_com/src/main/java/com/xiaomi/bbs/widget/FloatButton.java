/*
 * A floating button pinned to the bottom-right of a FrameLayout that shows while campaign
 * broadcasts say a campaign is running, and opens ShakeActivity with the latest ActivityInfo. The
 * public constructor builds the view for an AccountActivity host and attaches it.
 * onActivityStatusChange updates the static needShow flag, shows or hides the button, and opens
 * the campaign page once when the broadcast time falls in range. A click runs the login check and
 * the launch, then forwards to any listener stored by setOnClickListener.
 */
package com.xiaomi.bbs.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.ShakeActivity;
import com.xiaomi.bbs.model.ActivityController;
import com.xiaomi.bbs.model.ActivityInfo;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;

public class FloatButton extends ActivityTextView implements View.OnClickListener {

    private String TAG = FloatButton.class.getSimpleName();
    public static final int DEFAULT_WIDTH = Coder.dip2px(42.33f);
    public static final int DEFAULT_HEIGHT = Coder.dip2px(46f);
    public static final int MARGIN_RIGHT = Coder.dip2px(30);
    public static final int MARGIN_BOTTOM = Coder.dip2px(80);

    private int DEFAULT_DRAWABLE = R.drawable.shake_float;

    private int mWidth = DEFAULT_WIDTH;
    private int mHeight = DEFAULT_HEIGHT;

    private int marginRight = MARGIN_RIGHT;
    private int marginBottom = MARGIN_BOTTOM;

    /**
     * Static, so shared by every FloatButton in the process: needShow carries over to new buttons,
     * and firsetShow limits the automatic launch to once per process, not once per button.
     */
    private static boolean firsetShow = false, needShow = false;

    protected boolean hasAnim = false;

    /**
     * The host context must be an AccountActivity, since the private constructor casts to it and
     * any other context throws ClassCastException before the view is attached.
     */
    public FloatButton(FrameLayout parent) {
        this(parent.getContext());
        applyTo(parent);
    }


    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Re-applies the shared needShow flag whenever the window's visibility changes, so a newly
        // attached button picks up the state set by an earlier broadcast.
        if (needShow) {
            show();
        } else {
            hide();
        }
    }

    /**
     * @param context the hosting AccountActivity
     */
    private FloatButton(Context context) {
        super(context);
        activity = (AccountActivity) context;
    }

    private void applyTo(FrameLayout parentView) {
        // Registers itself through super because this class's own setOnClickListener only stores
        // the external listener; onClick therefore always runs the login check before forwarding.
        super.setOnClickListener(this);
        if (mWidth < 0 || mHeight < 0) {
            mWidth = DEFAULT_WIDTH;
            mHeight = DEFAULT_HEIGHT;
        }
        parentView.addView(this);
        setTextColor(Color.RED);
    }

    /**
     * 增加右下角的定位（通过margen）和宽高的设定
     */
    @Override
    protected void applyLayout() {
        // Anchors the button to the bottom-right corner; with the defaults it is 42.33dp by 46dp,
        // 30dp from the right edge and 80dp from the bottom. The margin setters only change
        // fields, so new values take effect the next time this runs.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mWidth, mHeight);
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        params.setMargins(0, 0, marginRight, marginBottom);
        setLayoutParams(params);
    }


    @Override
    public void show() {
        super.show();
        ActivityController.ActivityPref activityPref = ActivityController.getInstance().getActivityPref();
        // The default drawable is set first, so the button has an icon while the remote image
        // loads or if it fails.
        setBackgroundDrawable(getResources().getDrawable(DEFAULT_DRAWABLE));
        String url = activityPref != null ? activityPref.float_icon_url : null;
        if (activityPref != null && null != url) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.resume();
            // Requests the image at the button's pixel size. The background is replaced only once
            // a non-null bitmap arrives.
            ImageSize size = new ImageSize(mWidth, mHeight);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(DEFAULT_DRAWABLE)
                    .showImageForEmptyUri(DEFAULT_DRAWABLE)
                    .showImageOnFail(DEFAULT_DRAWABLE)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .build();
            imageLoader.loadImage(url, size, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (null != loadedImage) {// 图片下载完毕在设置
                        setBackgroundDrawable(new BitmapDrawable(loadedImage));
                        invalidate();
                    }
                }
            });
        }
        LogUtil.d(TAG, "show");
    }

    private AccountActivity activity;

    public int getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    private View.OnClickListener mOnClickListener;

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    @Override
    public void onClick(View view) {
        checkLoginAndToActivityView();
        // Passing 0 for both animations turns off the transition for an activity started just
        // above.
        activity.overridePendingTransition(0, 0);
        if (mOnClickListener != null) {
            mOnClickListener.onClick(view);
        }
    }


    /**
     * Launches only after the host's checkLogin succeeds; otherwise a toast asks the user to log
     * in first.
     */
    private void checkLoginAndToActivityView() {
        if (checkLogin()) {
            Intent launch = new Intent(activity, ShakeActivity.class);
            launch.putExtra("data", lastActivityInfo);
            activity.startActivity(launch);
        }
    }

    /**
     * Used for the automatic launch: it checks LoginManager directly and stays silent when logged
     * out, unlike the click path.
     */
    private void toActivityView() {


        if (LoginManager.getInstance().hasLogin()) {
            Intent launch = new Intent(activity, ShakeActivity.class);
            launch.putExtra("data", lastActivityInfo);
            activity.startActivity(launch);
        }
    }

    private boolean checkLogin() {
        boolean isLogined = activity.checkLogin();
        if (!isLogined) {
            ToastUtil.show("请先登录");
        }
        return isLogined;
    }


    @Override
    protected void onActivityStatusChange(Intent intent) {
        if (intent == null) {
            return;
        }
        LogUtil.d("floatButton", "onActivityStatusChange");
        String action = intent.getAction();
        // Only the campaign action is handled. start=false hides the button and clears needShow;
        // start=true sets needShow and shows the button.
        if (TextUtils.equals(action, "com.xiaomi.bbs.activityAction")) {
            boolean start = intent.getBooleanExtra("start", false);
            if (!start) {
                hide();
                needShow = false;
            } else {
                needShow = true;
                show();
                ActivityInfo data = (ActivityInfo) intent.getSerializableExtra("data");
                long currentTime = intent.getLongExtra("currentTime", -1);
                if (data != null) {
                    // Replaced whenever data arrives, even outside the time window, so later
                    // clicks use the newest info; a broadcast without data keeps the previous
                    // value.
                    lastActivityInfo = data;
                    LogUtil.d(MarqueeView.class.getSimpleName(), "currentTime:" + currentTime + ",start_time:" + data.start_time + ",end_time:" + data.end_time + ",firsetShow:" + firsetShow);
                    //在活动时间范围内才自动进入活动页面（仅一次）
                    if (currentTime >= data.start_time && currentTime < data.end_time) {
                        // With start_time 1000 and end_time 2000, a currentTime of 1500 opens the
                        // page but 2000 does not, because the end is exclusive. A missing
                        // currentTime reads as -1 and never qualifies when start_time is 0 or
                        // more.
                        if (!firsetShow) {
                            firsetShow = true;
                            toActivityView();
                        }
                    }
                }
            }
        }
    }

    private ActivityInfo lastActivityInfo;
}
