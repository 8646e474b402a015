/*
 * Runs the home tab: a pull-to-refresh list of feed items, a title bar that fades in as the list
 * scrolls, and sign, search, scan and message shortcuts. On creation it shows cached home data
 * read on an IO thread, then usually refreshes from the network through loadCmsFromNetTaskNew. The
 * fields page, offset and loadingInProgress carry the paging state between the cache load,
 * pull-down refresh, scroll-to-end loading and the network callbacks. The scroll listener records
 * each row's height so it can work out the scroll distance that drives applyTitleAlpha. A login
 * listener registered in onAttach re-checks sign-in status and hides the message tip on logout.
 */
package com.xiaomi.bbs.activity.main.tabfragment.home;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.MiThemeActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.activity.search.SearchFragment;
import com.xiaomi.bbs.activity.sign.NewSignHomeFragment;
import com.xiaomi.bbs.activity.usercenter.MessageHomeFragment;
import com.xiaomi.bbs.dao.CmsHomeDao;
import com.xiaomi.bbs.fragment.BaseFragment;
import com.xiaomi.bbs.model.ArtemisController;
import com.xiaomi.bbs.model.ArtemisMode;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.model.QiandaoInfo;
import com.xiaomi.bbs.model.SearchBarEntity;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.ForumApi;
import com.xiaomi.bbs.model.api.UserApi;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.StringUtils;
import com.xiaomi.bbs.util.TrackUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.util.mistat.BBSMiStatInterface;
import com.xiaomi.bbs.widget.EmptyLoadingViewPlus;
import com.xiaomi.bbs.widget.MarqueeView;
import com.xiaomi.bbs.widget.tablayout.TabIconView;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.util.ArrayList;

import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HomeFragment extends BaseFragment {

    /**
     * Default search bar config as JSON, used by loadSearchBarConfig when the "pref_home_cfg"
     * preference holds no value.
     */
    public static final String DEFAULT_PREF_SEARCHBAR_CFG = "{\"sign\":{\"action\":{\"action_type\":\"sign_exe\",\"log_code\":\"1_head_sign\"}},\"editor\":{\"action\":{\"action_type\":\"plugin\",\"id\":\"100001\",\"uri\":\"https://api.forum.example/bbsapp/forum/submodule/v/4/plugin/1\",\"header\":true,\"log_code\":\"1_head_post\"}},\"search\":{\"name\":\"搜索帖子\"}}";
    static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * Scroll distance in pixels over which the title fades in. It is negative so that offset +
     * FADE_DISTANCE is below zero until the list has scrolled 400 px.
     */
    private static final int FADE_DISTANCE = -400;
    private static final String INITIAL_OFFSET = "0";
    EmptyLoadingViewPlus loadingView;
    Observable<BaseResult> signInfoObservable;
    /**
     * Next page to request. It starts at 1 and goes up only after a network page comes back
     * non-empty; page 1 replaces the list and later pages are merged into it.
     */
    private int page = 1;
    private String offset;
    private int lastVisiblePosition;
    private int totalItemCount;
    private View rootView;
    private PullToRefreshListView refreshLayout;
    private ListView listView;
    private MiThemeActivity activity;
    private HomeListAdapter listAdapter;
    private View titleView;
    private View searchView;
    private View signView;
    private TabIconView signIcon;
    private TabIconView searchIcon;
    private TabIconView messageIcon;
    private MarqueeView marqueeView;
    private View messageTipView;
    private SearchBarEntity searchBarEntity;
    private TextView appNameView;
    /**
     * On login this may start a sign-info fetch; on logout passing null makes updateMessageTip
     * hide the unread marker.
     */
    private LoginManager.AccountListener accountListener = new LoginManager.AccountListener() {
        @Override
        public void onLogin(String userId, String serviceToken, String security) {
            checkSignInfo();
        }

        @Override
        public void onLogout() {
            updateMessageTip(null);
        }

        @Override
        public void onInvalidAuthonToken() {

        }
    };

    public HomeFragment() {
        // Required empty public constructor
    }

    public ListView getListView() {
        return listView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LoginManager.getInstance().addLoginListener(accountListener);
        // Throws ClassCastException if the host activity is not a MiThemeActivity; later code
        // reads its statusBar and tintManager.
        this.activity = (MiThemeActivity) activity;
    }

    @Override
    public void onPageSelected(int position) {
        LoginManager.getInstance().getBbsUserInfoDetail();
        if (activity != null && activity.statusBar != null) {
            activity.statusBar.setStatusBarDarkMode(true);
        }
        BBSMiStatInterface.recordCountEvent("home_selected", "click");
    }

    @Override
    public void onTabClicked() {
        if (listView != null) {
            // Jumps to the top only when more than one row is laid out, then starts a refresh
            // whether or not it jumped.
            if (listView.getChildCount() > 1) {
                listView.setSelection(0);
            }
            refreshLayout.autoRefresh();
        }
        BBSMiStatInterface.recordCountEvent("home_refresh", "click");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onAttach, so it does not keep calling this fragment after
        // it is destroyed.
        LoginManager.getInstance().removeLoginListener(accountListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        page = 1;
        loadSearchBarConfig();
        initViews(rootView);
        loadHomeData();
        // loadHomeData delivers its result later on the main thread, so this runs first; a cached
        // body then replaces the offset with its own.
        offset = "0";
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void loadHomeData() {
        // Reads the cached home list on an IO thread and delivers it on the main thread. The
        // filter drops the result when the activity is no longer visible.
        Observable.<HomeBean.DataBody>create(subscriber -> {
                    subscriber.onNext(CmsHomeDao.getInstance().getHomeList());
                    subscriber.onCompleted();
                })
                .filter(body -> activityVisible())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> loadingView.startLoading(true))
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object o) {
                        onBodyLoaded((HomeBean.DataBody) o);
                    }

                    public void onBodyLoaded(HomeBean.DataBody body) {
                        // With no cache the network load is the only source. With a cache it is
                        // shown first and refetched unless the controller's mode reports inside()
                        // with auto refresh off and the cached list is non-empty.
                        if (body == null || body.list == null) {
                            loadCmsFromNetTaskNew();
                        } else {
                            loadingView.stopLoading(true);
                            loadingView.onFinish();
                            offset = body.offset;
                            updateBaseListViewNew(body.list);
                            final ArtemisMode am = ArtemisController.getInstance().getAm();
                            if (am == null || !am.inside() || am.isAuto_refresh() || body.list.isEmpty()) {
                                loadCmsFromNetTaskNew();
                            }
                        }
                    }
                });
    }

    private void loadSearchBarConfig() {
        // If the JSON fails to parse, the exception is printed and searchBarEntity keeps its
        // previous value, which may be null.
        String sbc = Utils.Preference.getDyStringPref(BbsApp.getContext(), "pref_home_cfg", DEFAULT_PREF_SEARCHBAR_CFG);
        try {
            JSONObject object = new JSONObject(sbc);
            searchBarEntity = new SearchBarEntity(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews(View rootView) {

        initListView(rootView);

        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
               @Override
               public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
                   // The reload starts 1000 ms after the pull. Resetting page and offset makes the
                   // next result replace the list rather than append to it.
                   new Handler().postDelayed(new Runnable() {
                       public void run() {
                           page = 1;
                           offset = INITIAL_OFFSET;
                           // A page still loading is dropped when it comes, so the refresh
                           // does not wait for it.
                           loadingInProgress = false;
                           loadCmsFromNetTaskNew();
                       }
                   }, 1000);

               }

               @Override
               public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
               }
           }
        );

        loadingView = (EmptyLoadingViewPlus) rootView.findViewById(R.id.loading); // loading item
        loadingView.setPullToRefreshLayout(refreshLayout);

        titleView = rootView.findViewById(R.id.home_common_title);
        // mutate() gives this view its own drawable state, so setting alpha 0 does not change
        // other users of the same background. The title starts fully transparent.
        titleView.getBackground().mutate().setAlpha(0);
        // From KitKat on, the title is padded and made taller by the status bar height so its
        // content sits below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            titleView.setPadding(0, Device.STATUS_BAR_HEIGHT, 0, 0);
            titleView.getLayoutParams().height += Device.STATUS_BAR_HEIGHT;
        }
        if (activity.statusBar != null) {
            activity.statusBar.setStatusBarDarkMode(true);
        }
        searchView = titleView.findViewById(R.id.home_title_search);
        signView = titleView.findViewById(R.id.search_bar_sign);
        titleView.findViewById(R.id.search_bar_scan).setOnClickListener(actionClickListener);
        searchView.setOnClickListener(actionClickListener);

        signIcon = (TabIconView) rootView.findViewById(R.id.search_bar_sign_img);
        searchIcon = (TabIconView) rootView.findViewById(R.id.search_bar_search_img);
        messageIcon = (TabIconView) rootView.findViewById(R.id.search_bar_message_img);
        messageTipView = rootView.findViewById(R.id.search_bar_message_tip);
        appNameView = (TextView) rootView.findViewById(R.id.app_name);

        signIcon.init(
                BitmapFactory.decodeResource(getResources(), R.drawable.main_icon_sign_normal),
                BitmapFactory.decodeResource(getResources(), R.drawable.main_icon_sign_black)
        );
        searchIcon.init(
                BitmapFactory.decodeResource(getResources(), R.drawable.main_icon_search_normal),
                BitmapFactory.decodeResource(getResources(), R.drawable.main_icon_search_black)
        );
        messageIcon.init(
                BitmapFactory.decodeResource(getResources(), R.drawable.main_icon_message_normal),
                BitmapFactory.decodeResource(getResources(), R.drawable.main_icon_message_black)
        );

        messageIcon.setOnClickListener(view -> {
            // The cast assumes the context is an AccountActivity; the message screen opens only if
            // checkLogin returns true.
            if (((AccountActivity) getContext()).checkLogin()) {
                Utils.DispatchAction.toFragment(view, MessageHomeFragment.class.getName(), null);
            }
        });

        signView.setOnClickListener(signClickListener);

        checkSignInfo();

        marqueeView = new MarqueeView((RelativeLayout) rootView);

        // set marginTop dynamically for MarqueeView
        titleView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                ViewTreeObserver obs = titleView.getViewTreeObserver();

                if (obs.isAlive()) {
                    obs.removeOnPreDrawListener(this);
                }
                marqueeView.setMarginTop(titleView.getHeight());
                // Continue with the drawing pass
                return true;
            }
        });

        final Bundle args = getArguments();
        if (args != null) {
            // getBoolean returns false when "show_title" is absent.
            showTitle = args.getBoolean("show_title");
        }

    }

    private View.OnClickListener signClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A logged-out user is tracked and sent through checkLogin. A logged-in user opens the
            // sign page only if checkLogin also returns true.
            if (!LoginManager.getInstance().hasLogin()) {
                TrackUtil.track("1_head_sign", null);
                activity.checkLogin();
            } else if (activity.checkLogin()) {
                Utils.DispatchAction.toFragment(rootView, NewSignHomeFragment.class.getName(), null);
            }
        }
    };

    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.home_title_search:
                    BBSMiStatInterface.recordCountEvent("search_index", "click");
                    Utils.DispatchAction.toFragment(view, SearchFragment.class.getName(), null);
                    break;
                case R.id.search_bar_scan:
                    TrackUtil.track("1_head_scan", null);
                    final Bundle args = new Bundle();
                    // FLAG_FULLSCREEN is passed both as the window flags and as the mask, so only
                    // that flag is set on the plugin activity's window.
                    args.putInt("extra_window_flags", WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    args.putInt("extra_window_mask", WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    new UIHelper.PluginBuilder("800001", 8)
                            .noHeader()
                            .withExtBundle(args)
                            .startActivity(view.getContext());
                    break;
            }
        }
    };

    private void updateMessageTip(Integer[] counts) {
        // Expects exactly six counts. A null array or any other length hides the tip, and one
        // positive count is enough to show it.
        if (counts == null || counts.length != 6) {
            this.messageTipView.setVisibility(View.GONE);
            return;
        }
        boolean zeroValue = true;
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] > 0) {
                zeroValue = false;
                break;
            }
        }
        if (zeroValue) {
            this.messageTipView.setVisibility(View.GONE);
        } else {
            this.messageTipView.setVisibility(View.VISIBLE);
        }
    }

    private void initListView(View rootView) {
        refreshLayout = (PullToRefreshListView) rootView.findViewById(R.id.rabbit_listview);
        listView = refreshLayout.getRefreshableView();
        listAdapter = new HomeListAdapter(activity, this, getString(R.string.shequ_bbs_home));
        listView.setOnScrollListener(scrollListener);
        listView.setAdapter(listAdapter);
        // Movement must be over three times the touch slop before the direction changes.
        int minDistance = ViewConfiguration.get(rootView.getContext()).getScaledTouchSlop() * 3;
        listView.setOnTouchListener(new View.OnTouchListener() {
            float startY;
            float currentY;
            int direction;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // A startY of 0 means no move has been seen since the last ACTION_UP, so
                        // the first move sets the start point.
                        if (startY == 0) {
                            startY = motionEvent.getY();
                        }
                        currentY = motionEvent.getY();
                        if (currentY - startY > minDistance) {
                            direction = 0;
                            startY = currentY;
                        } else if (startY - currentY > minDistance) {
                            direction = 1;
                            startY = currentY;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        startY = currentY = 0;
                        break;
                }
                // Returns false so the list still handles the touch and scrolls as usual.
                return false;
            }
        });

    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        // Maps an adapter position to the last height and top recorded for that row while it was
        // the first visible one.
        private SparseArray itemInfos = new SparseArray(0);
        private int firstVisibleItem = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // State 0 is SCROLL_STATE_IDLE. The next page loads when the list stops on its last
            // item and page >= 2, that is, after at least one network page has arrived.
            if (lastVisiblePosition + 1 == totalItemCount && scrollState == 0 && page >= 2) {
                loadCmsFromNetTaskNew();
            }

            // State 2 is SCROLL_STATE_FLING. Fresco pauses image loading during a fling and
            // resumes in other states.
            if (scrollState == 2) {
                Fresco.getImagePipeline().pause();
            } else {
                Fresco.getImagePipeline().resume();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            lastVisiblePosition = listView.getLastVisiblePosition();
            HomeFragment.this.totalItemCount = totalItemCount;

            // work with HeaderView
            float translate = 1.0f;
            this.firstVisibleItem = firstVisibleItem;
            View view1 = view.getChildAt(0);
            if (view1 != null) {
                ItemInfo info = (ItemInfo) itemInfos.get(firstVisibleItem);
                if (info == null) {
                    info = new ItemInfo();
                }
                info.height = view1.getHeight();
                info.top = view1.getTop();
                itemInfos.append(firstVisibleItem, info);

                // Worked example: offset 100 gives scrollDistance -300 and translate 1 - (-300 /
                // -400) = 0.25. At 400 px or more translate stays 1, so the title is opaque.
                int offset = computeScrollOffset();
                int scrollDistance = offset + FADE_DISTANCE;
                if (scrollDistance < 0) {
                    translate = 1.0f - scrollDistance * 1.0f / FADE_DISTANCE;
                }
                // Updates the title only while the fragment is visible and not hidden, so a
                // background tab does not change the shared status bar tint.
                if (isVisible() && !isHidden()) {
                    applyTitleAlpha(translate);
                }
            }
        }

        // Adds the recorded heights of the rows above the first visible row, then subtracts that
        // row's top. For example, heights 300 and 200 with row 2 at top -50 give 550. Rows never
        // recorded count as zero.
        private int computeScrollOffset() {
            int height = 0;
            for (int i = 0; i < firstVisibleItem; i++) {
                ItemInfo info = (ItemInfo) itemInfos.get(i);
                if (info != null) {
                    height += info.height;
                }
            }
            ItemInfo info = (ItemInfo) itemInfos.get(firstVisibleItem);
            if (info == null) {
                info = new ItemInfo();
            }
            return height - info.top;
        }

        class ItemInfo {
            int height = 0;
            int top = 0;
        }
    };
    boolean loadingInProgress = false;

    /**
     * Translate runs from 0 (transparent title) to 1 (opaque); values above 1 are clamped to 1.
     * The icons get 1 - translate, so they blend away from their first bitmap as the title fills
     * in.
     */
    private void applyTitleAlpha(float translate) {
        if (translate > 1) {
            translate = 1.0f;
        }
        if (titleView != null && titleView.getBackground() != null) {
            titleView.getBackground().mutate().setAlpha((int) (255 * translate));
            searchIcon.transformPage(1 - translate);
            signIcon.transformPage(1 - translate);
            messageIcon.transformPage(1 - translate);

            if (activity.tintManager != null) {
                // When a tint manager exists, the status bar tint is opaque white only at full
                // fade and fully transparent otherwise. The app name then uses the same 0-or-1
                // value.
                if (translate != 1) {
                    translate = 0;
                }
                activity.tintManager
                        .setTintColor(Color.argb((int) (translate * 255), 255, 255,
                                255));
            }
            appNameView.setAlpha(translate);
        }

    }

    public void loadCmsFromNetTaskNew() {
        // The flag drops repeat requests while one is running. It is set in doOnSubscribe and
        // cleared on completion or error, or by a pull-down refresh.
        if (!loadingInProgress) {
            // Captures the page this request was made for, so onBodyLoaded can compare it against
            // the page value when the reply arrives.
            final int requestPage = page;
            ForumApi.requestHomePage(page, offset)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(() -> {
                        loadingInProgress = true;
                        loadingView.startLoading(true);
                    })
                    .subscribe(new Observer() {
                        @Override
                        public void onCompleted() {
                            loadingInProgress = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            loadingInProgress = false;
                            loadingView.stopLoading(true);
                            loadingView.onFinish();
                        }

                        @Override
                        public void onNext(Object o) {
                            onBodyLoaded((HomeBean.DataBody) o);
                        }

                        public void onBodyLoaded(HomeBean.DataBody body) {
                            // Skips list updates once the activity is finishing or the fragment is
                            // detached.
                            if (activity == null || activity.isFinishing() || !isAdded()) {
                                return;
                            }
                            // A result for a page other than the current next page is stale and
                            // is dropped.
                            if (body != null && requestPage == page) {
                                offset = body.offset;
                                updateBaseListViewNew(body.list);
                                // page goes up only on a non-empty list, so an empty reply leaves
                                // the next request on the same page.
                                if (body.list != null && body.list.size() > 0) {
                                    page++;
                                }
                            }
                            loadingView.stopLoading(true);
                            loadingView.onFinish();
                        }
                    });
        }
    }

    public void updateBaseListViewNew(ArrayList<HomeBean.BodyListItem> list) {
        if (list != null) {
            // Page 1 replaces the adapter data. A later page is merged into the current data to
            // remove duplicates first.
            if (page == 1) {
                listAdapter.updateData(list);
            } else {
                ArrayList<HomeBean.BodyListItem> existData = listAdapter.getData();
                listAdapter.updateData(mergeList(existData, list));
            }
        }
    }

    private ArrayList<HomeBean.BodyListItem> mergeList(ArrayList<HomeBean.BodyListItem> existData,
            ArrayList<HomeBean.BodyListItem> newList) {
        // Either list may be returned as is when the other is null or empty.
        if (existData == null || existData.isEmpty()) {
            return newList;
        }
        if (newList == null || newList.isEmpty()) {
            return existData;
        }
        // Checks each new item's tid only against the last 20 existing items; with 30 existing
        // items that is indices 10 to 29. New items without a tid are always kept.
        int checkSize = existData.size() > 20 ? 20 : existData.size();
        for (int i = 0; i < newList.size(); i++) {
            HomeBean.BodyListItem item = newList.get(i);
            if (item == null ||
                    item.data == null ||
                    StringUtils.isEmpty(item.data.tid)) {
                continue;
            }
            for (int j = existData.size() - checkSize; j < existData.size(); j++) {
                HomeBean.BodyListItem bodyListItem = existData.get(j);
                if (bodyListItem == null ||
                        bodyListItem.data == null ||
                        StringUtils.isEmpty(bodyListItem.data.tid)) {
                    continue;
                }
                if (item.data.tid.equals(bodyListItem.data.tid)) {
                    // Removes the duplicate from newList itself and steps i back so the item that
                    // moves into slot i is not skipped.
                    newList.remove(i);
                    i--;
                    break;
                }
            }
        }
        // Appends to existData in place and returns that same list, which the caller passes back
        // to the adapter.
        existData.addAll(newList);
        return existData;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        // Records a page start only when the fragment is attached and not hidden; onPause records
        // the end only while it is visible.
        if (isAdded() && !isHidden()) {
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

    private boolean checkSignInfo() {
        final BbsUserInfoDetail info = LoginManager.getInstance().getBbsUserInfoDetail();
        // Returns true and does nothing when there is no user detail, when sort is non-zero, or
        // while a fetch is already running. Otherwise it starts a fetch and returns false.
        if (info == null || info.sort != 0 || signInfoObservable != null) {
            return true;
        }
        signInfoObservable = UserApi.getSignInfo().observeOn(AndroidSchedulers.mainThread());
        signInfoObservable.subscribe(
                result -> {
                    if (result != null && result.data instanceof QiandaoInfo) {
                        QiandaoInfo data = (QiandaoInfo) result.data;
                        // Stores the fetched sort and sign info on the shared user detail and
                        // publishes it through LoginManager.
                        info.sort = data.getSort();
                        info.qiandaoInfo = data;
                        LoginManager.getInstance().updateBbsUserInfoDetail(info);
                    }
                },
                e -> LogUtil.e(TAG, e),
                () -> signInfoObservable = null
        );
        return false;
    }

    @Override
    public void recordPageStart() {
        BBSMiStatInterface.recordPageStart(getActivity(), TAG);
    }

    @Override
    public void recordPageEnd() {
        BBSMiStatInterface.recordPageEnd(getActivity(), TAG);
    }

}
