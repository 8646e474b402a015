/*
 * Shows the boards as a vertical category indicator beside a vertical pager, with one page of
 * boards per category. Each resume runs loadBoards, which shows a local request run on an io
 * thread first; when online, the network chain is subscribed only after that request ends, so the
 * sorted network result replaces the local one. needReload and boardObservable decide when a new
 * chain is built, while catList and forumList hold the shown data that the tabs and the pager
 * adapter read. Indicator taps set pendingPosition so that the page they open starts at the top.
 */
package com.xiaomi.bbs.activity.board;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.MiThemeActivity;
import com.xiaomi.bbs.activity.forum.widget.VerticalIndicator;
import com.xiaomi.bbs.activity.forum.widget.VerticalViewPager;
import com.xiaomi.bbs.dao.BoardDao;
import com.xiaomi.bbs.fragment.BaseFragment;
import com.xiaomi.bbs.model.BoardInfo;
import com.xiaomi.bbs.model.BoardInfoList;
import com.xiaomi.bbs.model.api.ApiManager;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.ForumApi;
import com.xiaomi.bbs.util.TrackUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.util.mistat.BBSMiStatInterface;
import com.xiaomi.bbs.widget.EmptyLoadingViewPlus;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 *
 *  版块管理 Fragment
 */
public class BoardFragment2 extends BaseFragment {

    public static final String TAG = BoardFragment2.class.getSimpleName();
    MiThemeActivity activity;
    private View rootView;
    private EmptyLoadingViewPlus loadingView;
    private VerticalIndicator indicator;
    private VerticalViewPager viewPager;

    private ViewGroup selectedTab;
    private List<BoardInfo> catList,forumList;

    /**
     * Page the indicator last jumped to. When that page first reports itself visible, its list
     * scrolls to the top and this becomes -1; starting at 0 gives the first page the same
     * treatment.
     */
    private int pendingPosition = 0;
    BoardPagerAdapter pagerAdapter;
    /**
     * Network chain built by loadBoards. It is kept while needReload is false and set back to null
     * by ClearLoadingAction once the request terminates, so the next load builds a fresh one.
     */
    Observable<BoardInfoList> boardObservable;
    int selectedPosition = 0;
    /**
     * True when the next loadBoards must build a new network chain. It is set on create, on login,
     * on logout and on a request error, and cleared by onBoardsFetched.
     */
    boolean needReload;
    private List<String> catNames = new ArrayList<>();
    /** The cache reads and board requests under way, ended when the fragment is destroyed. */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MiThemeActivity) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needReload = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() instanceof MiThemeActivity) {
            MiThemeActivity context = (MiThemeActivity) getContext();
            // The tint is set only when this fragment is added and not hidden, so a hidden
            // instance leaves the activity's tint alone.
            if (context != null && isAdded() && !isHidden()) {
                context.setTintColor(Color.argb(255, 255, 255, 255));
            }
        }
        if (isAdded() && !isHidden()) {
            recordPageStart();
        }

        // Runs on every resume, so coming back to the screen shows the boards again; needReload
        // and boardObservable decide whether a new network chain is built.
        loadBoards();

    }

    @Override
    public void onPause() {
        super.onPause();
        // A hidden fragment is not visible, so an end event that onHiddenChanged already recorded
        // is not recorded a second time.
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
    public void  recordPageStart(){
        BBSMiStatInterface.recordPageStart(getActivity(), TAG);
    }
    @Override
    public void recordPageEnd(){
        BBSMiStatInterface.recordPageEnd(getActivity(), TAG);
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  super.onCreateView(inflater, container, savedInstanceState);
        // rootView is kept after the first call, so the login listener, the view binding and the
        // loading spinner are set up only once per instance, even when the view is built again.
        if (rootView == null) {
            hideCover();
            LoginManager.getInstance().addLoginListener(accountListener);
            rootView = getRootView();
            initViews();
        }
        return view;

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.board_category_fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the listener registered in onCreateView; it is released here rather than in
        // onDestroyView because rootView outlives the view. So are the loads still under way.
        LoginManager.getInstance().removeLoginListener(accountListener);
        subscriptions.unsubscribe();
    }

    /**
     * Login forces a new chain and loads at once; logout only marks the data stale, so that reload
     * waits for the next onResume.
     */
    LoginManager.AccountListener accountListener = new LoginManager.AccountListener() {
        @Override
        public void onLogin(String userId, String serviceToken, String security) {
            needReload = true;
            loadBoards();
        }

        @Override
        public void onLogout() {
            needReload = true;
        }

        @Override
        public void onInvalidAuthonToken() {

        }
    };



    @Override
    public void onPageSelected(int position) {
        TrackUtil.track("2_forum", null);
        TrackUtil.track2("m", "", "bk");

        if (rootView != null){
            if (catList != null && catList.size() != 0 && forumList != null && forumList.size() != 0 && needReload) {
            }
        }

        if (activity.tintManager != null) {
            activity.tintManager.setTintColor(Color.argb(255, 255, 255, 255));
        }

        BBSMiStatInterface.recordCountEvent("forum", "click");

    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onTabClicked() {
        BBSMiStatInterface.recordCountEvent("forum", "click");
    }

    /**
     * Online, the local result is shown through ShowBoardsAction and its end starts observeBoards,
     * so the network result arrives second and replaces it. Offline, only the local request runs,
     * shown through ShowCachedBoardsAction.
     */
    private void loadBoards() {

        // A new chain is built when none is held or the data is stale. The chain is cold: sorting
        // and the other steps run only once observeBoards subscribes it.
        if (boardObservable == null || needReload) {
            boardObservable = ForumApi.getBbsBoardListNew()
                    .compose(networkTransformer())
                    .doOnNext(BoardFragment2InfoListAction.create(this))
                    .doOnNext(SortBoardsAction.create(this))
                    .doAfterTerminate(ClearLoadingAction.create(this))
                    .doOnError(ErrorHandlerAction.create(this));
        }
        if (Utils.Network.isNetWorkConnected(getContext())) {
            if (boardObservable != null) {
                // doAfterTerminate fires after either completion or error of the local request, so
                // the network request starts even when the local read fails.
                subscriptions.add(createBoardRequest()
                        .compose(cacheTransformer())
                        .doAfterTerminate(SubscribeBoardsAction.create(this))
                        .subscribe(ShowBoardsAction.create(this), PrintStackAction.getInstance()));
            }
        } else {
            // 无网络时只读取本地缓存
            subscriptions.add(createBoardRequest()
                    .compose(cacheTransformer())
                    .subscribe(ShowCachedBoardsAction.create(this), ErrorPrintAction.getInstance()));
        }
    }

    /**
     * Marks the data fresh, so a later loadBoards reuses boardObservable, while it is still set,
     * instead of building a new chain.
     */
    static void onBoardsFetched(BoardFragment2 fragment, BoardInfoList boardInfoList) {
        fragment.needReload = false;
    }

    final void observeBoards() {
        // Errors reach here after the chain's ErrorHandlerAction has already set needReload, so
        // they are only printed. boardObservable must be non-null when this runs.
        subscriptions.add(boardObservable.subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Object boardInfoList) {
                handleBoards((BoardInfoList) boardInfoList);
            }

            public void handleBoards(BoardInfoList boardInfoList) {
                showBoards(boardInfoList);
            }
        }));
    }

    void showBoards(BoardInfoList boardInfoList) {
        // Touches views, so it must run on the main thread; applyNetworkTransform and
        // applyCacheTransform both end with observeOn(mainThread).
        loadingView.stopLoading(true);
        catList = boardInfoList.getCatList();
        forumList = boardInfoList.getForumList();

                // Cleared before refilling, so a second call (network after local) does not double
                // the titles.
                catNames.clear();
                for (BoardInfo boardInfo :catList) {
                    catNames.add(boardInfo.getName());
        }

        // A new indicator adapter is set on every call, and every title starts in the unselected
        // style; selectTab highlights one afterwards.
        indicator.setTitleViewAdapter(new VerticalIndicator.SimpleIndicatorAdapter(getContext(), catNames) {
            @Override
            protected void customIndicatorView(final TextView textView) {
                resetTabStyle(textView);
            }
        });

        // Created once and reused. getCount and instantiateItem read catList and forumList when
        // called, so the adapter works from the latest lists.
        if (pagerAdapter == null)
            pagerAdapter = new BoardPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        indicator.setSelectedPosition(selectedPosition);
    }

    private Observable<BaseResult> createBoardRequest() {
        // Builds a new cold local request on each call; subscribeOn(io) runs its source body and
        // the filter off the main thread.
        return Observable.create(BoardFragment2Subscribe.create(this))
                .filter(BoardFragment2ResultMapper.getInstance())
                .subscribeOn(Schedulers.io());
    }

    // 本地数据库为空时读取 assets 中的默认版块列表，否则从数据库组装
    static void readLocalBoards(BoardFragment2 fragment, Subscriber subscriber) {
        BoardDao boardDao = BoardDao.getInstance();
        BaseResult result;
        if (boardDao.isEmpty()) {
            String json = Utils.Assets.getFromAssets(fragment.activity, "boardlist.json", "UTF-8");
            result = (BaseResult) ApiManager.gson.fromJson(json,
                    new TypeToken<BaseResult<BoardInfoList>>() {}.getType());
        } else {
            result = new BaseResult<>();
            BoardInfoList boardInfoList = new BoardInfoList();
            List<BoardInfo> allForums = boardDao.getForumList();
            // Categories are the rows that carry a subs list, and forumList keeps every row,
            // categories included. Example: rows A (subs 5, 6), 5 and 6 give catList [A] and
            // forumList [A, 5, 6]; if the table returns null, data stays null.
            List<BoardInfo> categories = new ArrayList<>();
            if (allForums != null) {
                for (BoardInfo boardInfo : allForums) {
                    if (boardInfo.getSubs() != null) {
                        categories.add(boardInfo);
                    }
                }
                boardInfoList.setCatList(categories);
                boardInfoList.setForumList(allForums);
                result.data = boardInfoList;
            }
        }
        subscriber.onNext(result);
        subscriber.onCompleted();
    }

    static Boolean isResultPresent(BaseResult result) {
        return result != null;
    }

    static Observable applyNetworkTransform(BoardFragment2 fragment, Observable observable) {
        // The whole BaseResult is saved before map replaces it with its data. The cast and the
        // enrich step run on the upstream thread, before observeOn hands the list to the main
        // thread.
        return observable.doOnNext(fragment.saveBoardAction())
                .map(BoardFragment2ResultMapper2.getInstance())
                .cast(BoardInfoList.class)
                .doOnNext(fragment.enrichBoardAction())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Observable.Transformer<BaseResult, BoardInfoList> networkTransformer() {
        return BoardFragment2Transformer.create(this);
    }

    static Object extractNetworkData(BaseResult result) {
        return result.data;
    }

    static Observable applyCacheTransform(BoardFragment2 fragment, Observable observable) {
        // Same steps as the network transform but without the save, so local data is not written
        // back.
        return observable.map(BoardFragment2ResultMapper3.getInstance())
                .cast(BoardInfoList.class)
                .doOnNext(fragment.enrichBoardAction())
                .observeOn(AndroidSchedulers.mainThread());
    }

    static Object extractCacheData(BaseResult result) {
        return result.data;
    }

    private Observable.Transformer<BaseResult, BoardInfoList> cacheTransformer() {
        return BoardFragment2Transformer2.create(this);
    }



    final Action1<BoardInfoList> enrichBoardAction() {
        return BoardFragment2InfoListConsumer.getInstance();
    }

    // 为每个分类补全子版块列表和缺失的名称
    static void fillSubForums(BoardInfoList boardInfoList) {
        // catList must be non-null. Each category's forum list is replaced, not merged, by the
        // table's sub-forums for its fid, and the table's name is used only when the current one
        // is empty; the categories are changed in place.
        List<BoardInfo> categories = boardInfoList.getCatList();
        BoardDao boardDao = BoardDao.getInstance();
        for (BoardInfo boardInfo : categories) {
            boardInfo.setForumsList(boardDao.getSubForums(boardInfo.getFid()));
            if (TextUtils.isEmpty(boardInfo.getName())) {
                boardInfo.setName(boardDao.getName(boardInfo.getFid()));
            }
        }
    }

    final Action1<BaseResult> saveBoardAction() {
        return BoardFragment2ResultConsumer.getInstance();
    }

    static void saveResult(BaseResult result) {
        // A null result, or data of another type, is skipped and nothing is written.
        if (result != null && result.data instanceof BoardInfoList) {
            BoardDao.getInstance().saveToDB((BoardInfoList) result.data);
        }
    }


    /**
     * Pager of BoardListFragment pages, one per category, counted from catList; catList must be
     * set before the pager asks for a count.
     */
    private class BoardPagerAdapter extends FragmentPagerAdapter {

        BoardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when its FragmentManager holds no page for the
            // position, so data is pushed in instantiateItem to reach reused pages too.
            final BoardListFragment boardListFragment = new BoardListFragment();
            boardListFragment.setLifeCycleCallback(new BoardListFragment.FragmentLifeCycleCallback() {
                @Override
                public void onFragmentVisibleToUser(View rootView, int position) {
                    if (rootView != null) {
                        ListView pagerListView = (ListView) rootView.findViewById(R.id.board_pager_list_view);
                        // Scrolls to the top only for the page the indicator jumped to. Example:
                        // tapping tab 3 sets pendingPosition to 3; page 3 reports visible, scrolls
                        // up, and pendingPosition becomes -1, so later swipes to page 3 keep their
                        // scroll.
                        if (pagerListView != null && pendingPosition == position) {
                            pagerListView.setSelectionAfterHeaderView();
                        }
                        pendingPosition = -1;
                    }
                }
            });
            return boardListFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BoardListFragment fragment = (BoardListFragment) super.instantiateItem(container, position);
            // Runs each time a page is attached, so refreshed lists reach both new and reused
            // pages. setData ignores an empty result and leaves the old list.
            List<BoardInfo> data = filterSubForums(catList.get(position), forumList);
                fragment.setData(data);
                fragment.setPositionInViewPager(position);
            return fragment;
        }

        @Override
        public int getCount() {
            return catList.size();
        }
    }

    private void initViews() {
        loadingView = (EmptyLoadingViewPlus) rootView.findViewById(R.id.loading);
        TextView titleBarText = (TextView) rootView.findViewById(R.id.title_bar_title);
        titleBarText.setText("版块");
        View titleBarHome = rootView.findViewById(R.id.title_bar_home);
        titleBarHome.setVisibility(View.GONE);

        indicator = (VerticalIndicator) rootView.findViewById(R.id.board_category_indicator);
        indicator.averageParent(true);
        indicator.setVisibleCount(9);
        viewPager = (VerticalViewPager) rootView.findViewById(R.id.board_list_view_pager);

        indicator.setIndicatorViewPagerWrapper(new VerticalIndicator.SimpleIndicatorViewPagerWrapper() {
            @Override
            public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
                viewPager.setOnPageChangeListener(listener);
            }

            @Override
            public void setCurrentItem(int index) {
                // Recorded before the jump, so the page it opens scrolls to the top when it
                // reports visible; the jump has no animation.
                pendingPosition = index;
                viewPager.setCurrentItem(index, false);
            }
        });
        indicator.setOnItemSelectedListener(BoardFragment2ItemSelectedListener.create(this));
        indicator.setOnPageScrolledListener(BoardFragment2PageScrollListener.create(this));
        // The spinner keeps running until showBoards stops it.
        loadingView.startLoading(false);
    }

    /**
     * Highlights the tab view the indicator reports; that view must be a ViewGroup whose first
     * child is the title TextView.
     */
    static void onIndicatorItemSelected(BoardFragment2 fragment, View view, int position) {
        fragment.selectTab((ViewGroup) view);
    }

    private void selectTab(ViewGroup tap){
        // The previous tab goes back to the plain style and category background before the new one
        // is highlighted, so only one tab looks selected.
        if (selectedTab != null) {
            TextView preSelectedtextView = (TextView) selectedTab.getChildAt(0);
            resetTabStyle(preSelectedtextView);
            resetTabBackground(selectedTab);
        }
        if (tap != null) {
            tap.setBackgroundColor(getResources().getColor(R.color.white));
            TextView textView = (TextView) tap.getChildAt(0);
            if (textView != null) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(float)13.33);
                textView.setTextColor(getContext().getResources().getColor(R.color.orange));
                textView.getPaint().setFakeBoldText(true);
                selectedTab = tap;
            }

        }
    }

    private void resetTabStyle(TextView textView) {
        textView.setTextColor(Color.parseColor("#404040"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(float)13.33);
        textView.getPaint().setFakeBoldText(false);
    }

    private void resetTabBackground(ViewGroup tap){
        tap.setBackgroundColor(getResources().getColor(R.color.forum_category_background));
    }

    //通过板块中的与子板块关联的sub来进行筛选
    private List<BoardInfo> filterSubForums(BoardInfo boardInfo, List<BoardInfo> allForums) {
        // Keeps the order of the category's subs, not of allForums, takes the first match for each
        // fid and skips fids with no match. Example: subs [12, 7] and forums [7, 9, 12] give [12,
        // 7]. subs must be non-null, and the cost grows with subs times forums.
        List<String> subFids = boardInfo.getSubs();
        List<BoardInfo> result = new ArrayList<>();

        for (String fid : subFids) {
            for (BoardInfo subBardInfo : allForums) {
                if (TextUtils.equals(fid, subBardInfo.getFid())) {
                    result.add(subBardInfo);
                    break;
                }
            }
        }

        return result;
    }




}
