/*
 * Serves as the base screen for the app's activities. onCreate inflates a shared layout and
 * restores state from the saved Bundle, or parses the launching Intent if there is none. It then
 * styles the window and action bar and places the subclass's view either in a full-screen
 * container or in one below the action bar. Each lifecycle callback calls the platform method
 * first and then a matching bbs* hook. Glide requests are paused in onPause and resumed in
 * onResume. A network listener lives from create to destroy, and the IBBSView methods switch
 * visibility among content, empty layout and progress overlay.
 */
package com.xiaomi.bbs.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.MiThemeActivity;
import com.xiaomi.bbs.base.IBBSView;
import com.xiaomi.bbs.base.eventbus.intent.IntentMessageManager;
import com.xiaomi.bbs.base.eventbus.intent.IntentResultEventListener;
import com.xiaomi.bbs.base.notification.NotificationType;
import com.xiaomi.bbs.base.notification.YellowBar;
import com.xiaomi.bbs.base.widget.CustomActionBar;
import com.xiaomi.bbs.qanda.askeverybody.ITag;
import com.xiaomi.bbs.qanda.util.CompatUtils;
import com.xiaomi.bbs.qanda.util.UiUtil;

import java.util.HashMap;

/**
 * bbs基类Activity
 */
public abstract class BBSBaseActivity extends MiThemeActivity implements IBBSView, ITag {

    /**
     * interface
     **/
    private boolean glideEnabled = true;

    //网络状态监听器
    private IntentResultEventListener netStatusListener = new IntentResultEventListener() {
        @Override
        public void handleIntentResult(HashMap<String, String> data) {
            // HashMap.get returns null for a missing key, and calling equals on the literal keeps
            // that safe: only the exact values "connected" and "disconnected" reach a hook, and
            // anything else is ignored.
            String netStatus = data.get("net_status");
            if ("connected".equals(netStatus)) {
                onNetworkConnected();
            } else if ("disconnected".equals(netStatus)) {
                onNetworkDisconnected();
            }
        }

        @Override
        public String getKeyIdentifier() {
            return "net_status_change";
        }
    };

    /**
     * widget
     **/
    public CustomActionBar customActionBar;                              //自定义ActionBar
    /**
     * Only one of these two containers ever holds the content view, picked by isFullContentScreen
     * in onCreate; the other stays GONE.
     */
    private FrameLayout contentContainer;                       //基础内容区域（用于填充全屏幕的内容）
    private FrameLayout belowActionBarContainer;                //ActionBar下的内容区域
    private RelativeLayout emptyLayout;               //空白布局区域
    private TextView emptyHintView;                             //空白布局的提示信息
    private FrameLayout floatingHintParent;                     //悬浮提示容器（如小黄条）
    private FrameLayout progressBar;               //默认进度加载条
    private YellowBar yellowBar;                                //小黄条

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Navigation styling runs here, once the activity is attached to its window, rather than
        // in onCreate.
        CompatUtils.initNavigationStyle(this);
    }

    /**
     * base
     **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning true skips setContentView, so every view field stays null and the network
        // listener is not registered; a subclass taking this path must not call the view methods
        // below.
        if (beforeContentView()) {
            return;
        }

        setContentView(R.layout.bbs_base_activity_layout);

        // Saved state wins: on recreation only ParseRecoverData sees the Bundle and the Intent is
        // not parsed; on a fresh launch only parseIntentData runs.
        if (savedInstanceState != null) {
            ParseRecoverData(savedInstanceState);
        } else {
            Intent intent = getIntent();
            if (null != intent) {
                parseIntentData(intent);
            }
        }

        setupWindowStyle();
        customActionBar = (CustomActionBar) findViewById(R.id.customActionBar);
        // The default setup runs before the subclass's initCustomActionBar, so the subclass can
        // replace the back listener or icons set there.
        setupActionBar();
        initCustomActionBar();
        contentContainer = (FrameLayout) findViewById(R.id.flContainer);
        belowActionBarContainer = (FrameLayout) findViewById(R.id.flBelowActionBarContainer);
        emptyLayout = (RelativeLayout) findViewById(R.id.list_empty);
        emptyHintView = (TextView) findViewById(R.id.empty_hint);
        floatingHintParent = (FrameLayout) findViewById(R.id.flFloatingHintParent);
        progressBar = (FrameLayout) findViewById(R.id.flProgressBar);
        // setupYellowBar adds into floatingHintParent, so it must come after that lookup.
        setupYellowBar();

        // With the default false, createView gets belowActionBarContainer as parent and the
        // full-screen container is hidden; overriding to true swaps the two.
        if (isFullContentScreen()) {
            contentContainer.addView(createView(contentContainer, savedInstanceState)); //添加内容布局
            contentContainer.setVisibility(View.VISIBLE);
            belowActionBarContainer.setVisibility(View.GONE);
        } else {
            belowActionBarContainer.addView(createView(belowActionBarContainer, savedInstanceState)); //添加内容布局
            belowActionBarContainer.setVisibility(View.VISIBLE);
            contentContainer.setVisibility(View.GONE);
        }

        // The empty layout appears after dataParseError or networkError; tapping it hands control
        // to the subclass.
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickEmptyLayout();
            }
        });

        if (isCanSwipe()) {
        }
        /**
         * 添加监听
         */
        IntentMessageManager.getInstance().registerEvent(netStatusListener);

        // bbsCreate runs last, so subclasses can already use every view field and the view
        // returned by createView.
        bbsCreate(savedInstanceState);


    }

    /**
     * 在基类onCreate开头调用，返回true时基类onCreate的其余初始化不再执行
     */
    protected boolean beforeContentView() {
        return false;
    }

    protected void ParseRecoverData(@Nullable Bundle recoverData) {

    }

    protected void parseIntentData(Intent intent) {

    }

    protected void bbsCreate(Bundle savedInstanceState) {

    }

    /**
     * 设置状态栏和底部导航栏样式
     */
    private void setupWindowStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, content is laid out behind transparent status and navigation bars;
            // the MIUI light status-bar mode is applied on every version.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            //设置底部导航栏背景颜色
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            //设置顶部状态栏背景颜色
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        UiUtil.setMiuiStatusBarLightMode(getWindow(), true);
    }

    /**
     * 初始化状态栏（ActionBar）
     */
    private void setupActionBar() {
        customActionBar.setBottomLineVisible(true); //显示底部分割线
        customActionBar.showLeftBlackIcon();        //显示左侧黑色ICON
        customActionBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default back icon simply finishes the activity; initCustomActionBar may
                // override this.
                finish();
            }
        });
    }

    protected boolean isFullContentScreen() {
        // openBusinessPage re-reads this value to choose which container to show, so an override
        // must return the same answer each time.
        return false;
    }

    protected boolean isCanSwipe() { //is activity can swipe
        return true;
    }


    /**
     * 设置customActionBar业务-自定义ActionBar可见性
     *
     * @param visible
     */

    public void setCustomActionBarVisible(boolean visible) {
        customActionBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (isCanSwipe()) {
        }
    }

    private void setupYellowBar() {
        yellowBar = new YellowBar(this);
        // Adding the bar to the floating hint container lets it sit over the content rather than
        // push it.
        floatingHintParent.addView(yellowBar);
    }

    /**
     * 初始化小黄条包含的消息
     *
     * @param notificationTypes
     */
    public void initYellowBarTypes(NotificationType[] notificationTypes) {
        // yellowBar exists only after onCreate, so this must not be called earlier.
        yellowBar.initYellowBarTypes(notificationTypes);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onStart() {
        super.onStart();
        bbsStart();
    }

    protected void bbsStart() {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Glide.with on the application context returns the application-level request manager, so
        // this pause and resume pair affects image loads from any caller sharing it, not just this
        // activity.
        if (Glide.with(getApplicationContext()).isPaused()) {
            Glide.with(getApplicationContext()).resumeRequests();
        }
        if (glideEnabled) {

        }

        bbsResume();
    }

    protected void bbsResume() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        Glide.with(getApplicationContext()).pauseRequests();
        if (glideEnabled) {

        }

        bbsPause();
    }

    protected void bbsPause() {

    }

    /**
     * @param callSuper 是否支持super的onbackpressed()
     *                  true 支持super的方法
     *                  false 事件全用子类override的方法
     */
    public void onBackPressed(boolean callSuper) {
        if (callSuper) {
            try {
                // If the platform back handling throws IllegalStateException, the single-argument
                // overload runs instead, and that overload finishes the activity by default.
                super.onBackPressed();
            } catch (IllegalStateException ex) {
                onBackPressed(); //容错处理
            }
        } else {
            onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        bbsStop();
    }

    protected void bbsStop() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener registered in onCreate is removed here, before the subclass's bbsDestroy
        // hook.
        IntentMessageManager.getInstance().unRegisterEvent(netStatusListener);

        if (isCanSwipe()) {

        }

        bbsDestroy();
    }

    protected void bbsDestroy() {

    }

    @Override
    public void onBackPressed() {
        // finish is called directly, so back never reaches the platform's default handling unless
        // onBackPressed(true) is used.
        finish();
    }

    protected void onNetworkConnected() {

    }

    protected void onNetworkDisconnected() {

    }

    /**
     * impl
     **/
    @Override
    public void dataParseError(String description, @Nullable String status) {
        // Error display shows the status text and hides both containers whichever one holds
        // content; the progress bar is left as it is.
        emptyLayout.setVisibility(View.VISIBLE);
        emptyHintView.setText(status);
        contentContainer.setVisibility(View.GONE);
        belowActionBarContainer.setVisibility(View.GONE);
    }

    @Override
    public void networkError(String description, @Nullable String status) {
        emptyLayout.setVisibility(View.VISIBLE);
        emptyHintView.setText(status);
        contentContainer.setVisibility(View.GONE);
        belowActionBarContainer.setVisibility(View.GONE);
    }

    @Override
    public void openBusinessPage() {
        // Only the container chosen in onCreate is shown again, and the progress bar is not hidden
        // here.
        if (isFullContentScreen()) {
            contentContainer.setVisibility(View.VISIBLE);
        } else {
            belowActionBarContainer.setVisibility(View.VISIBLE);
        }
        emptyLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean needProgress(String tag, boolean canceled) {
        // The default never asks for progress; subclasses decide per tag.
        return false;
    }

    @Override
    public void showProgress(String s) {
        // The content and empty layout are hidden, and hideProgress restores neither; a typical
        // sequence is showProgress, then hideProgress, then openBusinessPage or an error method.
        progressBar.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        contentContainer.setVisibility(View.GONE);
        belowActionBarContainer.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress(String s) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean isDestroy() {
        // True once the activity is finishing or CompatUtils reports it destroyed, so callbacks
        // can skip touching views.
        return this.isFinishing() || CompatUtils.isActivityDestroyed(this);
    }

    /**
     * extra
     **/
    @Nullable
    public ListView getAdParentListView() {
        // Defaults to no list; subclasses that host one override this.
        return null;
    }

    /**
     * abstract method
     **/
    abstract protected View createView(@NonNull ViewGroup parent, Bundle savedInstanceState);

    /**
     * Called from onCreate after the default action bar setup and before the content view is
     * created.
     */
    protected abstract void initCustomActionBar();

    /**
     * Handles taps on the empty layout shown by the error methods, for example to reload.
     */
    protected abstract void onClickEmptyLayout();

}
