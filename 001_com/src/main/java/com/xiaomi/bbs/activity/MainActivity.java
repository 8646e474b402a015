/*
 * Hosts the main tabbed screen and the app's entry routing. onCreate loads the cached forum user
 * into LoginManager and reads the stored splash-info JSON to set the ArtemisController mode and
 * cache home and user-center configs. It then builds the pager pages from
 * MainFragmentConfigHelper, or a fixed five-tab fallback, and wires the bottom tab layout to them.
 * It also checks for a system account on a background thread, binds the download service so
 * downloading starts on connect, and routes the launch Intent and later ones to web, thread,
 * plugin, gallery or external targets. Listeners registered during creation are removed in
 * onDestroy, and mUploadMessage carries an H5 file-picker callback until onActivityResult answers
 * it.
 */
package com.xiaomi.bbs.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.board.BoardFragment;
import com.xiaomi.bbs.activity.main.tabfragment.home.HomeFragment;
import com.xiaomi.bbs.activity.main.tabfragment.home.HomeTabFragment;
import com.xiaomi.bbs.activity.usercenter.NewUserCenterFragment;
import com.xiaomi.bbs.dao.BbsUserInfoDao;
import com.xiaomi.bbs.dao.BoardDao;
import com.xiaomi.bbs.fragment.BaseFragment;
import com.xiaomi.bbs.fragment.GalleryFragment;
import com.xiaomi.bbs.fragment.MainFragmentConfigHelper;
import com.xiaomi.bbs.fragment.MainFragmentConfigSyncer;
import com.xiaomi.bbs.fragment.MainTabConfigFragmentInfo;
import com.xiaomi.bbs.fragment.PublicSurveyFragment;
import com.xiaomi.bbs.model.ArtemisController;
import com.xiaomi.bbs.model.ArtemisMode;
import com.xiaomi.bbs.model.BbsApiManager;
import com.xiaomi.bbs.model.BbsUserInfo;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.plugin.PluginV2SilentUtil;
import com.xiaomi.bbs.service.IRemoteDownloadService;
import com.xiaomi.bbs.service.RemoteDownloadService;
import com.xiaomi.bbs.util.AppUpdater;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.BbsUrlAnalyzer;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.TrackUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.widget.tablayout.FragmentPagerItem;
import com.xiaomi.bbs.widget.tablayout.FragmentPagerItemAdapter;
import com.xiaomi.bbs.widget.tablayout.FragmentPagerItems;
import com.xiaomi.bbs.widget.tablayout.MainBottomTabLayout;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 这里处理用户MIUI账号与论坛账号相关的操作， 通过 ILoginListener 进行订阅登录事件
 */
public class MainActivity extends MiThemeActivity implements
        AccountActivity.IUserInfoUpdateListener,
        LoginManager.FetchBbsUserInfoListener {
    /**
     * Log tag used by the service connection callbacks below.
     */
    private String tag = MainActivity.class.getSimpleName();

    /**
     * Window in milliseconds within which a second back press must follow the first to leave the
     * screen.
     */
    private static final int EXIT_DELAY_MS = 2000;
    private SimpleDraweeView bgImage;
    private MainBottomTabLayout tabLayout;
    /**
     * Counts back presses inside the current window; handleBackPress exits when it reaches 2, and
     * a delayed task puts it back to 0.
     */
    private int backPressCount;
    private FragmentPagerItemAdapter pagerAdapter;
    private ViewPager viewPager;
    private AppUpdater appUpdater;
    /**
     * Null until onServiceConnected runs; a disconnect only logs, so the last proxy stays in this
     * field.
     */
    private IRemoteDownloadService downloadService;

    /**
     * 连接下载服务后开始下载
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.d(tag, "ServiceConnection--->onServiceDisconnected()");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.d(tag, "ServiceConnection--->RemoteDownloadService connected:" + service);
            // Wraps the raw binder in the AIDL interface so remote calls can be made on it.
            downloadService = IRemoteDownloadService.Stub.asInterface(service);
            try {
                // Downloading starts as soon as the binding completes. A RemoteException is only
                // printed, so a failed remote call does not crash the activity.
                downloadService.startDownload();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must be looked up before setupViewPager, which uses tabLayout, viewPager and
        // bgImage. The helper is initialised before setupViewPager and syncFragmentConfig query
        // it.
        super.onCreate(savedInstanceState);
        setTranslucent_2(false);
        setContentView(R.layout.activity_main);

        initUserInfo();

        tabLayout = ((MainBottomTabLayout) findViewById(R.id.main_bottom_tab));
        viewPager = (ViewPager) findViewById(R.id.tab_pager);
        bgImage = (SimpleDraweeView) findViewById(R.id.main_bottom_tab_bg);

        // Both steps read the same splash-info preference, so they only have an effect after it
        // has been stored by earlier code.
        initArtemisConfig();
        cacheHomeAndUserCenterConfig();

        final MainFragmentConfigHelper configHelper =
                MainFragmentConfigHelper.getInstance();
        configHelper.init(this);

        setupViewPager(configHelper);

        // 系统账号检测
        checkSystemAccount2();

        // 设置登录、登出监听
        LoginManager.getInstance().addLoginListener(this);

        // 检查更新
        appUpdater = new AppUpdater(this);
        // The update result is ignored here; the listener exists only because checkUpdate takes
        // one.
        appUpdater.checkUpdate(new AppUpdater.UpaterListener() {
            @Override
            public void update(boolean hasUpdate, String errorMsg) {

            }
        });
        // The syncer is bound to the same helper instance that built the pager.
        syncFragmentConfig(configHelper);
        // BIND_AUTO_CREATE creates the service if it is not running; the connection above then
        // calls startDownload.
        bindService(new Intent(this, RemoteDownloadService.class), serviceConnection, Context.BIND_AUTO_CREATE);

        // 处理启动Intent
        handleIntent(getIntent());

        reportIfMobileConnected();
        setTintColor(Color.TRANSPARENT);
    }

    /**
     * 初始化artemis配置
     */
    private void initArtemisConfig() {
        // Does nothing when the preference is missing or empty. Only the "artemis" object of the
        // stored JSON is used. Any parse error is printed and leaves the controller's current mode
        // unchanged.
        final Context context = BbsApp.getContext();
        String splashInfoJson =
                Utils.Preference.getStringPref(context, "pref_key_splash_info", null);
        if (!TextUtils.isEmpty(splashInfoJson)) {
            try {
                JSONObject rootJson = new JSONObject(splashInfoJson);
                JSONObject artemisJson = rootJson.optJSONObject("artemis");
                if (artemisJson != null) {
                    ArtemisMode artemisMode = new ArtemisMode(artemisJson);
                    ArtemisController.getInstance().setAm(artemisMode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the "home" and "usercentral" parts of the stored splash-info JSON into their own
     * dynamic preferences. When the splash preference is empty, neither preference is written, so
     * whatever was cached earlier stays in place.
     */
    private void cacheHomeAndUserCenterConfig() {
        final Context context = BbsApp.getContext();
        String splashInfoJson =
                Utils.Preference.getStringPref(context, "pref_key_splash_info", null);
        if (!TextUtils.isEmpty(splashInfoJson)) {
            try {

                JSONObject rootJson = new JSONObject(splashInfoJson);

                //组装Home配置
                String homeCfg = rootJson.optString("home",
                        "{\"sign\":{\"action\":{\"action_type\":\"sign_exe\",\"log_code\":\"1_head_sign\"}}," +
                                "\"editor\":{\"action\":{\"action_type\":\"plugin\",\"id\":\"100001\",\"uri\":" +
                                "\"https://api.forum.example/bbsapp/forum/submodule/v/4/plugin/1\",\"header\":true," +
                                "\"log_code\":\"1_head_post\"}},\"search\":{\"name\":\"搜索帖子\"}}");
                Utils.Preference.setDyStringPref(context, "pref_home_cfg", homeCfg);
                //组装我的配置
                String usercfg = rootJson.optString("usercentral",
                        "{\"banner_list\":[{\"name\":\"帖子\",\"icon\":\"user_central_posts\",\"action\":" +
                                "{\"action_type\":\"my_posts\",\"log_code\":\"3_thread\"}},{\"name\":\"金币\"," +
                                "\"icon\":\"user_central_gold\",\"action\":{\"action_type\":\"plugin\",\"id\":\"500001\"," +
                                "\"uri\":\"https://api.forum.example/bbsapp/forum/submodule/v/4/plugin/5\"," +
                                "\"header\":true,\"extra\":{\"root_url\":\"http://www.forum.example/app/goldcoinpersonal\"}," +
                                "\"log_code\":\"3_gold\"}},{\"name\":\"签到\",\"icon\":\"user_central_check_in\"" +
                                ",\"action\":{\"action_type\":\"none\",\"log_code\":\"3_sign\"}}],\"section_" +
                                "list\":[{\"margin_top\":24,\"items\":[{\"name\":\"等级\",\"icon\":\"user_central_level\",\"action\"" +
                                ":{\"action_type\":\"plugin\",\"id\":\"500001\",\"uri\":\"http://api.forum.example/bbsapp/forum/submodule" +
                                "/v/4/plugin/5\",\"header\":true,\"extra\":{\"root_url\":\"http://www.forum.example/app/level\"}," +
                                "\"log_code\":\"3_grade\"}},{\"name\":\"任务\",\"icon\":\"user_central_task\",\"action\":" +
                                "{\"action_type\":\"plugin\",\"id\":\"500001\",\"uri\":\"http://api.forum.example/bbsapp/forum/subm" +
                                "odule/v/4/plugin/5\",\"header\":true,\"extra\":{\"root_url\":\"http://www.forum.example/app/" +
                                "tasklist\"},\"log_code\":\"3_task\"}},{\"name\":\"勋章\",\"icon\":\"user_central_meda" +
                                "l\",\"action\":{\"action_type\":\"plugin\",\"id\":\"500001\",\"uri\":\"http://api.forum." +
                                "example/bbsapp/forum/submodule/v/4/plugin/5\",\"header\":true,\"extra\":" +
                                "{\"root_url\":\"http://www.forum.example/app/medal\"},\"log_code\":" +
                                "\"3_medal\"}}]},{\"margin_top\":24,\"items\":[{\"name\":\"道具\"," +
                                "\"icon\":\"user_central_props\",\"action\":{\"action_type\":\"plugin\"," +
                                "\"id\":\"500001\",\"uri\":\"http://api.forum.example/bbsapp/forum/submodule/v/4/plugin/5\"," +
                                "\"header\":true,\"extra\":{\"root_url\":\"http://www.forum.example/app/propslist\"}," +
                                "\"log_code\":\"3_prop\"}},{\"name\":\"金币商城\",\"icon\":\"user_central_market\"," +
                                "\"action\":{\"action_type\":\"plugin\",\"id\":\"500001\",\"uri\":\"http://api.f" +
                                "orum.example/bbsapp/forum/submodule/v/4/plugin/5\",\"header\":true,\"extra\":{" +
                                "\"root_url\":\"http://www.forum.example/app/store\"},\"log_code\":\"3_goldmall\"}}]},{\"margin_top\":24,\"items\":[{\"name\":\"站内信\",\"icon\":\"user_central_message\",\"action\":{\"action_type\":\"my_message\",\"log_code\":\"3_message\"}},{\"name\":\"帖子动态\",\"icon\":\"user_central_notification\",\"action\":{\"action_type\":\"my_dynamic\",\"log_code\":\"3_dynamic\"}}]},{\"margin_top\":24,\"items\":[{\"name\":\"设置\",\"icon\":\"user_central_setting\",\"action\":{\"action_type\":\"setting\",\"log_code\":\"3_set\"}}]}]}");

                Utils.Preference.setDyStringPref(context, "pref_usercentral_cfg", usercfg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void syncFragmentConfig(MainFragmentConfigHelper configHelper) {
        // A fluent call: the syncer takes the helper, then exe starts the sync using it.
        MainFragmentConfigSyncer
                .getInstance()
                .bindCfgHelper(configHelper)
                .exe();
    }

    private void initUserInfo() {
        // 更新用户信息
        BbsUserInfo userInfo =
                BbsUserInfoDao
                        .getInstance()
                        .getUserInfoByUUId(LoginManager.getInstance().getUserId());

        LoginManager.getInstance().mBbsUserInfo = userInfo;
        LoginManager.getInstance().addFetchBbsUserInfoListener(this);
        addUserInfoUpdateListener(this);
    }

    private void setupViewPager(MainFragmentConfigHelper helper) {
        FragmentPagerItems pages = new FragmentPagerItems(this);

        // With a config, the offscreen limit is the page count minus one, so every page stays
        // alive. For example, 5 configured pages give a limit of 4. Pages are added in config
        // order, each as a name plus a fragment class.
        if (helper.hasConfig()) {
            viewPager.setOffscreenPageLimit(helper.getPagerCount() - 1);
            ArrayList<MainTabConfigFragmentInfo> fragmentInfos = helper.getFragments();
            for (int i = 0; i < fragmentInfos.size(); i++) {
                MainTabConfigFragmentInfo fragmentInfo = fragmentInfos.get(i);
                pages.add(FragmentPagerItem.of(fragmentInfo.mName, fragmentInfo.mFragmentClz));
            }
        } else {//兜底
            // Fallback when no config exists: five fixed tabs. The limit of 5 also keeps all of
            // them alive.
            pages.add(FragmentPagerItem.of(getString(R.string.main_title_home), HomeTabFragment.class));
            pages.add(FragmentPagerItem.of(getString(R.string.main_title_board), BoardFragment.class));
            pages.add(FragmentPagerItem.of(getString(R.string.main_title_public_survey), PublicSurveyFragment.class));
            pages.add(FragmentPagerItem.of(getString(R.string.main_title_gallery), GalleryFragment.class));
            pages.add(FragmentPagerItem.of(getString(R.string.main_title_my), NewUserCenterFragment.class));
            viewPager.setOffscreenPageLimit(5);
        }
        pagerAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages);
        viewPager.setAdapter(pagerAdapter);
        // selectPage runs once a selection has settled. A change while idle calls it at once.
        // During a drag, onPageSelected only records the position, and the return to idle calls
        // selectPage with it. A drag that springs back still calls selectPage for the last
        // recorded page, and -1 blocks the call before any selection.
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int lastPosition = -1;
            int scrollState = ViewPager.SCROLL_STATE_IDLE;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    // 在空闲状态，拖拽/Tab切换都会调用selectPage方法
                    selectPage(position);
                }
                lastPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                if (state == ViewPager.SCROLL_STATE_IDLE && lastPosition != -1) {
                    // 一次拖拽已经完成，在这里调用selectPage方法
                    selectPage(lastPosition);
                }
                // Any drag or settle resets the tint to transparent while the pages move.
                if (state != ViewPager.SCROLL_STATE_IDLE) {
                    if (tintManager != null) {
                        tintManager.setTintColor(Color.TRANSPARENT);
                    }
                }
            }

            // Resets the tint and tells a BaseFragment page that it was selected. Videos are
            // released unless the new page is a HomeFragment. Fresco's memory caches are cleared
            // on every selection, including for pages that are not BaseFragment.
            private void selectPage(int position) {
                if (tintManager != null) {
                    tintManager.setTintColor(Color.TRANSPARENT);
                }
                if (pagerAdapter.getPage(position) instanceof BaseFragment) {
                    BaseFragment selectedPage = ((BaseFragment) pagerAdapter.getPage(position));
                    if (selectedPage != null) {
                        selectedPage.onPageSelected(position);
                    }
                    if (!(selectedPage instanceof HomeFragment)) {
                        JCVideoPlayer.releaseAllVideos();
                    }
                }

                Fresco.getImagePipeline().clearMemoryCaches();
            }
        });
        tabLayout.setOnTabClickListener(new MainBottomTabLayout.OnTabClickListener() {

            @Override
            public void onTabClick(int position) {
                if (position == viewPager.getCurrentItem()) {
                    if (pagerAdapter.getPage(position) instanceof BaseFragment) {
                        ((BaseFragment) pagerAdapter.getPage(position)).onTabClicked();
                    }
                }
            }
        });
        tabLayout.setup(viewPager, helper);

        // The tab bar background is loaded only when the helper supplies a URL.
        if (!TextUtils.isEmpty(helper.getBgUrl())) {
            bgImage.setImageURI(Uri.parse(helper.getBgUrl()));
        }
    }

    /**
     * 在后台检测系统账号是否可用，并保存结果
     */
    private void checkSystemAccount2() {
        // hasSystemAccount runs on a new thread and its result arrives on the main thread, where
        // it is stored as a boolean preference. If the manager is null, the error handler only
        // prints, and the stored flag keeps its old value.
        Observable.create((Observable.OnSubscribe<Object>) subscriber -> {
                    LoginManager loginManager = LoginManager.getInstance();
                    if (loginManager != null) {
                        subscriber.onNext(loginManager.hasSystemAccount());
                    } else {
                        subscriber.onError(new RuntimeException("loginmanager is null"));
                    }
                    subscriber.onCompleted();
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .cast(Boolean.class)
                .subscribe(available -> Utils.Preference.setBooleanPref(BbsApp.getContext(),
                                "pref_miui_account_available", available),
                        Throwable::printStackTrace);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The account is refreshed each time the screen comes back to the foreground.
        updateAccount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the three registrations made in initUserInfo and onCreate, then ends the app
        // process.
        appUpdater = null;
        LoginManager.getInstance().removeLoginListener(this);
        LoginManager.getInstance().removeFetchBbsUserInfoListener(this);
        removeUserInfoUpdateListener(this);

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any playing video stops when the screen leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        if (!JCVideoPlayer.backPress()) {//如果play的界面正在全屏，则先退出全屏
            handleBackPress();
        }
    }

    private void handleBackPress() {
        // Each first press posts its own reset after EXIT_DELAY_MS. For example, presses at 0 and
        // 1500 ms make the count 2 and exit. With presses at 0 and 2500 ms, the reset at 2000 ms
        // makes the second press a new first press, so the toast shows again.
        backPressCount++;
        if (backPressCount == 2) {
            super.onBackPressed();
            TrackUtil.track2("e", "", "1");
        } else {
            ToastUtil.show(this, R.string.exit_on_the_second_back_key_pressed);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressCount = 0;
                }
            }, EXIT_DELAY_MS);
        }
    }

    /**
     * 显示指定Fragment位置的未读消息
     */
    public void showUnread(int position) {
        // Shows the unread dot on the tab at this position; hideUnRead below clears it.
        tabLayout.updatePointImage(true, position);
    }

    /**
     * 隐藏指定Fragment位置的未读消息
     */
    public void hideUnRead(int position) {
        tabLayout.updatePointImage(false, position);
    }

    public int getPosition(Fragment fragment) {
        // Returns the first page whose fragment class equals the argument's class, so two pages of
        // one class always resolve to the first. With no match it returns the last index: 5 pages
        // give 4, and an empty adapter gives -1.
        int count = pagerAdapter.getCount();
        int position = count - 1;
        for (int i = 0; i < count; i++) {
            if (pagerAdapter.getItem(i).getClass().equals(fragment.getClass())) {
                position = i;
                break;
            }
        }
        return position;
    }

    public int getCurrentSelected() {
        return viewPager.getCurrentItem();
    }

    public void setCurrentSelected(int position) {
        // Positions that are negative or not below the pager's child count are ignored. Accepted
        // moves jump with no smooth scroll.
        if (position >= viewPager.getChildCount() || position < 0) {
            return;
        }
        viewPager.setCurrentItem(position, false);
    }

    @Override
    public void onFetchSuccess() {
        LogUtil.d("mbbs_login", "onFetchSuccess");
        // Posting to the main looper makes updateAccount run on the UI thread, whatever thread
        // delivers the fetch callback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                updateAccount();
            }
        });
    }

    @Override
    public void onFetchFailed() {

    }

    @Override
    public void onFetchDeprecated() {

    }

    @Override
    public void onLogin(String userId, String serviceToken, String security) {
        super.onLogin(userId, serviceToken, security);
    }

    @Override
    public void onUpdate(BbsUserInfoDetail userInfo) {

    }

    @Override
    public void onLogout() {
        super.onLogout();
        // After the base logout handling, the locally stored board data is deleted.
        BoardDao.getInstance().delete();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private static void startPlugin(Context context, final boolean isProcessMode, String pluginId, String pluginUrl, boolean isShowHeader, Bundle extraBundle) {
        // Starts nothing unless both the id and the URL are non-empty. isProcessMode chooses the
        // builder's process setting, and the extra bundle is passed through unchanged.
        if (!TextUtils.isEmpty(pluginId) && !TextUtils.isEmpty(pluginUrl)) {
            UIHelper.PluginBuilder builder = new UIHelper.PluginBuilder(pluginId, pluginUrl);
            builder
                    .setProcess(isProcessMode)
                    .setHeader(isShowHeader)
                    .withExtBundle(extraBundle)
                    .startActivity(context);
        }
    }

    private void handleIntent(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            // action_type picks the target. 1 opens a web URL and 2 opens a thread. 3 and 4 start
            // a plugin without and with process mode. 5 opens a board list, 6 and 7 open external
            // targets, 8 to 10 open gallery screens, and 11 runs a silent plugin check. A missing
            // type reads as 0 and matches nothing.
            if (intent.getAction().equals("com.xiaomi.bbs.action_show_m_site")) {
                int actionType = intent.getIntExtra("action_type", 0);
                if (actionType == 1) {
                    String url = intent.getStringExtra("url");
                    Intent intent1 = new Intent(BbsApp.getContext(), BbsWebActivity.class);
                    intent1.putExtra("com.xiaomi.bbs.extra_bbs_url", url);
                    startActivity(intent1);
                } else if (actionType == 2) {
                    UIHelper.viewThread(this, intent.getStringExtra("tid"), intent.getStringExtra("board_name"), intent.getStringExtra("author_id"), 0);
                } else if (actionType == 3) {
                    // plugin_header defaults to true when the extra is absent.
                    startPlugin(this, false, intent.getStringExtra("plugin_id"), intent.getStringExtra("plugin_url"), intent.getBooleanExtra("plugin_header", true), intent.getBundleExtra("plugin_extra"));
                } else if (actionType == 4) {
                    startPlugin(this, true, intent.getStringExtra("plugin_id"), intent.getStringExtra("plugin_url"), intent.getBooleanExtra("plugin_header", true), intent.getBundleExtra("plugin_extra"));
                } else if (actionType == 5) {
                    String fid = intent.getStringExtra("fid");
                    String fname = intent.getStringExtra("fname");
                    String navimg = intent.getStringExtra("navimg");
                    // The board list is opened only when a board id is present; the three "0"
                    // arguments are passed as they are.
                    if (!TextUtils.isEmpty(fid)) {
                        BbsNewsListActivity.Companion.openThreadListOfBoard(fid, this, fname, "0", "0", "0", navimg);
                    }
                } else if (actionType == 6) {
                    String uriString = intent.getStringExtra("uri");
                    String packageName = intent.getStringExtra("packagename");
                    if (!TextUtils.isEmpty(uriString)) {
                        try {
                            Uri uri = Uri.parse(uriString);
                            Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                            // NEW_TASK is added, and the package is set only when one is given,
                            // narrowing the choice of handler to that app. Parse and start
                            // failures are printed and ignored.
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (!TextUtils.isEmpty(packageName)) {
                                intent1.setPackage(packageName);
                            }
                            startActivity(intent1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (actionType == 7) {
                    String intentUri = intent.getStringExtra("intent");
                    if (!TextUtils.isEmpty(intentUri)) {
                        try {
                            // The intent URI is turned back into an Intent. Adding BROWSABLE and
                            // clearing the component and the selector mean it is resolved by its
                            // action, data and categories, not by an explicit target taken from
                            // the string.
                            Intent intent2 = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
                            intent2.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent2.setComponent(null);
                            intent2.setSelector(null);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (actionType == 8) {// 画廊 投稿详情
                    String aid = intent.getStringExtra("aid");
                    String coverImageUrl = intent.getStringExtra("cover");

                    Intent intent3 = new Intent();
                    intent3.setClass(BbsApp.getContext(), GalleryActivityActivity.class);
                    // The numeric ids arrive as string extras and are converted here before being
                    // passed on.
                    intent3.putExtra("aid", Integer.parseInt(aid));
                    intent3.putExtra("uri", coverImageUrl);

                    startActivity(intent3);
                } else if (actionType == 9) {// 画廊 单张图片详情
                    String url = intent.getStringExtra("url");
                    String width = intent.getStringExtra("w");
                    String height = intent.getStringExtra("h");
                    String pid = intent.getStringExtra("pid");

                    GalleryPhotoDetailActivity.showDetail(this, url,
                            Integer.parseInt(width),
                            Integer.parseInt(height),
                            Integer.parseInt(pid),
                            null, null
                    );
                } else if (actionType == 10) {// 稿件作者详情页
                    String authorID = intent.getStringExtra("author_id");
                    Intent intent4 = new Intent(BbsApp.getContext(), GalleryAuthorPage.class);
                    intent4.putExtra("authorId", Long.parseLong(authorID));
                    startActivity(intent4);
                } else if (actionType == 11) {
                    String pluginID = intent.getStringExtra("plugin_id");
                    String pluginUrl = intent.getStringExtra("plugin_url");
                    Bundle bundle = intent.getBundleExtra("plugin_extra");
                    if (!TextUtils.isEmpty(pluginID) && !TextUtils.isEmpty(pluginUrl)) {
                        // Appends "/pv/" and the app version to the plugin URL. For example, a URL
                        // "x" with BBS_VERSION 12 gives "x/pv/12", which is then passed with the
                        // bundle to the silent check.
                        String slientInstallUrl = String.format("%s/pv/%d", pluginUrl, Device.BBS_VERSION);
                        PluginV2SilentUtil.slientCheck(slientInstallUrl, bundle, this);
                    }
                }
            } else if (intent.getAction().equals(Intent.ACTION_VIEW)) {
                Uri uri = intent.getData();

                String scheme = uri.getScheme(); // eg : xmbbsapp://

                String uriStr = uri.toString();

                if (scheme.equalsIgnoreCase("xmbbsapp")) {
                    uriStr = uriStr.replace("xmbbsapp", "http");
                }

                Object parsedUrl = BbsUrlAnalyzer.parse(this, uriStr);

                // A non-null result means the analyzer has already handled the link, so nothing
                // more is done.
                if (parsedUrl != null) {
                    return;
                }

                if (!TextUtils.isEmpty(uriStr)) {

                    String query = uri.getQuery();

                    // A non-empty query of digits only is taken as a thread id; for example,
                    // "?12345" opens thread "12345". Any other link opens the web activity with
                    // the rewritten URL string. The query comes from the original Uri.
                    if (!TextUtils.isEmpty(query) && query.matches("\\d*")) {
                        UIHelper.viewThread(this, query, "", "", 0);
                    } else {
                        Intent intent2 = new Intent(BbsApp.getContext(), BbsWebActivity.class);
                        intent2.putExtra("com.xiaomi.bbs.extra_bbs_url", uriStr);
                        startActivity(intent2);
                    }

                }
            }
        }
    }

    private void reportIfMobileConnected() {
        // The report is fetched only on mobile data, 3000 ms after creation, through
        // AsyncTaskUtils' network executor.
        if (Utils.Network.isMobileConnected(this)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AsyncTaskUtils.exeNetWorkTask(new ReportFetchTask(), new Void[0]);
                }
            }, 3000);
        }
    }

    /**
     * Fetches the report JSON in the background and stores it on the main thread. An empty or null
     * response leaves the previously stored report in place.
     */
    private class ReportFetchTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... broadBands) {

            return fetchReportJson(broadBands);
        }

        @Override
        protected void onPostExecute(String jsonResponse) {
            saveReportContent(jsonResponse);
        }

        protected String fetchReportJson(Void... broadBands) {
            return BbsApiManager.getReportJson();
        }

        protected void saveReportContent(String jsonData) {
            super.onPostExecute(jsonData);

            if (!TextUtils.isEmpty(jsonData)) {
                Utils.Preference.setStringPref(BbsApp.getContext(), "pref_report_content", jsonData);
            }
        }
    }

    //H5调起系统文件选择器后 回传文件
    public ValueCallback<Uri> mUploadMessage;

    /**
     * H5启动系统相册 返回图片uri后 回传给H5
     **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 answers the H5 file picker. The callback gets the returned Uri only when
        // the result is RESULT_OK and carries an Intent, otherwise null, so the page is answered
        // on cancel too. The field is then cleared, so each callback gets one value. Other request
        // codes are ignored.
        switch (requestCode) {
            case 1:
                if (mUploadMessage != null) {
                    Uri photoUri = null;
                    if (intent != null && resultCode == RESULT_OK) {
                        photoUri = intent.getData();
                    }
                    mUploadMessage.onReceiveValue(photoUri);
                    mUploadMessage = null;
                }
                break;

            default:
                break;
        }
    }
}
