/*
 * Shows the user center page as a stack of delegate adapters in one RecyclerView. The stack is a
 * header (user info when signed in, a login prompt when not), a dashboard built from the config's
 * link list and the user's statistics map, a divider, and a tools list. Creation, resume, page
 * selection and user-info updates each run refreshAdapters, which rebuilds the stack only when the
 * login state or the fetched config has changed. Async loaders for config, statistics, sign-in and
 * message counts write shared fields and then notify the adapters on the main thread. Scrolling
 * fades the nav bar in as the header leaves, and message counts drive the red dot on the message
 * icon and the unread flag of the tools list's message entry.
 */
package com.xiaomi.bbs.activity.usercenter;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.MainActivity;
import com.xiaomi.bbs.activity.MiThemeActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.activity.usercenter.dAdapter.UserCenterDashboardAdapter;
import com.xiaomi.bbs.activity.usercenter.dAdapter.UserCenterDividerAdapter;
import com.xiaomi.bbs.activity.usercenter.dAdapter.UserCenterInfoAdapter;
import com.xiaomi.bbs.activity.usercenter.dAdapter.UserCenterLoginAdapter;
import com.xiaomi.bbs.activity.usercenter.dAdapter.UserCenterToolsAdapter;
import com.xiaomi.bbs.activity.usercenter.model.UserCenterConfig;
import com.xiaomi.bbs.activity.usercenter.model.UserCenterSection;
import com.xiaomi.bbs.base.dialog.BaseCustomDialog;
import com.xiaomi.bbs.base.dialog.DialogInfo;
import com.xiaomi.bbs.fragment.BaseFragment;
import com.xiaomi.bbs.model.BbsApiManager;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.model.QiandaoInfo;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.UserApi;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.StringUtils;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.util.mistat.BBSMiStatInterface;
import com.xiaomi.bbs.widget.tablayout.TabIconView2;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements the dialog item listener so the more-menu dialog built in initDialog can route its
 * single edit-profile item back to onItemSelected.
 */
public class NewUserCenterFragment extends BaseFragment implements BaseCustomDialog.OnItemSelectedListener {
    private View rootView;
    private View navBar;
    private TabIconView2 messageTab;
    private TabIconView2 moreTab;
    private VirtualLayoutManager layoutManager;
    private DelegateAdapter delegateAdapter;
    private RecyclerView recyclerView;
    /**
     * Simple class name, used both as the page key for start/end page statistics and as the log
     * tag.
     */
    private String tag = getClass().getSimpleName();
    /**
     * Set in onActivityCreated; onResume, onDestroy and setTitleAlpha dereference it, so they rely
     * on the host being a MiThemeActivity.
     */
    private MiThemeActivity activity;
    /**
     * Order is fixed by buildAdapters: index 0 is the header (info or login), 1 the dashboard, 2
     * the divider, 3 the tools list. refreshAdapters inspects index 0 and loadDataStatis reads
     * index 1.
     */
    private ArrayList<DelegateAdapter.Adapter> adapters = new ArrayList<>();
    private BaseCustomDialog menuDialog;

    private ImageView messageRedDot;
    /**
     * Cached statistics map, handed to every newly built dashboard adapter so a rebuild keeps the
     * latest numbers; cleared when loadDataStatis runs while signed out.
     */
    private Map<String, String> userDataStatus;
    /**
     * Server config; null while signed out or before the first fetch succeeds, and fetched again
     * only after a logout clears it.
     */
    private UserCenterConfig config;
    /**
     * The config the current adapter stack was built from, compared by reference in
     * refreshAdapters to detect a new config.
     */
    private UserCenterConfig lastConfig;
    /**
     * Starts true and is recomputed only by updateMessageDot; refreshAdapters reapplies it to the
     * red dot after changing the tabs' visibility.
     */
    private boolean noUnread = true;
    private UserCenterInfoAdapter infoAdapter;
    /**
     * Non-null while a loadMsgCount request is in flight, so further calls are skipped;
     * performRefresh sets it back to null.
     */
    Observable<Integer[]> msgCountObservable;
    /**
     * Last non-null count array received by refreshMsgCount.
     */
    Integer[] msgCounts;
    /**
     * Non-null while a sign-info request is running, which makes loadSignInfo skip new requests.
     */
    Observable<BaseResult> signInObservable;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cast assumes the host activity is a MiThemeActivity.
        activity = (MiThemeActivity) getActivity();
    }

    @Override
    public void onTabClicked() {
        BBSMiStatInterface.recordCountEvent("mine", "click");
    }

    @Override
    public void onPageSelected(int position) {
        // rootView is set only in initViews, so before the view exists only the title alpha update
        // and the click event run; updateTitleAlpha does nothing while recyclerView is still null.
        if (rootView != null) {
            refreshAdapters();
            loadDataStatis();
            loadUserCenterConfig();
            loadSignInfo();
        }
        updateTitleAlpha(recyclerView);
        BBSMiStatInterface.recordCountEvent("mine", "click");
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.user_center_layout;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This local shadows the field; the field is assigned later from getRootView inside
        // initViews.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        LoginManager.getInstance().addLoginListener(accountListener);
        // On first creation config is still null, so counts are loaded from the config fetch's
        // result instead; this branch only runs when the view is recreated after a config was
        // fetched.
        if (config != null) {
            loadMsgCount();
        }
        // initViews must come first: refreshAdapters uses delegateAdapter, the tabs and the red
        // dot that it creates or finds.
        initViews();
        bindListeners();
        refreshAdapters();
        loadUserCenterConfig();
        loadSignInfo();
        loadDataStatis();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoginManager.getInstance().removeLoginListener(accountListener);
        // userInfoListener is registered in onResume; the hasAddListener check keeps removal from
        // running when it was never added.
        if (userInfoListener != null && activity.hasAddListener(userInfoListener)) {
            activity.removeUserInfoUpdateListener(userInfoListener);
        }
    }

    private void initViews() {
        rootView = getRootView();
        hideCover();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRecycleView);
        navBar = rootView.findViewById(R.id.navBar);
        // MainActivity's window lies under the translucent status bar: the nav bar grows by its height and keeps
        // its icons below it (once, as the content view is kept); a plug-in's frame is already below it.
        if (getActivity() instanceof MainActivity && navBar.getPaddingTop() < Device.STATUS_BAR_HEIGHT) {
            navBar.setPadding(0, Device.STATUS_BAR_HEIGHT, 0, 0);
            navBar.getLayoutParams().height += Device.STATUS_BAR_HEIGHT;
        }
        messageTab = (TabIconView2) rootView.findViewById(R.id.tabIconMessage);
        messageRedDot = (ImageView) rootView.findViewById(R.id.ivMessageRedDot);
        moreTab = (TabIconView2) rootView.findViewById(R.id.tabIconMore);
        // Both icons share the same margin, taken from one dimension resource.
        int margin = (int) getResources().getDimension(R.dimen.dimenPx57);
        messageTab.init(R.drawable.user_center_message_white, R.drawable.user_center_message_black, margin);
        moreTab.init(R.drawable.user_center_more_white, R.drawable.user_center_more_black, margin);

        layoutManager = new VirtualLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        delegateAdapter = new DelegateAdapter(layoutManager);
        recyclerView.setAdapter(delegateAdapter);
        // Clearing here makes the next refreshAdapters see an empty list and build against the new
        // DelegateAdapter, instead of only toggling tab visibility.
        adapters.clear();
        initDialog();
    }

    /**
     * Builds the more-menu once per view with a single edit-profile entry; the callback passes the
     * item list, this listener and the dialog so selections reach onItemSelected.
     */
    private void initDialog() {
        List<DialogInfo> items = new ArrayList<>();
        items.add(new DialogInfo(getContext().getResources().getString(R.string.edit_profile)));
        menuDialog = new BaseCustomDialog.Builder(getContext())
                .setDataList(items)
                .setCanceledOnTouchOutside(true)
                .createMiddleDialog();
        menuDialog.setOnItemClickListener(new BaseCustomDialog.MenuOnItemClickCallBack(items, this, menuDialog));
    }


    @Override
    public void onItemSelected(List<DialogInfo> itemList, int position) {
        DialogInfo dialogInfo = itemList.get(position);
        // The item is matched by its displayed text, so only the edit-profile string triggers an
        // action; any other or empty text is ignored.
        if (dialogInfo != null && StringUtils.notEmpty(dialogInfo.getInfo()) && dialogInfo.getInfo().equals(getContext().getResources().getString(R.string.edit_profile))) {
            onEditProfileClick();
        }
    }

    private void bindListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateTitleAlpha(recyclerView);
            }
        });
        messageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation to the message page and its click event happen only when checkLogin
                // returns true; the context is cast to AccountActivity.
                if (((AccountActivity) getContext()).checkLogin()) {
                    Utils.DispatchAction.toFragment(v, MessageHomeFragment.class.getName(), null);
                    BBSMiStatInterface.recordCountEvent("mine_message", "click");
                }
            }
        });
        moreTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuDialog.show();
            }
        });
    }

    /**
     * Fades the bar in over the second title-bar height of scrolling. With H = title_bar_height
     * and the header's decorated top T, top = T + H: for H = 100, T = -50 gives 50 > 0 and alpha
     * 0; T = -150 gives top -50 and alpha 0.5; T = -250 gives 1.5, clamped to 1 in setTitleAlpha.
     * Any first child other than position 0 means fully opaque, and an empty list leaves the alpha
     * unchanged.
     */
    private void updateTitleAlpha(RecyclerView recyclerView) {
        if (recyclerView != null) {
            int contentHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
            View child = recyclerView.getChildAt(0);
            if (child != null) {
                int position = layoutManager.getPosition(child);
                if (position == 0) {
                    float top = layoutManager.getDecoratedTop(child);
                    top = top + contentHeight;
                    if (top > 0) {
                        setTitleAlpha(0);
                    } else {
                        setTitleAlpha(-top / contentHeight);
                    }
                } else {
                    setTitleAlpha(1.0f);
                }
            }
        }
    }

    /**
     * Starts the plug-in activity with the given arguments only when LoginManager reports a user
     * id.
     */
    public void onEditProfileClick() {
        String userId = LoginManager.getInstance().getUserId();
        if (userId != null && TextUtils.equals(LoginManager.getInstance().getUserId(), userId)) {
            new UIHelper.PluginBuilder("600001", 6)
                    .startActivity(rootView.getContext());
        }
    }

    /**
     * Clamps only values above 1. Example: alpha 0.5 sets the background to (int)(0.5 * 255) = 127
     * and moves both icons halfway (0.5) between their white and black drawables, while the status
     * bar tint stays fully transparent because the tint is set only at full alpha.
     */
    private void setTitleAlpha(float alpha) {
        alpha = alpha > 1.0f ? 1.0f : alpha;
        if (navBar == null || navBar.getBackground() == null) return;
        // mutate() gives this view its own drawable state, so the alpha change does not spread to
        // other users of the same background drawable.
        navBar.getBackground().mutate().setAlpha((int) (alpha * 255));
        messageTab.transformPage(1f - alpha);
        moreTab.transformPage(1f - alpha);
        if (activity.tintManager != null) {
            // The status bar tint is binary: opaque white only when alpha is exactly 1,
            // transparent for anything less.
            alpha = alpha < 1 ? 0f : 1f;
            activity.tintManager.setTintColor(Color.argb((int) (alpha * 255), 255, 255, 255));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check prevents registering the listener twice across repeated resumes; onDestroy
        // removes it.
        if (!activity.hasAddListener(userInfoListener)) {
            activity.addUserInfoUpdateListener(userInfoListener);
        }
        // Unlike onCreateView, this path also refreshes the account and the red dot count but does
        // not reload sign-in info.
        if (rootView != null) {
            activity.updateAccount();
            if (config != null) {
                loadMsgCount();
            }
            refreshAdapters();
            loadDataStatis();
            loadUserCenterConfig();
            refreshMsgCount();
        }
        // Page timing starts only when the fragment is added and shown, matching the isVisible
        // check in onPause and the hidden-state handling in onHiddenChanged.
        if (isAdded() && !isHidden()) {
            updateTitleAlpha(recyclerView);
            recordPageStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isVisible()) {
            recordPageEnd();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            recordPageStart();
        } else {
            recordPageEnd();
        }
    }

    @Override
    public void recordPageStart() {
        BBSMiStatInterface.recordPageStart(getActivity(), tag);
    }

    @Override
    public void recordPageEnd() {
        BBSMiStatInterface.recordPageEnd(getActivity(), tag);
    }

    /**
     * Four cases: signed in without config fetches it; signed out with a config clears it, the
     * statistics and the stack; signed in with a config or signed out without one does nothing. A
     * config, once fetched, is kept until logout.
     */
    final void loadUserCenterConfig() {
        boolean login = LoginManager.getInstance().hasLogin();
        if (login && config == null) {
            UserApi.userCenterConfig()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResult>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(BaseResult baseResult) {
                            handleResult(baseResult);
                        }

                        public void handleResult(BaseResult result) {
                            if (result != null && result.data instanceof UserCenterConfig) {
                                // A new config reference makes lastConfig differ, so
                                // refreshAdapters rebuilds; message counts load afterwards because
                                // the message entry they mark lives in the config's tools list.
                                config = (UserCenterConfig) result.data;
                                refreshAdapters();
                                loadMsgCount();
                            }
                        }
                    });
        } else if (!login && config != null) {
            // Config is cleared before refreshAdapters so the rebuilt stack drops the config's
            // lists.
            config = null;
            loadDataStatis();
            refreshAdapters();
        }
    }

    /**
     * An empty list always builds. Otherwise the stack is rebuilt when the config reference
     * changed or when the header type disagrees with the login state, then the tabs follow the
     * login state. After one build both conditions hold again, so a call builds at most once. The
     * first build skips tab and dot updates.
     */
    final void refreshAdapters() {
        LoginManager loginManager = LoginManager.getInstance();
        boolean hasLogin = loginManager.hasLogin();
        BbsUserInfoDetail userInfo = loginManager.getBbsUserInfoDetail();
        if (adapters.size() == 0) {
            buildAdapters(hasLogin, userInfo);
        } else {
            if (lastConfig != config) {
                buildAdapters(hasLogin, userInfo);
            }
            if (hasLogin) {
                if (adapters.get(0) instanceof UserCenterLoginAdapter) {
                    buildAdapters(hasLogin, userInfo);
                }
                messageTab.setVisibility(View.VISIBLE);
                moreTab.setVisibility(View.VISIBLE);
            } else {
                if (adapters.get(0) instanceof UserCenterInfoAdapter) {
                    buildAdapters(hasLogin, userInfo);
                }
                messageTab.setVisibility(View.GONE);
                moreTab.setVisibility(View.GONE);
            }
            // The dot is shown only while the message tab is visible; with unread messages and the
            // tab hidden, the dot keeps its current visibility.
            if (noUnread) {
                messageRedDot.setVisibility(View.GONE);
            } else if (!noUnread && messageTab.getVisibility() == View.VISIBLE) {
                messageRedDot.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebuilds all four adapters in their fixed order and replaces the DelegateAdapter's list.
     * Without a config the dashboard and tools adapters receive null lists. The dashboard receives
     * the cached statistics so they survive the rebuild.
     */
    private void buildAdapters(boolean hasLogin, BbsUserInfoDetail userInfo) {
        adapters.clear();
        List<UserCenterSection> linkList = null;
        List<UserCenterSection> toolsList = null;
        List<UserCenterSection> recommendList = null;
        if (config != null) {
            linkList = config.linkList;
            toolsList = config.toolsList;
            recommendList = config.recommendList;
        }
        // Records which config this stack reflects; refreshAdapters compares against it by
        // reference.
        lastConfig = config;
        if (hasLogin) {
            infoAdapter = new UserCenterInfoAdapter(getContext(), userInfo);
            adapters.add(infoAdapter);
        } else {
            adapters.add(new UserCenterLoginAdapter(getContext()));
        }
        UserCenterDashboardAdapter dashboardAdapter = new UserCenterDashboardAdapter(getContext(), userInfo, linkList);
        dashboardAdapter.setUserDataStatus(userDataStatus);
        adapters.add(dashboardAdapter);
        adapters.add(new UserCenterDividerAdapter(getContext()));
        adapters.add(new UserCenterToolsAdapter(getContext(), toolsList));
        delegateAdapter.setAdapters(adapters);
        delegateAdapter.notifyDataSetChanged();
    }

    /**
     * Requests sign info only when user info exists, its sort is 0 and no request is running;
     * returns false when a request was started and true otherwise. A result with a nonzero sort is
     * written back to the user info, so later calls find sort != 0 and skip the request.
     */
    final boolean loadSignInfo() {
        LoginManager loginManager = LoginManager.getInstance();
        BbsUserInfoDetail userInfo = loginManager.getBbsUserInfoDetail();
        if (userInfo != null && userInfo.sort == 0 && signInObservable == null) {
            signInObservable = UserApi.getSignInfo()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doAfterTerminate(() -> signInObservable = null);
            signInObservable.subscribe(new Subscriber<BaseResult>() {
                @Override
                public void onCompleted() {
                    signInObservable = null;
                }

                @Override
                public void onError(Throwable e) {
                    LogUtil.e(tag, e);
                }

                @Override
                public void onNext(BaseResult baseResult) {
                    handleSignInResult(baseResult);
                }

                public void handleSignInResult(BaseResult info) {
                    if (info != null && info.data instanceof QiandaoInfo) {
                        QiandaoInfo signInfo = (QiandaoInfo) info.data;
                        LogUtil.d(tag, signInfo.toString());
                        int tdays = signInfo.getTdays();
                        BbsUserInfoDetail userInfo = LoginManager.getInstance().getBbsUserInfoDetail();
                        if (userInfo != null) {
                            int sort = signInfo.getSort();
                            // The sign result is copied into the shared user info and saved
                            // through LoginManager, so other readers of getBbsUserInfoDetail see
                            // the new sort and sign data.
                            userInfo.sort = sort;
                            userInfo.qiandaoInfo = signInfo;
                            LoginManager.getInstance().updateBbsUserInfoDetail(userInfo);
                            // Only a nonzero sort triggers a redraw.
                            if (delegateAdapter != null && sort != 0) {
                                delegateAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Ignores updates that are null, arrive while the activity is not visible, or carry a
     * non-empty dummy value. Otherwise a missing account goes through registration and an existing
     * one reloads config, adapters, statistics and sign info.
     */
    private AccountActivity.IUserInfoUpdateListener userInfoListener = new AccountActivity.IUserInfoUpdateListener() {
        @Override
        public void onUpdate(final BbsUserInfoDetail userInfo) {
            if (userInfo != null && activityVisible() && TextUtils.isEmpty(userInfo.dummy)) {
                if (!userInfo.exists) {
                    // The forum account doesn't exist yet: register it, then reload the user info
                    Observable.just("")
                            .map(StringLookupFunc.getInstance())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(RegisterResultAction.create(new LoadTask(NewUserCenterFragment.this)));
                } else {
                    loadUserCenterConfig();
                    refreshAdapters();
                    loadDataStatis();
                    loadSignInfo();
                }
            }
        }
    };

    /**
     * Login fetches fresh counts for the red dot; logout calls updateMessageDot with null, which
     * resets noUnread to true and hides the dot.
     */
    private LoginManager.AccountListener accountListener = new LoginManager.AccountListener() {
        @Override
        public void onLogin(String userId, String serviceToken, String security) {
            refreshMsgCount();
        }

        @Override
        public void onInvalidAuthonToken() {

        }

        @Override
        public void onLogout() {
            updateMessageDot(null);
        }
    };

    /**
     * Clears the guard that loadMsgCount sets, so the next call can start a new request.
     */
    static void performRefresh(NewUserCenterFragment fragment) {
        fragment.msgCountObservable = null;
    }

    /**
     * True for any non-null array, including an empty one.
     */
    static Boolean hasMsgCounts(Integer[] counts) {
        return counts != null;
    }

    /**
     * Registers the forum account of a signed-in user who has none yet, then reloads the user
     * info.
     */
    static class LoadTask {
        /**
         * Kept so handleRegisterResult can reach the fragment's host activity when the result
         * arrives.
         */
        final NewUserCenterFragment fragment;

        LoadTask(NewUserCenterFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Ignores its argument and returns the registration result directly, on whatever thread
         * calls it.
         */
        static BbsApiManager.RegisterResult registerBbsUser(String unused) {
            return BbsApiManager.registerBbsUser();
        }

        static void handleRegisterResult(LoadTask task, BbsApiManager.RegisterResult result) {
            // Only a 200 code triggers the user info reload; any other result, or an error, is
            // dropped, and so is a result that comes after the page was left.
            if (result.code == BbsApiManager.CODE_SUCCESS && task.fragment.getActivity() != null) {
                ((AccountActivity) task.fragment.getActivity()).updateUserInfo();
            }
        }
    }

    /**
     * Fetches counts at most once at a time and, unlike refreshMsgCount, updates the tools list
     * rather than the red dot. Example: counts [0, null, 3] give hasMsg = true; each section of
     * type "message" whose hasUnRead is false is set to true and the adapter is notified once. If
     * every such section already matches, nothing is redrawn.
     */
    private void loadMsgCount() {
        if (LoginManager.getInstance().hasLogin() && msgCountObservable == null) {
            msgCountObservable = UserApi.getMsgCount();
            msgCountObservable
                    .filter(IntegerArrayMapFunc.getInstance())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doAfterTerminate(FragmentRefreshAction.create(this))
                    .subscribe(new Subscriber<Integer[]>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtil.e(tag, e);
                        }

                        @Override
                        public void onNext(Integer[] integers) {
                            handleMsgCounts(integers);
                        }

                        public void handleMsgCounts(Integer[] counts) {
                            if (counts == null) return;
                            boolean hasMsg = false;
                            for (int i = 0; i < counts.length; i++) {
                                Integer count = counts[i];
                                if (count != null && count > 0) {
                                    hasMsg = true;
                                    break;
                                }
                            }
                            // Config may be null if the user logged out while the request was
                            // running; then the counts are dropped.
                            if (config != null) {
                                List<UserCenterSection> toolsList = config.toolsList;
                                if (toolsList != null) {
                                    boolean needRefresh = false;
                                    for (int i = 0; i < toolsList.size(); i++) {
                                        UserCenterSection section = toolsList.get(i);
                                        if (section != null && TextUtils.equals(section.getType(), "message") && section.hasUnRead != hasMsg) {
                                            section.hasUnRead = hasMsg;
                                            needRefresh = true;
                                        }
                                    }
                                    if (needRefresh) {
                                        delegateAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Signed in, it fetches statistics for the current user id and pushes a Map result into the
     * dashboard at index 1; a result that is not a Map is ignored. Signed out, it only clears the
     * cached map, and the next rebuild passes that null to the dashboard.
     */
    final void loadDataStatis() {
        final LoginManager loginManager = LoginManager.getInstance();
        if (loginManager.hasLogin()) {
            UserApi.getUserDataStatis(loginManager.getUserId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResult>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(BaseResult baseResult) {
                            handleDataStatis(baseResult);
                        }

                        public void handleDataStatis(BaseResult result) {
                            if (result.data instanceof Map) {
                                userDataStatus = (Map<String, String>) result.data;
                                // Relies on buildAdapters placing the dashboard at index 1; the
                                // instanceof check skips the update if another adapter is there.
                                DelegateAdapter.Adapter dashboardAdapter = adapters.get(1);
                                if (dashboardAdapter instanceof UserCenterDashboardAdapter) {
                                    ((UserCenterDashboardAdapter) dashboardAdapter).setUserDataStatus(userDataStatus);
                                    dashboardAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
        } else {
            userDataStatus = null;
        }
    }

    /**
     * Has no in-flight guard, so every call starts a request; its result drives only the red dot
     * through updateMessageDot.
     */
    private void refreshMsgCount() {
        final LoginManager accountHelper = LoginManager.getInstance();
        if (accountHelper.hasLogin()) {
            UserApi.getMsgCount()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Integer[]>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(Integer[] integers) {
                            handleMsgCount(integers);
                        }

                        public void handleMsgCount(Integer[] result) {
                            if (result != null) {
                                msgCounts = result;
                                updateMessageDot(msgCounts);
                            }
                        }
                    });
        }
    }

    /**
     * Resets noUnread on every call and shows unread only for an array of exactly six entries with
     * a positive count. Example: [0, 0, 0, 0, 2, 0] sets noUnread false and shows the dot if the
     * message tab is visible; a five-entry array or null hides the dot and leaves noUnread true.
     */
    private void updateMessageDot(Integer[] msgCounts) {
        noUnread = true;
        if (msgCounts != null && msgCounts.length == 6) {
            for (int i = 0; i < msgCounts.length; i++) {
                Integer msgNum = msgCounts[i];
                if (msgNum != null && msgNum > 0) {
                    noUnread = false;
                    break;
                }
            }
            if (noUnread) {
                messageRedDot.setVisibility(View.GONE);
            } else if (!noUnread && messageTab.getVisibility() == View.VISIBLE) {
                messageRedDot.setVisibility(View.VISIBLE);
            }
        } else {
            messageRedDot.setVisibility(View.GONE);
        }
    }
}
