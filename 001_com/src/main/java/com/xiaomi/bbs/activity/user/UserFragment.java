/*
 * Shows a user's profile as one vlayout list: a header adapter, a tab strip, and one content
 * adapter for the selected tab, always added last to the DelegateAdapter. The author id comes from
 * the arguments, or else from the logged-in user. loadUserInfo fetches the profile off the main
 * thread, and bindUserInfo builds the views once and rebuilds the adapters on every load. The
 * account listener, registered in onCreate and removed in onDestroy, re-runs that load on login
 * and logout. Scrolling drives the nav bar alpha, the tab top line and paging of the last adapter,
 * and tab clicks swap that last adapter.
 */
package com.xiaomi.bbs.activity.user;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.MiThemeActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.activity.user.adapter.UserEssayAdapter;
import com.xiaomi.bbs.activity.user.adapter.UserHeaderAdapter;
import com.xiaomi.bbs.activity.user.adapter.UserHomeAdapter;
import com.xiaomi.bbs.activity.user.adapter.UserPhotoAdapter;
import com.xiaomi.bbs.activity.user.adapter.UserQandAAdapter;
import com.xiaomi.bbs.activity.user.adapter.UserThreadAdapter;
import com.xiaomi.bbs.activity.user.adapter.UserViewHolder;
import com.xiaomi.bbs.adapter.TabsAdapter;
import com.xiaomi.bbs.base.dialog.BaseCustomDialog;
import com.xiaomi.bbs.base.dialog.DialogInfo;
import com.xiaomi.bbs.fragment.SimpleFragment;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.model.api.UserApi;
import com.xiaomi.bbs.util.StringUtils;
import com.xiaomi.bbs.ui.zoom.CustomRecyclerView;
import com.xiaomi.bbs.ui.zoom.IRefreshListener;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.widget.CenteredImageSpan;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 用户详情界面
 */
public class UserFragment extends SimpleFragment implements TabsAdapter.OnTabClickListener,
        BaseCustomDialog.OnItemSelectedListener {
    /**
     * Argument key for the tab to open first; values 0 to 3 pick a content adapter, and anything
     * else falls back to the thread adapter.
     */
    public static final String TAB_INDEX = "index";
    /**
     * Argument key for the profile owner; a missing or empty value means the logged-in user.
     */
    public static final String AUTHORID_KEY = "AuthorId";
    /**
     * Scroll offset in pixels below which the nav bar title and follow button are fully
     * transparent.
     */
    private static final int SCROLL_THRESHOLD = 5;
    /**
     * Set in onViewCreated and read by UserInfoCallback to load area data, so it is null until the
     * view exists.
     */
    MiThemeActivity activity;
    private CustomRecyclerView recyclerView;
    private VirtualLayoutManager layoutManager;
    private DelegateAdapter delegateAdapter;
    private UserHeaderAdapter headerAdapter;
    private UserHomeAdapter homeAdapter;

    private TabsAdapter tabsAdapter;

    private BaseCustomDialog moreDialog;

    private boolean medalShown;

    private View navBar;
    private ImageView backButton;
    private TextView userNameView;
    private TextView followButton;
    private View moreContainer;

    /**
     * Null until readArguments runs; if it is still empty afterwards, onViewCreated finishes the
     * activity.
     */
    private String authorId;

    private int lastTabIndex = -1;    //当前选中的tab index
    private int tabIndex = -1;      //参数传入的tab index

    /**
     * The latest profile from loadUserInfo; initViews, the scroll listener, the follow button and
     * the photo tab read it, so they assume a load has succeeded.
     */
    private BbsUserInfoDetail userInfo;
    /**
     * Also acts as the flag that views and listeners exist: bindUserInfo sets them up only while
     * this is null.
     */
    private ViewGroup rootView;

    /**
     * Re-reads the arguments and reloads on login and logout, so a profile opened without an
     * AuthorId follows the current account.
     */
    private LoginManager.AccountListener accountListener = new LoginManager.AccountListener() {
        @Override
        public void onLogin(String userId, String serviceToken, String security) {
            readArguments();
            loadUserInfo();
        }

        @Override
        public void onInvalidAuthonToken() {
        }

        @Override
        public void onLogout() {
            readArguments();
            loadUserInfo();
        }
    };

    @Override
    protected int getLayoutRes() {
        return R.layout.user_fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeLoginListener in onDestroy so the listener does not outlive the
        // fragment.
        LoginManager.getInstance().addLoginListener(accountListener);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        activity = (MiThemeActivity) getActivity();
        // The arguments must be read before the empty check, because authorId starts null.
        readArguments();

        if (TextUtils.isEmpty(authorId)) {
            getActivity().finish();
        } else {
            loadUserInfo();
        }

        setupMoreDialog();
    }



    //设置更多的选项
    private void setupMoreDialog() {
        // The list holds one entry; onItemSelected matches it by its text, not by its position.
        List<DialogInfo> dataList = new ArrayList<DialogInfo>();
        dataList.add(new DialogInfo(getContext().getResources().getString(R.string.edit_profile)));
        moreDialog = new BaseCustomDialog.Builder(getContext()).setDataList(dataList)
                .setCanceledOnTouchOutside(true)
                .createMiddleDialog();
        moreDialog.setOnItemClickListener(new BaseCustomDialog.MenuOnItemClickCallBack(dataList, this, moreDialog));

    }

    @Override
    public void onItemSelected(List<DialogInfo> dataList, int position) {
        DialogInfo item = dataList.get(position);
        // The position is used only to fetch the item; the choice is made by comparing the entry
        // text with the edit_profile string.
        if (item != null
                && StringUtils.notEmpty(item.getInfo())      //当字段被点击
                && item.getInfo().equals(getContext().getResources().getString(R.string.edit_profile))) {
            onEditProfileClick();
        }
    }

    //从bundle中获取参数
    private void readArguments() {
        Bundle bundle = getArguments();
        // Defaults to the logged-in user; only a non-empty AuthorId argument overrides it, so a
        // null or empty argument keeps the default.
        authorId = LoginManager.getInstance().getUserId();
        if (bundle != null) {
            // The previous tabIndex moves to lastTabIndex before the new one is read, so on the
            // first call lastTabIndex stays -1.
            lastTabIndex = tabIndex;
            tabIndex = bundle.getInt(TAB_INDEX, -1);

            final String authorId = bundle.getString(AUTHORID_KEY, null);
            if (!TextUtils.isEmpty(authorId)) {
                this.authorId = authorId;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LoginManager.getInstance().removeLoginListener(accountListener);
    }

    private int firstVisiblePosition;   //第一个可见item的position
    /**
     * Keyed by adapter position, it holds the last seen height and top of whichever item was first
     * visible; items that were never first visible have no entry.
     */
    private SparseArray itemOffsets = new SparseArray(0);   //以position为key，存储对应的item的高度、顶部top值
    /**
     * A mutable pair stored per position in itemOffsets; both values are pixels taken from the
     * child view.
     */
    class ChildOffsetInfo {
        int height = 0;
        int top = 0;
    }

    //计算滚动距离
    private int computeScrollOffset(CustomRecyclerView recyclerView, int firstVisibleItemPosition) {
        firstVisiblePosition = firstVisibleItemPosition;
        ChildOffsetInfo offsetInfo;
        View firstVisibleChildView = recyclerView.getChildAt(0);

        if(firstVisibleChildView != null){
            offsetInfo = (ChildOffsetInfo) itemOffsets.get(firstVisibleItemPosition);
            if(offsetInfo == null){
                offsetInfo = new ChildOffsetInfo();
            }
            offsetInfo.height = firstVisibleChildView.getHeight();
            offsetInfo.top = firstVisibleChildView.getTop();
            // append replaces any entry already stored for the same key, so cached heights are
            // refreshed when items become first visible again.
            itemOffsets.append(firstVisibleItemPosition,offsetInfo);
            return computeTotalOffset();
        }else {
            return 0;
        }
    }

    /**
     * Adds the cached heights of every position before the first visible one, then subtracts that
     * item's top, which is zero or negative once it scrolls up. With heights 300 and 100 at
     * positions 0 and 1 and a top of -40 at position 2, the result is 300 + 100 + 40 = 440.
     * Positions never cached count as 0, so the estimate can come out short.
     */
    private int computeTotalOffset() {
        int totalOffset = 0;
        for(int i = 0; i < firstVisiblePosition; i ++){
            ChildOffsetInfo offsetInfo = (ChildOffsetInfo) itemOffsets.get(i);
            if(offsetInfo != null){
                totalOffset += offsetInfo.height;
            }
        }

        ChildOffsetInfo top = (ChildOffsetInfo) itemOffsets.get(firstVisiblePosition);
        if (top == null) {
            top = new ChildOffsetInfo();
        }
        totalOffset = totalOffset - top.top;
        return totalOffset;
    }

    //加载信息
    private void loadUserInfo() {
        // UserInfoCallback runs in doOnNext, upstream of observeOn, so the city lookup is done
        // before the result reaches the main thread, where onNext stores and binds it.
        UserApi.getUserInfo(authorId)
                .doOnNext(UserInfoCallback.create(this))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BbsUserInfoDetail>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Shows a toast and finishes only while the fragment is attached;
                        // otherwise the error is only logged.
                        if (getActivity() != null) {
                            ToastUtil.show("个人资料加载失败");
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onNext(BbsUserInfoDetail userInfoDetail) {
                        setUserInfo(userInfoDetail);
                    }
                    private void setUserInfo(BbsUserInfoDetail userInfoDetail) {
                        userInfo = userInfoDetail;
                        bindUserInfo();
                    }
                });
    }

    //设置信息
    private void bindUserInfo() {
        // The first successful load builds views and listeners; later loads, such as after a
        // login, reuse them and only rebuild the adapters.
        if (rootView == null) {
            initViews();
            // initViews returns early when the activity is gone or finishing, which leaves
            // rootView null, so nothing is bound.
            if (rootView == null) {
                return;
            }
            initListeners();
            hideCover();
        }

        setupAdapters();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(userInfo.username).append(" ");

        // A gender of 1 picks the male icon, 2 picks the female icon, and any other value gives
        // -1, meaning no icon.
        int icon = R.drawable.user_male_icon;
        if (userInfo.gender == 1) {
            icon = R.drawable.user_male_icon;
        } else if (userInfo.gender == 2) {
            icon = R.drawable.user_female_icon;
        } else {
            icon = -1;
        }

        if (icon != -1) {
            // The image span covers the whole placeholder word, so the icon is drawn in place of
            // that text.
            SpannableString spannableString = new SpannableString("gender");
            spannableString.setSpan(new CenteredImageSpan(getContext(), icon), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(spannableString);
        }


    }

    private void initViews() {
        // Guards against a load that finishes after the activity has started closing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // Hides the activity's own title bar and makes its tint transparent, because this fragment
        // has its own nav bar.
        View titleBar = activity.findViewById(R.id.title_bar_container);
        if(titleBar != null){
            titleBar.setVisibility(View.GONE);
        }
        activity.setTintColor(Color.TRANSPARENT);
        rootView = (ViewGroup) getRootView();
        recyclerView = (CustomRecyclerView) rootView.findViewById(R.id.mRecycleView);
        navBar = rootView.findViewById(R.id.navBar);
        // Returning true consumes every touch on the nav bar, so none reach the views behind it.
        navBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        backButton = (ImageView) rootView.findViewById(R.id.ivBackBtn);

        userNameView = (TextView) rootView.findViewById(R.id.tvUserName);

        followButton = (TextView) rootView.findViewById(R.id.tvFollowBtn);

        moreContainer = rootView.findViewById(R.id.llMoreContainer);

        layoutManager = new LinearLayoutManagerWithSmoothScroller(getContext());
        recyclerView.setLayoutManager(layoutManager);

        delegateAdapter = new DelegateAdapter(layoutManager, true);
        recyclerView.setAdapter(delegateAdapter);
        recyclerView.setDownable(false);

        // The more menu, whose only entry edits the profile, is shown only when isMaster is 1.
        if (userInfo.isMaster == 1) {
            moreContainer.setVisibility(View.VISIBLE);
        } else {
            moreContainer.setVisibility(View.GONE);
        }
    }

    private void initListeners() {
        recyclerView.setRefreshListener(new IRefreshListener() {
            @Override
            public void refresh() {
                // Pull-to-refresh reloads only the last adapter, which setupAdapters and
                // onTabClick keep as the current tab's content; the header and tabs are left
                // alone.
                if (Utils.Network.isNetWorkConnected(getContext())) {
                    int count = delegateAdapter.getAdaptersCount();
                    if (count > 0) {
                        DelegateAdapter.Adapter adapter = delegateAdapter.findAdapterByIndex(count - 1);
                        if (adapter instanceof UserThreadAdapter) {
                            ((UserThreadAdapter) adapter).loadData();
                        } else if (adapter instanceof UserPhotoAdapter) {
                            ((UserPhotoAdapter) adapter).loadData();
                        } else if (adapter instanceof UserEssayAdapter) {
                            ((UserEssayAdapter) adapter).loadData();
                        } else if (adapter instanceof UserQandAAdapter) {
                            ((UserQandAAdapter) adapter).loadData();
                        }
                    }
                } else {
                    ToastUtil.show(R.string.network_error);
                }
            }

            @Override
            public void loadMore() {

            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Both fields are filled in by onScrolled, so onScrollStateChanged uses the positions
            // from the latest scroll; both start at 0.
            private int lastVisiblePosition;   //获取滚动到第几个view
            private int itemCount;    //获取视图总数
            // Tracks whether the tabs' top line is on, so notifyDataSetChanged runs only when the
            // line changes.
            private boolean topLineShown;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Pages the content adapter only when the last item is visible and scrolling has
                // come to rest.
                if (lastVisiblePosition + 1 == itemCount) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {     //滚动停止
                        int count = delegateAdapter.getAdaptersCount();
                        if (count > 0) {
                            DelegateAdapter.Adapter adapter = delegateAdapter.findAdapterByIndex(count - 1);
                            if (adapter instanceof UserThreadAdapter) {
                                ((UserThreadAdapter) adapter).loadMore();
                            } else if (adapter instanceof UserPhotoAdapter) {
                                ((UserPhotoAdapter) adapter).loadMore();
                            } else if (adapter instanceof UserEssayAdapter) {
                                ((UserEssayAdapter) adapter).loadMore();
                            } else if (adapter instanceof UserQandAAdapter) {
                                ((UserQandAAdapter) adapter).loadMore();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                final int titleHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                itemCount = layoutManager.getItemCount();
                final int scrollOffset = computeScrollOffset(UserFragment.this.recyclerView, layoutManager.findFirstVisibleItemPosition());
                View topChildView = recyclerView.getChildAt(1);

                int position = topChildView != null ? layoutManager.getPosition(topChildView) : RecyclerView.NO_POSITION;

                // Close to the top the title and follow button are transparent; past
                // SCROLL_THRESHOLD they become fully opaque, and the follow button is made visible
                // for non-owners, which this listener never hides again.
                if (scrollOffset < SCROLL_THRESHOLD) {
                    if (titleHeight > 0) {
                        updateTitleAlpha(0);
                    } else {
                        updateTitleAlpha((float) -titleHeight / (float) titleHeight);
                    }
                } else {
                    updateTitleAlpha(1);
                    if (userInfo.isMaster == 0) {
                        followButton.setVisibility(View.VISIBLE);
                    }
                }


                // While the tabs are stuck to the top their top line is removed, and it comes back
                // once they scroll free.
                if (tabsAdapter != null && tabsAdapter.isStickNow()) {
                    if (topLineShown) {
                        tabsAdapter.hasTopLine(false);
                        tabsAdapter.notifyDataSetChanged();
                        topLineShown = false;
                    }
                } else if (!topLineShown) {
                    tabsAdapter.hasTopLine(true);
                    tabsAdapter.notifyDataSetChanged();
                    topLineShown = true;
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If not yet following, the header adapter performs the follow; if already
                // following, a chat opens with this user's miId.
                if (!headerAdapter.isFollow()) {
                    headerAdapter.onFollowClicked();
                } else {
                    UIHelper.openChatDetail(getActivity(), userInfo.username, 0, userInfo.miId);
                }
            }
        });

        moreContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moreDialog.show();
            }
        });
    }

    private void setupAdapters() {
        // Clearing first stops repeated loads from stacking adapters; the order header, tabs,
        // content keeps the content adapter last for refresh, paging and tab switches.
        delegateAdapter.clear();

        headerAdapter = new UserHeaderAdapter(getContext(), this, userInfo, recyclerView);
        delegateAdapter.addAdapter(headerAdapter);

        // Created but not added here; onShowMedalClick inserts it at index 1, between the header
        // and the tabs.
        homeAdapter = new UserHomeAdapter(getContext(), userInfo);
        // Titles 0 to 3 line up with the adapters chosen below and in onTabClick: thread, essay, Q
        // and A, photo.
        tabsAdapter = new TabsAdapter(getContext(), Arrays.asList("主题", "微帖", "问答", "相册")) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LayoutInflater factory = LayoutInflater.from(parent.getContext());
                return new UserViewHolder(factory.inflate(R.layout.product_tabs_layout, parent, false));
            }
        };
        tabsAdapter.hasUnderline(true);
        tabsAdapter.hasTopLine(true);
        delegateAdapter.addAdapter(tabsAdapter);

        // A missing tab argument (-1) falls back to 0 and is written back, so tabIndex is not
        // negative after this point.
        if (tabIndex >= 0) {
            tabsAdapter.setCurrentIndex(tabIndex);
        } else {
            tabIndex = 0;
            tabsAdapter.setCurrentIndex(tabIndex);
        }
        tabsAdapter.setOnTabClickListener(this);

        if (tabIndex == 0) {
            UserThreadAdapter adapter = new UserThreadAdapter(this, getContext(), authorId);
            delegateAdapter.addAdapter(adapter);
            adapter.loadData();
        } else if (tabIndex == 1) {
            UserEssayAdapter adapter = new UserEssayAdapter(this, getContext(), authorId);
            delegateAdapter.addAdapter(adapter);
            adapter.loadData();
        } else if (tabIndex == 2) {
            UserQandAAdapter adapter = new UserQandAAdapter(this, getContext(), authorId);
            delegateAdapter.addAdapter(adapter);
            adapter.loadData();
        } else if (tabIndex == 3) {
            // The photo tab takes the miId here, as it does in onTabClick.
            UserPhotoAdapter adapter = new UserPhotoAdapter(this, getContext(), userInfo.miId);
            delegateAdapter.addAdapter(adapter);
            adapter.loadData();
        } else {
            UserThreadAdapter adapter = new UserThreadAdapter(this, getContext(), authorId);
            delegateAdapter.addAdapter(adapter);
            adapter.loadData();
        }
        delegateAdapter.notifyDataSetChanged();
    }

    public void onShowMedalClick(boolean shown) {
        // Does nothing before the first bind, while delegateAdapter is still null; showing inserts
        // homeAdapter at index 1, and hiding removes it.
        if (delegateAdapter != null) {
            medalShown = shown;
            if (shown) {
                delegateAdapter.addAdapter(1, homeAdapter);
            } else {
                delegateAdapter.removeAdapter(homeAdapter);
            }
            delegateAdapter.notifyDataSetChanged();
        }
    }

    public void onFollowButtonClick(boolean isFollow, String username) {
        userNameView.setText(username);
        // The selected flag follows the follow state, so the button's state-based drawables can
        // tell following apart from not following.
        if (isFollow) {
            followButton.setText(getString(R.string.my_follow_hint));
            followButton.setSelected(true);
        } else {
            followButton.setText(getString(R.string.private_message_hint));
            followButton.setSelected(false);
        }
    }

    //编辑个人资料按钮被点击
    public void onEditProfileClick() {
        // Opens the editor only on one's own profile, that is, when the logged-in id equals
        // authorId.
        if (TextUtils.equals(LoginManager.getInstance().getUserId(), authorId)) {
            new UIHelper.PluginBuilder("600001", 6).startActivity(rootView.getContext());
        }
    }

    @Override
    public void onTabClick(int index) {
        // Clicking the current tab again does nothing; a different tab replaces the last adapter,
        // which holds the current content, with a new one and loads it; an index outside 0 to 3
        // removes the content and adds nothing.
        if (lastTabIndex != index) {    //点击的不是当前选中的
            lastTabIndex = index;
            delegateAdapter.removeLastAdapter();
            if (index == 0) {   //主题
                UserThreadAdapter adapter = new UserThreadAdapter(this, getContext(), authorId);
                delegateAdapter.addAdapter(adapter);
                adapter.loadData();
            } else if (index == 1) {    //微帖
                UserEssayAdapter adapter = new UserEssayAdapter(this, getContext(), authorId);
                delegateAdapter.addAdapter(adapter);
                adapter.loadData();
            } else if (index == 2) { //问答
                UserQandAAdapter adapter = new UserQandAAdapter(this, getContext(), authorId);
                delegateAdapter.addAdapter(adapter);
                adapter.loadData();
            } else if(index == 3){ //相册
                UserPhotoAdapter adapter = new UserPhotoAdapter(this, getContext(), userInfo.miId);
                delegateAdapter.addAdapter(adapter);
                adapter.loadData();
            }
        }
    }

    //根据滚动距离更新titleBar透明效果
    private void updateTitleAlpha(float alpha) {
        // Only the upper bound is clamped; negative values pass through unchanged.
        alpha = alpha > 1.0f ? 1.0f : alpha;

        if (navBar == null || navBar.getBackground() == null) {
            return;
        }
        // With a tint manager, the status tint is opaque white only at full alpha, and alpha is
        // snapped to 0 or 1, so 0.6 becomes 0 and the name and button appear or vanish all at
        // once.
        if(activity.tintManager != null){
            activity.tintManager.setTintColor(Color.argb(255 * (alpha == 1.0f ? 1 : 0),255,255,255));
            alpha = alpha == 1.0f ? 1 : 0;
        }
        userNameView.setAlpha(alpha);
        followButton.setAlpha(alpha);
    }
}
