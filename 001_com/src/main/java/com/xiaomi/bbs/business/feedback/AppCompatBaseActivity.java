/*
 * A base activity for screens in this package. onCreate wraps every layout passed to
 * setContentView in one FrameLayout root and builds a TitleActionBar when a support action bar
 * exists. Title, icon and back-arrow calls go to that bar. The status bar can be made translucent
 * and tinted. Glide image requests pause and resume with the activity, and a floating hint bar is
 * placed inside a container that subclasses supply. onCreate has to run before setContentView or
 * setFitsSystemWindows, because both use rootLayout. The hint view is only inflated the first time
 * a show or hide method needs it.
 */
package com.xiaomi.bbs.business.feedback;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.business.feedback.feedbacklist.TitleActionBar;
import com.xiaomi.bbs.business.feedback.utils.CompatUtils;
import com.xiaomi.bbs.qanda.askeverybody.ITag;
import com.xiaomi.bbs.qanda.util.UiUtil;
import com.xiaomi.bbs.util.StatusBar;
import com.xiaomi.passport.utils.SystemBarTintManager;

public abstract class AppCompatBaseActivity extends AppCompatActivity implements ITag {

    /**
     * Becomes false in onResume and true in onPause, so it is true while the activity is not in
     * the foreground.
     */
    protected boolean mIsHide = false;
    protected boolean mRecordedPage = true;

    /**
     * 设置透明度
     *
     * @param title 设置状态栏字体颜色
     */
    protected void setTranslucent_2(boolean title) {
        // The translucent status flag exists only from KitKat onward. On older systems nothing
        // runs here, so tintManager and statusBar stay null and the tint setters below do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 创建管理类
            setTranslucentStatus(true);
            setTranslucentStatusBar(title);
        }
    }

    /**
     * Adding FLAG_TRANSLUCENT_STATUS lets content draw under the status bar; the caller checks the
     * SDK level first, which the annotation expects.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setTranslucentStatus(boolean isTranslucent) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    private TitleActionBar titleActionBar;
    private FrameLayout rootLayout;
    /**
     * Null until setTranslucentStatusBar runs, which is why both tint setters check it first.
     */
    public SystemBarTintManager tintManager;


    /**
     * 设置是否启用颜色着色
     *
     * @param style true启用
     */
    public void setStatusBarTintEnabled(boolean style) {
        if (tintManager != null) {
            tintManager.setStatusBarTintEnabled(style);
        }
    }

    public void setTintColor(int id) {
        if (tintManager != null) {
            tintManager.setTintColor(id);
        }
    }

    public StatusBar statusBar;

    /**
     * Each call builds new helpers and turns tint on with the action_bar_bg color; title chooses
     * dark or light status bar text through StatusBar.
     */
    protected void setTranslucentStatusBar(boolean title) {
        statusBar = new StatusBar(this);
        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);// 使用颜色着色
        tintManager.setTintColor(getResources().getColor(R.color.action_bar_bg));// 设置着色的颜色
        statusBar.setStatusBarDarkMode(title);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays null when the theme has no support action bar; every title and icon setter below
        // checks it and does nothing in that case.
        if (getSupportActionBar() != null) {
            titleActionBar = new TitleActionBar(getSupportActionBar());
        }
        // The root must exist before setContentView, which adds the inflated layout to it.
        initRootLayout();
    }

    /**
     * With fitsSystemWindows set to true, the root pads its content clear of the system bars,
     * which matters once the status bar is translucent.
     */
    private void initRootLayout(){
        rootLayout = new FrameLayout(this);
        rootLayout.setFitsSystemWindows(true);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // The layout is inflated without a parent, so its root's layout_ attributes are dropped
        // inside the FrameLayout. Each call adds one more child and keeps the earlier ones.
        rootLayout.addView(LayoutInflater.from(this).inflate(layoutResID, null));
        super.setContentView(rootLayout);
    }

    private FrameLayout hintLayout;
    private TextView hintText;
    private ImageView hintButton;

    /**
     * If this returns null, initHintLayout inflates the hint but never attaches it, and hintText
     * and hintButton stay null, so the text and click setters do nothing.
     */
    public ViewGroup getFloatingHintContainer() {
        // 子类覆写并返回 hint 容器
        return null;
    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CompatUtils.initNavigationStyle(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsHide = false;
        // Requests are paused on the application context in onPause, so this resumes them for that
        // shared context, not just for this activity.
        if (Glide.with(this.getApplicationContext()).isPaused()) {
            Glide.with(this.getApplicationContext()).resumeRequests();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsHide = true;
        Glide.with(this.getApplicationContext()).pauseRequests();
    }

    public TitleActionBar getTitleActionBar() {
        return titleActionBar;
    }

    public void setLeftTitleStyle(int resId) {
        if (titleActionBar != null) {
            titleActionBar.setLeftTitle(resId);
            setLeftTitleStyle();
        }
    }

    public void setLeftTitleStyle(String leftTitle) {
        if (titleActionBar != null) {
            titleActionBar.setLeftTitle(leftTitle);
            setLeftTitleStyle();
        }
    }

    /**
     * Applies one fixed light style: dark text, the back-arrow icon, a bottom line, an f2f2f2
     * background and light-mode status bar icons.
     */
    public void setLeftTitleStyle() {
        if (titleActionBar != null) {
            titleActionBar.setLeftTitleTextColor(R.color.color_black_60);
            titleActionBar.setIcon(R.drawable.left_array_normal);
            titleActionBar.showBottomLine();
            titleActionBar.getActionBarParentLayout().setBackgroundResource(R.color.color_f2f2f2);
            UiUtil.setMiuiStatusBarLightMode(getWindow(), true);
        }
    }

    public void setImageActionIcon(int resId) {
        if (titleActionBar != null) {
            titleActionBar.setImageAction(resId);
        }

    }

    public void setLeftTitleText(int resId) {
        if (titleActionBar != null) {
            titleActionBar.setLeftTitle(resId);
        }
    }


    public void setLeftTitleText(String leftTitle) {
        if (titleActionBar != null) {
            titleActionBar.setLeftTitle(leftTitle);
        }
    }


    @Override
    public void setTitle(int titleId) {
        // super keeps the window title, and the custom bar gets the same title so both agree.
        super.setTitle(titleId);
        if (titleActionBar != null) {
            titleActionBar.setTitle(titleId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (titleActionBar != null) {
            titleActionBar.setTitle(title);
        }

    }

    public void setIcon(int resId) {
        if (titleActionBar != null) {
            titleActionBar.setIcon(resId);
        }

    }

    public void setOnHomeClickListener(View.OnClickListener onClickListener) {
        if (titleActionBar != null) {
            titleActionBar.setOnHomeClickListener(onClickListener);
        }

    }

    // FloatingHint
    public void setHintText(CharSequence text) {
        if (hintText != null) {
            hintText.setText(text);
        }
    }

    public void setHintBackground(Drawable drawable) {
        if (hintLayout != null) {
            hintLayout.setBackground(drawable);
        }
    }

    public void setHintBackgroundColor(int color) {
        if (hintLayout != null) {
            hintLayout.setBackgroundColor(color);
        }
    }

    public void setHintOnClickListener(View.OnClickListener listener) {
        if (hintText != null) {
            hintText.setOnClickListener(listener);
        }
    }

    public void setHintButtonOnClickListener(View.OnClickListener listener) {
        if (hintButton != null) {
            hintButton.setOnClickListener(listener);
        }
    }

    /**
     * hintLayout is set even when no container exists, so setVisibility never sees null after
     * initHintLayout.
     */
    public void showHint() {
        if (hintLayout == null) {
            initHintLayout();
        }
        hintLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only plays the fade-out animation, and the listener does nothing. Visibility stays as it
     * was; hideHintNoAnimation is the call that sets GONE.
     */
    public void hideHint() {
        if (hintLayout == null) {
            initHintLayout();
        }
        Animation disappear = AnimationUtils.loadAnimation(this,R.anim.toast_fade_out);
        disappear.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        hintLayout.startAnimation(disappear);
    }

    private void initHintLayout() {
        // rootLayout is passed only so the inflater can build layout params; attachToRoot is
        // false, so the container below is where the view actually goes.
        hintLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.activity_base, rootLayout,false);
        ViewGroup hintLayoutContainer = getFloatingHintContainer();
        if (hintLayoutContainer != null) {
            hintLayoutContainer.addView(hintLayout);
            // The views are looked up through the container after the hint has been added to it.
            hintText = (TextView) hintLayoutContainer.findViewById(R.id.floating_hint_text);
            hintButton = (ImageView) hintLayoutContainer.findViewById(R.id.floating_hint_button);
            // The close button hides the hint at once, without the fade animation.
            hintButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideHintNoAnimation();
                }
            });
        }
    }

    public void hideHintNoAnimation() {
        if (hintLayout == null) {
            initHintLayout();
        }
        hintLayout.setVisibility(View.GONE);
    }

    /**
     * 统一管理提示语展示
     * 1. 话题草稿提示（蓝条）
     * 2. 网络失败提示（跳转流量设置）
     */

    public void showTopicDraftHint() {
        // Each preset sets the color and text first and then shows the hint, so the bar appears
        // already styled.
        setHintBackgroundColor(getResources().getColor(R.color.blue));
        setHintText(getString(R.string.topic_drafts_hint));
        showHint();
    }

    /**
     * The hint click opens the system data roaming settings screen.
     */
    public void showNetWorkHint() {
        setHintBackgroundColor(getResources().getColor(R.color.network_hint_bg));
        setHintText(getString(R.string.no_network_hint));
        showHint();
        setHintOnClickListener(null);
        setHintOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS);
                startActivity(intent);
            }
        });
    }

    /**
     * Returns null until the hint has been attached to a container.
     */
    public String getHintString(){
        return hintText != null ? hintText.getText().toString():null;
    }

    //全屏和退出全屏的状态栏和actionBar设置
    private boolean isFullScreen;
    /**
     * With isFullScreen false, this hides the status and navigation bars in immersive mode and
     * hides the title bar. With it true, it keeps only the stable full-screen layout flags and
     * shows the bar again. The flag flips after each call.
     */
    public void changeStatusBarAndTitleBarStatus() {
        if (isFullScreen) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getTitleActionBar().show();
        }else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
            getTitleActionBar().hide();
        }
        isFullScreen = !isFullScreen;
    }

    /**
     * Needs onCreate to have run first, since rootLayout is created there.
     */
    public void setFitsSystemWindows(boolean fitWindows) {
        rootLayout.setFitsSystemWindows(fitWindows);
    }

    // 处理出现 IllegalStateException: Can not perform this action after onSaveInstanceState 的问题
    public void onBackPressed(boolean superAllowed) {
        if (superAllowed) {
            try {
                super.onBackPressed();
            } catch (IllegalStateException e) {
                onBackPressed();
            }
        } else {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Finishes without calling super, so the platform back handling only runs through
     * onBackPressed(true).
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
