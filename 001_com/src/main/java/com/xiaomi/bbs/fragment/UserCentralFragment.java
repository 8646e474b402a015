/*
 * Renders the account tab: a header that switches between logged-in and logged-out views, a row of
 * banner entries and a list of sections, all built from a JSON layout config read from preferences
 * or from the built-in default. The first onPageSelected loads the config and builds the views.
 * Every later selection, and every onResume once the views exist, refreshes the message badges and
 * the login header. The host AccountActivity pushes user info through a registered listener, which
 * retries later, registers the forum user, or refreshes the header and sign-in state.
 * Message-count and sign-in requests run as RxJava observables whose fields also guard against
 * duplicate requests, and their results update the badge and check-in widgets on the main thread.
 */
package com.xiaomi.bbs.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.GalleryAuthorPage;
import com.xiaomi.bbs.activity.MyMessageActivity;
import com.xiaomi.bbs.activity.MyThreadNewsActivity;
import com.xiaomi.bbs.activity.SettingsActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.model.BbsApiManager;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.model.DispatchActionEntity;
import com.xiaomi.bbs.model.QiandaoInfo;
import com.xiaomi.bbs.model.UserCentralCell;
import com.xiaomi.bbs.model.UserCentralEntity;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.UserApi;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.TrackUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.widget.BadgeView;
import com.xiaomi.bbs.widget.UserCentralInfoItem;
import com.xiaomi.bbs.widget.progress.RoundCornerProgressBar;
import com.xiaomi.bbs.widget.richtext.RichTextUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as its own click listener for the login button and the logged-in header only; every other
 * entry gets an anonymous listener in buildContent.
 */
public class UserCentralFragment extends BaseFragment implements View.OnClickListener {
    // Fallback layout of the banner and section entries when no remote config is stored
    public static final String DEFAULT_PREF_USERCENTRAL_CFG = "{\"banner_list\":[{\"name\":\"\u5e16\u5b50\"," +
            "\"icon\":\"user_central_posts\",\"action\":{\"action_type\":\"my_posts\",\"log_code\":\"3_thread\"}}," +
            "{\"name\":\"\u91d1\u5e01\",\"icon\":\"user_central_gold\",\"action\":{\"action_type\":\"plugin\"," +
            "\"id\":\"500001\",\"uri\":\"https://api.forum.example/bbsapp/forum/submodule/v/4/plugin/5\",\"header\":true,\"extra\":" +
            "{\"root_url\":\"http://bbs.forum.example/app/goldcoinpersonal\"},\"log_code\":\"3_gold\"}},{\"name\":\"\u7b7e\u5230\"," +
            "\"icon\":\"user_central_check_in\",\"action\":{\"action_type\":\"none\",\"log_code\":\"3_sign\"}}]," +
            "\"section_list\":[{\"margin_top\":24,\"items\":[{\"name\":\"\u7b49\u7ea7\",\"icon\":\"user_central_level\"," +
            "\"action\":{\"action_type\":\"plugin\",\"id\":\"500001\",\"uri\":\"http://api.forum.example/bbsapp/forum/submodule/v/4/plugin/5\"," +
            "\"header\":true,\"extra\":{\"root_url\":\"http://bbs.forum.example/app/level\"},\"log_code\":\"3_grade\"}}," +
            "{\"name\":\"\u4efb\u52a1\",\"icon\":\"user_central_task\",\"action\":{\"action_type\":\"plugin\",\"id\":\"500001\"," +
            "\"uri\":\"http://api.forum.example/bbsapp/forum/submodule/v/4/plugin/5\",\"header\":true,\"extra\":{\"root_url\":" +
            "\"http://bbs.forum.example/app/tasklist\"},\"log_code\":\"3_task\"}},{\"name\":\"\u52cb\u7ae0\",\"icon\":\"user_central_medal\"," +
            "\"action\":{\"action_type\":\"plugin\",\"id\":\"500001\",\"uri\":\"http://api.forum.example/bbsapp/forum/submodule/v/4/plugin/5\"," +
            "\"header\":true,\"extra\":{\"root_url\":\"http://bbs.forum.example/app/medal\"},\"log_code\":\"3_medal\"}}]},{\"margin_top\":24," +
            "\"items\":[{\"name\":\"\u9053\u5177\",\"icon\":\"user_central_props\",\"action\":{\"action_type\":\"plugin\",\"id\":\"500001\"," +
            "\"uri\":\"http://api.forum.example/bbsapp/forum/submodule/v/4/plugin/5\",\"header\":true,\"extra\":{\"root_url\":" +
            "\"http://bbs.forum.example/app/propslist\"},\"log_code\":\"3_prop\"}},{\"name\":\"\u91d1\u5e01\u5546\u57ce\",\"icon\":" +
            "\"user_central_market\",\"action\":{\"action_type\":\"plugin\",\"id\":\"500001\",\"uri\":\"http://api.forum.example/bbsapp/forum/submodule/v/4/plugin/5\"," +
            "\"header\":true,\"extra\":{\"root_url\":\"http://bbs.forum.example/app/store\"},\"log_code\":\"3_goldmall\"}}]},{\"margin_top\":24,\"items\":" +
            "[{\"name\":\"\u7ad9\u5185\u4fe1\",\"icon\":\"user_central_message\",\"action\":{\"action_type\":\"my_message\",\"log_code\":\"3_message\"}}," +
            "{\"name\":\"\u5e16\u5b50\u52a8\u6001\",\"icon\":\"user_central_notification\",\"action\":{\"action_type\":\"my_dynamic\",\"log_code\":\"3_dynamic\"}}]}," +
            "{\"margin_top\":24,\"items\":[{\"name\":\"\u8bbe\u7f6e\",\"icon\":\"user_central_setting\",\"action\":{\"action_type\":\"setting\",\"log_code\":\"3_set\"}}]}]}";
    /**
     * Set in onAttach by a cast, so the fragment can only be hosted by an AccountActivity; the
     * user-info listener treats null here as not attached yet and drops the update.
     */
    AccountActivity activity;
    private String tag = UserCentralFragment.class.getSimpleName();

    /**
     * Stays null until the first onPageSelected and doubles as the built flag: onPageSelected
     * builds the content only while it is null, and onResume refreshes only once it is set.
     */
    private View rootView;
    /**
     * Snapshot taken by updateLoginStatus; null means logged out, and onPageSelected calls
     * onUserInfoReady only when it is set.
     */
    private BbsUserInfoDetail userInfo;

    private View loggedHeader;
    private View notLoggedHeader;

    /**
     * Created in buildContent only for section cells whose icon name contains "message" or
     * "notification"; updateLoginStatus hides them only after a null check.
     */
    private BadgeView messageBadge;
    private BadgeView notificationBadge;
    private Observable<Integer[]> msgCountObservable;

    private int pageIndex;
    private TextView nicknameView;
    private SimpleDraweeView headView;

    private RoundCornerProgressBar levelProgress;
    private TextView levelProgressText;

    private ImageView levelIcon;

    /**
     * The three banner items are picked out of the banner row by icon-name substring in
     * buildContent. updateLoginStatus writes to all three, so the banner config is expected to
     * contain posts, gold and check_in cells.
     */
    private UserCentralInfoItem postsItem;
    private UserCentralInfoItem checkInItem;
    private UserCentralInfoItem goldItem;
    /**
     * Non-null while a sign-in info request is running; loadSignInfo starts no new request while
     * it is set.
     */
    private Observable<BaseResult> signInObservable;

    /**
     * Parsed layout config. It stays null only if both the stored and the default JSON fail to
     * parse, and then buildContent adds no entries and binds no header views.
     */
    private UserCentralEntity entity;

    /**
     * Handles three cases of pushed user info. A non-empty dummy field asks the host for the user
     * info again one second later. exists == false registers the forum user first. Otherwise the
     * header is refreshed and the sign-in state loaded.
     */
    private AccountActivity.IUserInfoUpdateListener userInfoListener = new AccountActivity.IUserInfoUpdateListener() {
        @Override
        public void onUpdate(BbsUserInfoDetail _userInfo) {
            // Updates that arrive before onAttach are ignored.
            if (activity == null) {
                return;
            }
            // Missing user info or a finishing host leaves the header as it is and only shows a
            // toast.
            if (_userInfo == null || getActivity().isFinishing()) {
                ToastUtil.show("onUpdate Fail");
                return;
            }
            // getActivity is checked again inside handleMessage because the fragment may have been
            // detached during the 1000 ms delay.
            if (!TextUtils.isEmpty(_userInfo.dummy)) {
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (getActivity() != null) {
                            ((AccountActivity) getActivity()).updateUserInfo();
                        }
                        super.handleMessage(msg);
                    }
                }.sendEmptyMessageDelayed(0, 1000);
            } else if (!_userInfo.exists) {
                // Register the forum user in the background, then reload the user info
                Observable.just("")
                        .map(new Func1<String, BbsApiManager.RegisterResult>() {
                            @Override
                            public BbsApiManager.RegisterResult call(String s) {
                                return BbsApiManager.registerBbsUser();
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<BbsApiManager.RegisterResult>() {
                            @Override
                            public void call(BbsApiManager.RegisterResult result) {
                                // Only a result code of 200 triggers a reload, and only while the
                                // fragment is still attached.
                                if (result.code == 200 && getActivity() != null) {
                                    ((AccountActivity) getActivity()).updateUserInfo();
                                }
                            }
                        });
            } else {
                // updateLoginStatus already calls loadSignInfo. With sort == 0 that first call
                // starts the request, so the second call sees signInObservable set and returns
                // true, and onUserInfoReady runs at once. When username is null, updateLoginStatus
                // skips loadSignInfo, and this call may start the request and return false
                // instead.
                updateLoginStatus();
                boolean signIn = loadSignInfo();
                if(signIn){
                    onUserInfoReady();
                }
            }
        }
    };

    /**
     * The cast throws ClassCastException when the host is not an AccountActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (AccountActivity) activity;
    }

    /**
     * Also called from onViewCreated with index 0, so the content exists as soon as the view does.
     * The first call runs its steps in order: the listener is registered, the root view is
     * fetched, the config is loaded and only then is the content built, because buildContent reads
     * entity. updateLoginStatus then needs the header views that buildContent binds.
     */
    @Override
    public void onPageSelected(int _pageIndex) {
        // Tracking fires on every selection, including the call made from onViewCreated.
        TrackUtil.track("3_user", null);
        TrackUtil.track2("m", "", "wd");

        pageIndex = _pageIndex;

        if (rootView == null) {
            hideCover();
            activity.addUserInfoUpdateListener(userInfoListener);
            rootView = getRootView();
            rootView.findViewById(R.id.header1).setBackgroundColor(Color.parseColor("#ff6600"));
            loadConfig();
            buildContent();
        }
        loadMessageCount();
        updateLoginStatus();

        if(userInfo != null) {
            onUserInfoReady();
        }
    }

    @Override
    public void onTabClicked() {
    }

    /**
     * Unregisters the listener so the host stops calling into this fragment; the activity is still
     * reachable here because detaching comes after onDestroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((AccountActivity) getActivity()).removeUserInfoUpdateListener(userInfoListener);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onPageSelected(0);
    }

    /**
     * Layout holding the ids that buildContent looks up: toolbar, title bar, banner and section
     * containers, and both header variants.
     */
    @Override
    protected int getLayoutRes() {
        return R.layout.user_center_fragment;
    }

    private void loadConfig() {
        // A stored remote config overrides the built-in default. If parsing fails, the built-in
        // default is parsed instead.
        String usercentralCfg = Utils.Preference.getDyStringPref(BbsApp.getContext(), "pref_usercentral_cfg", DEFAULT_PREF_USERCENTRAL_CFG);
        try {
            JSONObject jsonObj = new JSONObject(usercentralCfg);
            entity = new UserCentralEntity(jsonObj);
        } catch (Exception e) {
            e.printStackTrace();
            // If the default also fails to parse, entity keeps its previous value, which is null
            // on the first load.
            try {
                entity = new UserCentralEntity(new JSONObject(DEFAULT_PREF_USERCENTRAL_CFG));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Both containers are cleared first, so a rebuild does not duplicate entries. Each cell gets a
     * generic listener that checks login and dispatches the cell's configured action. Cells whose
     * icon names match known substrings then have that listener replaced by a fixed handler, and
     * some are kept in fields for updateLoginStatus and the badge updates.
     */
    private void buildContent() {
        // On API 19 and up the toolbar gets top padding equal to the status bar height and grows
        // by the same amount, so its content area keeps its size. For example, a 48 px toolbar
        // with a 24 px status bar becomes 72 px with 24 px top padding.
        if (Build.VERSION.SDK_INT >= 19) {
            View statusBar = rootView.findViewById(R.id.toolbar);
            statusBar.setPadding(0, Device.STATUS_BAR_HEIGHT, 0, 0);
            statusBar.getLayoutParams().height += Device.STATUS_BAR_HEIGHT;
        }
        rootView.findViewById(R.id.title_bar_home).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.title_bar_title)).setText("我的");
        if (entity != null) {
            List<UserCentralCell> bannerList = entity.getBannerList();
            LinearLayout bannerContainer = (LinearLayout) rootView.findViewById(R.id.banner_container);
            bannerContainer.removeAllViews();
            for (final UserCentralCell bannerCell : bannerList) {

                UserCentralInfoItem item = new UserCentralInfoItem(activity, null);
                // Zero width with weight 1 splits the row evenly: three banner cells each take a
                // third of the width.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                params.weight = 1;

                // The icon is looked up as a drawable resource by the name given in the config.
                item.setIcon(Utils.Resources.getDrawableId(activity, bannerCell.getIcon()))
                        .setTitle(bannerCell.getName());
                bannerContainer.addView(item, params);

                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A missing action, or one with an empty action_type, only shows a toast
                        // instead of dispatching.
                        if (ensureLoggedIn()) {
                            DispatchActionEntity view = bannerCell.getActionEntity();
                            if (view == null || TextUtils.isEmpty(view.action_type)) {
                                ToastUtil.show("DispatchAction Null");
                            } else {
                                Utils.DispatchAction.dispatch(view, activity);
                            }
                        }
                    }
                });
                // Matching is by substring, and the first matching branch wins. The posts cell's
                // generic listener is replaced by one that tracks the click and opens the posts
                // list directly, ignoring the configured action. Gold and check_in cells keep the
                // generic listener and are only remembered. If two cells match the same name, the
                // later one ends up in the field.
                if (bannerCell.getIcon().contains("posts")) {
                    postsItem = item;
                    postsItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TrackUtil.track("3_thread", null);
                            TrackUtil.track2("i", "", "3_thread");
                            if (ensureLoggedIn()) {
                                UIHelper.showMyPostsList(getActivity(), null);
                            }
                        }
                    });
                } else if (bannerCell.getIcon().contains("gold")) {
                    goldItem = item;
                } else if (bannerCell.getIcon().contains("check_in")) {
                    checkInItem = item;
                }
            }

            LinearLayout sectionContainer = (LinearLayout) rootView.findViewById(R.id.section_container);
            sectionContainer.removeAllViews();
            for (final UserCentralEntity.UserCentralPart part : entity.getSectionList()) {
                LinearLayout sectionLayout = new LinearLayout(activity);
                sectionLayout.setOrientation(LinearLayout.VERTICAL);
                sectionLayout.setClickable(true);
                sectionLayout.setFocusable(true);
                // Dividers are drawn only between items, not above the first or below the last.
                sectionLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                sectionLayout.setDividerDrawable(activity.getResources().getDrawable(R.drawable.user_center_divider_horizontal));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Empty sections get no top margin. marginTop is divided by 3 with integer
                // division before the dp conversion, so the default 24 becomes 8 dp, and 25 also
                // gives 8 dp.
                if (part.items.size() > 0) {
                    params.setMargins(0, Coder.dip2px(part.marginTop / 3), 0, 0);
                }
                for (final UserCentralCell cell : part.items) {
                    // Inflated without a parent, so the root's own layout params are dropped and
                    // the 42 dp height set below applies.
                    LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.user_central_list_item, null);
                    LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, Coder.dip2px(42));
                    ImageView iconView = (ImageView) itemLayout.findViewById(R.id.user_central_list_item_icon);
                    TextView nameView = (TextView) itemLayout.findViewById(R.id.user_central_list_item_name);
                    iconView.setImageResource(Utils.Resources.getDrawableId(activity, cell.getIcon()));
                    nameView.setText(cell.getName());
                    sectionLayout.addView(itemLayout, itemParams);
                    itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ensureLoggedIn()) {
                                DispatchActionEntity view = cell.getActionEntity();
                                if (view == null || TextUtils.isEmpty(view.action_type)) {
                                    ToastUtil.show("DispatchAction Null");
                                } else {
                                    Utils.DispatchAction.dispatch(view, activity);
                                }
                            }
                        }
                    });
                    // The message and notification cells stretch their name text and attach a
                    // badge built on the name view. Their click handlers clear the badge count to
                    // 0 before opening the message or thread-news screen, and these handlers
                    // replace the generic dispatch.
                    if (cell.getIcon().contains("message")) {
                        styleTextView(nameView);
                        messageBadge = new BadgeView(getActivity(), nameView);
                        styleBadge(messageBadge);
                        itemLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TrackUtil.track("3_message", null);
                                TrackUtil.track2("i", "", "3_message");
                                if (ensureLoggedIn()) {
                                    messageBadge.setCount(0);
                                    if (!notificationBadge.isShown()) {
                                    }
                                    startActivity(new Intent(getActivity(), MyMessageActivity.class));
                                }
                            }
                        });
                    } else if (cell.getIcon().contains("notification")) {
                        styleTextView(nameView);
                        notificationBadge = new BadgeView(getActivity(), nameView);
                        styleBadge(notificationBadge);
                        itemLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TrackUtil.track("3_dynamic", null);
                                TrackUtil.track2("i", "", "3_dynamic");
                                if (ensureLoggedIn()) {
                                    notificationBadge.setCount(0);
                                    if (!messageBadge.isShown()) {
                                    }
                                    startActivity(new Intent(getActivity(), MyThreadNewsActivity.class));
                                }
                            }
                        });
                    } else if (cell.getIcon().contains("setting")) {
                        itemLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TrackUtil.track("3_set", null);
                                TrackUtil.track2("i", "", "3_set");
                                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                                startActivity(intent);
                            }
                        });
                    } else if (cell.getIcon().contains("gallerypage")) {
                        itemLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TrackUtil.track("3_gallerypage", null);
                                TrackUtil.track2("i", "", "3_gallerypage");
                                if (ensureLoggedIn()) {
                                    Intent intent = new Intent(getActivity(), GalleryAuthorPage.class);
                                    intent.putExtra("authorId", Long.parseLong(LoginManager.getInstance().getUserId()));
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                }
                sectionContainer.addView(sectionLayout, params);
            }
            // These header views and click targets are bound inside the entity branch, so they are
            // set only after a config has been parsed.
            rootView.findViewById(R.id.btn_login).setOnClickListener(this);
            rootView.findViewById(R.id.user_logged_header).setOnClickListener(this);
            nicknameView = (TextView) rootView.findViewById(R.id.user_nickname_and_medal);
            levelProgressText = (TextView) rootView.findViewById(R.id.user_qiandao_level_progress_text);
            levelProgress = (RoundCornerProgressBar) rootView.findViewById(R.id.user_qiandao_level_progress);
            headView = (SimpleDraweeView) rootView.findViewById(R.id.user_head);
            levelIcon = (ImageView) rootView.findViewById(R.id.user_bbs_level);

            loggedHeader = rootView.findViewById(R.id.user_logged_header);
            notLoggedHeader = rootView.findViewById(R.id.user_not_logged_header);
        }
    }

    /**
     * Used only for the two cells that carry a badge. The name fills the row with 10 dp left and
     * 20 dp right margins, and the text is left-aligned and vertically centered.
     */
    private void styleTextView(TextView view) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(Coder.dip2px(10), 0, Coder.dip2px(20), 0);
        view.setLayoutParams(params);
        view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    /**
     * Gives both badges the same look: 9 sp white text on an orange background. The height and
     * position values are passed to BadgeView unchanged.
     */
    private void styleBadge(BadgeView badgeView) {
        badgeView.setCounterHeight(15);
        badgeView.setmBadgePosition(6);
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        badgeView.setBadgeBackgroundColor(Color.parseColor("#ff6d00"));
        badgeView.setTextColor(getResources().getColor(android.R.color.white));
        badgeView.setBadgeMargin(0);
    }

    /**
     * Before the first build, rootView is null and onPageSelected does this work instead.
     * Afterwards every resume refreshes the account, the message counts and the header.
     */
    @Override
    public void onResume() {
        super.onResume();
        setCoverTitle("我的");
        if (rootView != null) {
            activity.updateAccount();
            loadMessageCount();
            updateLoginStatus();
        }
    }

    private void loadMessageCount() {
        // With no forum user info held, no count is requested, so logged-out users trigger no
        // request.
        if (LoginManager.getInstance().mBbsUserInfo == null) {
            return;
        }
        // A non-null observable means a count request is still running, so a second call returns
        // without starting another. The field is cleared in onCompleted and in onError.
        if (msgCountObservable != null) {
            return;
        }

        msgCountObservable = UserApi.getMsgCount();
        msgCountObservable
                .filter(new Func1<Integer[], Boolean>() {
                    @Override
                    public Boolean call(Integer[] integers) {
                        return integers != null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer[]>() {
                    @Override
                    public void onNext(Integer[] msgs) {
                        updateBadges(msgs);
                    }

                    @Override
                    public void onCompleted() {
                        msgCountObservable = null;
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.e(tag, e);
                        msgCountObservable = null;
                    }

                    // count[0] is the message count and count[1] the notification count, so the
                    // array needs at least two entries. Zero hides a badge; any other value shows
                    // it with that number. For example {3, 0} shows 3 on the message badge and
                    // hides the notification badge.
                    public void updateBadges(Integer[] count) {
                        int msg = count[0];
                        if (msg != 0) {
                            messageBadge.show();
                            messageBadge.setCount(msg);
                        } else {
                            messageBadge.hide();
                        }
                        int notification = count[1];
                        if (notification != 0) {
                            notificationBadge.show();
                            notificationBadge.setCount(notification);
                        } else {
                            notificationBadge.hide();
                        }

                    }
                });
    }

    /**
     * Reads the current user from LoginManager. Null switches to the logged-out header, clears the
     * banner values and hides both badges. A user with a username shows the logged-in header with
     * level, coins, progress, avatar, name and post count. A user whose username is null changes
     * nothing, so both headers keep their current visibility.
     */
    final void updateLoginStatus() {
        userInfo = LoginManager.getInstance().getBbsUserInfoDetail();
        LogUtil.d(tag, "updateLoginStatus\t" + (userInfo == null));
        if (userInfo == null) {
            notLoggedHeader.setVisibility(View.VISIBLE);
            loggedHeader.setVisibility(View.GONE);

            checkInItem.setIcon(R.drawable.user_central_check_in);
            checkInItem.setValue("");
            checkInItem.hideTips();

            goldItem.setValue("");
            checkInItem.setTitle("签到");
            postsItem.setValue(null);
            if (messageBadge != null) {
                messageBadge.hide();
            }
            if (notificationBadge != null) {
                notificationBadge.hide();
            }
        } else if (userInfo.username != null) {
            String levelIcName;
            // Non-VIP users always get the level 0 icon; a VIP with uvipLevel 3 gets the drawable
            // named user_info_level_3, looked up by name.
            if (!userInfo.isVipUser) {
                levelIcName = "user_info_level_0";
            } else {
                levelIcName = "user_info_level_" + userInfo.uvipLevel;
            }
            int drawable = Utils.Resources.getDrawableId(activity, levelIcName);
            levelIcon.setImageResource(drawable);

            notLoggedHeader.setVisibility(View.GONE);
            loggedHeader.setVisibility(View.VISIBLE);

            // Refreshes the check-in state; the return value is not needed here.
            loadSignInfo();
            if(userInfo.coins == 0){
                goldItem.setValue("0");
            } else {
                goldItem.setValue(userInfo.coins + "");
            }

            // The label appends a percent sign to the raw value, so progress 45 shows as "45%".
            levelProgress.setProgress(userInfo.progress);
            levelProgressText.setText(userInfo.progress + "%");
            if (!TextUtils.isEmpty(userInfo.avatar)) {
                headView.setImageURI(Uri.parse(userInfo.avatar));
            }
            SpannableStringBuilder userNameBuilder = RichTextUtil.getUserHeadSpan(activity, userInfo, false);
            // The posts entry shows threads and replies together, so 12 threads and 30 posts give
            // "42".
            postsItem.setValue((userInfo.threadCount + userInfo.postCount) + "");
            nicknameView.setText(userNameBuilder);
        }
    }

    // Returns false when a sign-in info request was started, true otherwise
    final boolean loadSignInfo() {
        // A request starts only for a logged-in user whose sort is 0 while none is running.
        // handleSignInResult writes the server's sort back onto the shared user object, so once a
        // non-zero sort is stored, later calls return true without a request.
        BbsUserInfoDetail userInfo = LoginManager.getInstance().getBbsUserInfoDetail();
        if (userInfo != null && userInfo.sort == 0 && signInObservable == null) {
            signInObservable = UserApi.getSignInfo().observeOn(AndroidSchedulers.mainThread());
            signInObservable.subscribe(new Subscriber() {
                @Override
                public void onNext(Object o) {
                    handleSignInResult((BaseResult) o);
                }

                @Override
                public void onCompleted() {
                    signInObservable = null;
                }

                @Override
                public void onError(Throwable e) {
                    LogUtil.e(tag, e);
                    signInObservable = null;
                }

                // Results that are null or carry no QiandaoInfo leave the check-in item unchanged.
                public void handleSignInResult(BaseResult result) {
                    if (result != null && result.data instanceof QiandaoInfo) {
                        QiandaoInfo qiandaoInfo = (QiandaoInfo) result.data;
                        LogUtil.d(tag, qiandaoInfo.toString());
                        int tdays = qiandaoInfo.getTdays();
                        // Zero consecutive days shows an empty value; 7 days shows "7".
                        checkInItem.setValue(tdays == 0 ? "" : (tdays + ""));
                        BbsUserInfoDetail userInfo = LoginManager.getInstance().getBbsUserInfoDetail();
                        if (userInfo != null) {
                            // Written onto the shared user object so that loadSignInfo and other
                            // readers of LoginManager see the new state.
                            userInfo.sort = qiandaoInfo.getSort();
                            userInfo.qiandaoInfo = qiandaoInfo;
                        }

                        // Sort 0 shows the tips marker with the first title; any other sort hides
                        // it and shows the second title.
                        if (qiandaoInfo.getSort() == 0) {
                            checkInItem.showTips();
                            checkInItem.setTitle("签到");
                        } else {
                            checkInItem.hideTips();
                            checkInItem.setTitle("已签");
                        }
                    }
                    // The field is cleared here as well as in onCompleted, so a new request can
                    // start once a result has arrived, even if the stream never completes. onError
                    // clears it too.
                    signInObservable = null;
                }
            });
            return false;
        }
        return true;
    }

    final void onUserInfoReady(){
    }

    @Override
    public void recordPageStart() {
    }

    @Override
    public void recordPageEnd() {
    }

    /**
     * The login button goes through refreshAccount. The logged-in header tracks the tap and, for a
     * logged-in user, opens a plugin page through UIHelper.PluginBuilder.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                refreshAccount();
                break;
            case R.id.user_logged_header:
                TrackUtil.track("3_data", null);
                TrackUtil.track2("i", "", "dt");
                if (ensureLoggedIn()) {
                    new UIHelper.PluginBuilder("600001", 6)
                            .withProcess().startActivity(v.getContext());
                }
                break;
        }
    }

    /**
     * Asks the host whether a user is logged in and shows a toast when not. Most entry clicks pass
     * through it, and all of them stop when it returns false.
     */
    final boolean ensureLoggedIn() {
        boolean isLogin = ((AccountActivity) getActivity()).checkLogin();
        if (!isLogin) {
            ToastUtil.show("请先登录");
        }
        return isLogin;
    }

    /**
     * Updates the account only when the host reports a login; otherwise this method does nothing
     * further.
     */
    private void refreshAccount() {
        AccountActivity activity = (AccountActivity) getActivity();
        if (activity.checkLogin()) {
            activity.updateAccount();
        }
    }
}
