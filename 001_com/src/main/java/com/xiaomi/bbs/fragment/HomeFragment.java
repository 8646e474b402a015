/*
 * Builds the forum home tab: a pull-to-refresh list whose header holds an auto-scrolling gallery,
 * a grid and a section grid, under a search bar that fades in as the header scrolls away. On
 * creation it shows cached CMS data from the database, then loads pages from the network into the
 * header views and the list. The next page number in mPage is shared by both loaders and the
 * scroll listener, which drives paging. The search bar's buttons come from a JSON preference, and
 * its sign-in button reflects the user's sign state, which is fetched through an Rx observable, a
 * sign task or a login callback.
 */
package com.xiaomi.bbs.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.BbsNewsPublishActivity;
import com.xiaomi.bbs.activity.MainActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.adapter.HomeGalleryPagerAdapter;
import com.xiaomi.bbs.adapter.HomeGridAdapter;
import com.xiaomi.bbs.adapter.HomeSectionAdapter;
import com.xiaomi.bbs.adapter.HomeThemeListAdapter;
import com.xiaomi.bbs.dao.CmsHomeDao;
import com.xiaomi.bbs.model.ActivityController;
import com.xiaomi.bbs.model.ArtemisController;
import com.xiaomi.bbs.model.ArtemisMode;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.model.CmsApiManager;
import com.xiaomi.bbs.model.CmsMainEntity;
import com.xiaomi.bbs.model.DispatchActionEntity;
import com.xiaomi.bbs.model.QiandaoApiManager;
import com.xiaomi.bbs.model.QiandaoInfo;
import com.xiaomi.bbs.model.QiandaoSuccessInfo;
import com.xiaomi.bbs.model.SearchBarEntity;
import com.xiaomi.bbs.model.SignResult;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.UserApi;
import com.xiaomi.bbs.ui.SignInPopupWindow;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.ScreenInfo;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.TrackUtil;
import com.xiaomi.bbs.util.UIAdapter;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.widget.AutoScrollViewPager;
import com.xiaomi.bbs.widget.EmptyLoadingViewPlus;
import com.xiaomi.bbs.widget.FloatButton;
import com.xiaomi.bbs.widget.MarqueeView;
import com.xiaomi.bbs.business.feedback.feedbacklist.NoScrollGridView;
import com.xiaomi.bbs.widget.indicator.BbsCirclePageIndicator;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.util.ArrayList;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class HomeFragment extends BaseFragment {
    private static final String TAG = HomeFragment.class.getSimpleName();
    /** 轮播图自动播放延迟*/
    private static final int GALLERY_START_PLAY_DELAY = 4000;
    /**
     * Passed with the page number to every network list request in loadCmsFromNetTask.
     */
    private static final int OFFSET = 20;
    /**
     * Fallback for the "pref_home_cfg" preference when it is unset: the sign button runs the
     * built-in sign task, the post button opens plugin 100001, and the search hint text comes from
     * "search.name".
     */
    public static final String DEFAULT_PREF_SEARCHBAR_CFG = "{" +
            "\"sign\":{\"action\":{\"action_type\":\"sign_exe\",\"log_code\":\"1_head_sign\"}}," +
            "\"editor\":{\"action\":{\"action_type\":\"plugin\",\"id\":\"100001\",\"uri\":\"http://api.bbs.example/bbsapp/forum/submodule/v/4/plugin/1\",\"header\":true,\"log_code\":\"1_head_post\"}}," +
            "\"search\":{\"name\":\"搜索帖子\"}" +
            "}";

    private PullToRefreshListView mRefreshListView;
    private EmptyLoadingViewPlus mLoadingView;
    private ListView mListView;
    private View mHeaderGalleryHeaderView;
    private AutoScrollViewPager mViewPager;
    private HomeGalleryPagerAdapter mPagerAdapter;
    private BbsCirclePageIndicator mIndicator;
    private int mCurrentItemIndex = 0;
    private HomeThemeListAdapter mListAdapter;
    private NoScrollGridView mGridView;
    private NoScrollGridView mSectionView;
    private HomeGridAdapter mHomeGridAdapter;
    private HomeSectionAdapter mHomeSectionAdapter;
    private MainActivity mActivity;
    private View rootView;
    /** mPage是下一页的页码 */
    private int mPage = 1;
    private int mPosition;
    /**
     * Written by onScroll and read by onScrollStateChanged to detect that the last row, header
     * included, is visible when scrolling stops.
     */
    private int mLastVisiblePosition;
    private int mTotalItem;
    private MarqueeView marqueeView;
    /**
     * The fade runs from 0 to 198dp of header scroll, so mFadeDuration equals mEndFadePosition in
     * pixels; mMaxAlpha caps the search bar background alpha reached when fully scrolled.
     */
    private int mStartFadePosition = 0;
    private int mEndFadePosition = UIAdapter.getInstance().getHeightPixelFromDip(198);
    private int mFadeDuration = mEndFadePosition - mStartFadePosition;
    private int mMaxAlpha = 247;
    private View searchBar;
    private View searchBarSearch;
    private View searchBarPost;
    private View searchBarCheckIn;
    private SearchBarEntity searchBarEntity;
    private TextView searchBarCheckInTip;

    public ListView getListView() {
        return mListView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LoginManager.getInstance().addLoginListener(mAccountListener);
        mActivity = (MainActivity) activity;
    }

    @Override
    public void onPageSelected(int position) {
        TrackUtil.track("1_bbs", null);
        TrackUtil.track2("m", "", "lt");
        BbsUserInfoDetail mBbsUserInfoDetail = LoginManager.getInstance().mBbsUserInfoDetail;
        if (mBbsUserInfoDetail != null) {
            updateQiandaoInfo(mBbsUserInfoDetail.sort);
        } else {
            updateQiandaoInfo(0);
        }
        marqueeView.invalidate();
    }

    @Override
    public void onTabClicked() {
        if (mListView != null && mListView.getChildCount() > 1) {
            mListView.setSelection(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoginManager.getInstance().removeLoginListener(mAccountListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        mPosition = mActivity.getPosition(this);
        mPage = 1;
        loadSearchBarPrefCfg();
        initView(rootView);
        initActivity(ActivityController.getInstance());
        // Restores the search bar fade level saved by onSaveInstanceState, so a recreated view
        // does not show a transparent bar over a scrolled list.
        if (savedInstanceState != null) {
            mAlpha = savedInstanceState.getInt("searchBarSave", 0);
            searchBar.getBackground().mutate().setAlpha(mAlpha);
        }

         //先尝试从db获取缓存数据
        AsyncTaskUtils.exe(
                1,
                new LoadCmsFromDbTask());
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mViewPager != null) {
            mCurrentItemIndex = mViewPager.getCurrentItem();
        }
        //保存searchBar透明度
        if (outState != null) {
            outState.putInt("searchBarSave",mAlpha);
        }
    }

    private void loadSearchBarPrefCfg() {
        // If the stored JSON fails to parse, the exception is only printed and searchBarEntity
        // keeps its earlier value, which is null on first use, so callers null-check it.
        String json = Utils.Preference.getStringPref(BbsApp.getContext(), "pref_home_cfg", DEFAULT_PREF_SEARCHBAR_CFG);
        try {
            JSONObject root = new JSONObject(json);
            searchBarEntity = new SearchBarEntity(root);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * The gallery header must be inflated before the list is set up, because initBaseListView adds
     * it as the list header.
     */
    private void initView(View view) {
        initListHeaderGalleryViewPager();
        initBaseListView(view);

        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // After a 1000 ms delay the page is reset to 1 and the first page is fetched; the
                // reset makes updateBaseListView replace the list instead of appending to it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPage = 1;
                        loadCmsFromNetTask();
                    }
                }, 1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        // The search bar and marquee are hidden while the user pulls and come back once the
        // refresh view returns to the RESET state.
        mRefreshListView.setOnPullStartListener(new PullToRefreshBase.OnPullStartListener<ListView>() {
            @Override
            public void onPullStart(PullToRefreshBase<ListView> refreshView) {
                searchBar.setVisibility(View.GONE);
                marqueeView.hide();
            }
        });
        mRefreshListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                if (PullToRefreshBase.State.RESET == state) {
                    searchBar.setVisibility(View.VISIBLE);
                    marqueeView.show();
                }
            }
        });

        mLoadingView = (EmptyLoadingViewPlus) view.findViewById(R.id.loading);
        mLoadingView.setPullToRefreshLayout(mRefreshListView);

        searchBar = view.findViewById(R.id.home_common_title);
        // On API 19 and later the status bar height is added as top padding and to the heights of
        // the search bar and the gallery root, so content starts below the status bar.
        if(Build.VERSION.SDK_INT >= 19) {
            searchBar.setPadding(0, Device.STATUS_BAR_HEIGHT, 0, 0);
            searchBar.getLayoutParams().height += Device.STATUS_BAR_HEIGHT;
            View galleryRoot = view.findViewById(R.id.gallery_root);
            galleryRoot.getLayoutParams().height += Device.STATUS_BAR_HEIGHT;
        }

        // The background starts fully transparent; mutate() keeps the alpha change from reaching
        // other users of the same drawable.
        searchBar.getBackground().mutate().setAlpha(0);
        searchBarSearch = searchBar.findViewById(R.id.home_title_search);
        searchBarPost = searchBar.findViewById(R.id.search_bar_post);
        searchBarCheckIn = searchBar.findViewById(R.id.search_bar_sign);
        searchBar.findViewById(R.id.search_bar_scan).setOnClickListener(mOnClickListener);
        searchBarCheckInTip = (TextView) searchBar.findViewById(R.id.search_bar_sign_tip);

        searchBarSearch.setOnClickListener(mOnClickListener);
        searchBarPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting needs both a passed login check and the allowpost right; if either
                // fails, the no-rights toast is shown.
                if (mActivity.checkLogin() && LoginManager.getInstance().mBbsUserInfo.rights.allowpost) {
                    if (searchBarEntity != null
                            && searchBarEntity.getEditorAction() != null
                            && !TextUtils.isEmpty(searchBarEntity.getEditorAction().action_type)) {
                        DispatchActionEntity actionEntity = searchBarEntity.getEditorAction();
                        // The action type "editor_old" opens the news publish activity with an
                        // empty board id and name; any other configured type is handed to the
                        // generic dispatcher.
                        if (actionEntity.action_type.equals("editor_old")) {
                            //旧贴吧新闻编辑,插件的mid是100001
                            TrackUtil.track("1_head_post", null);
                            Intent intent1 = new Intent(BbsApp.getContext(), BbsNewsPublishActivity.class);
                            intent1.putExtra("extra_from_board_id", "");
                            intent1.putExtra("extra_from_board_name", "");
                            HomeFragment.this.startActivity(intent1);
                    } else {
                            Utils.DispatchAction.dispatch(actionEntity, mActivity);
                        }
                    } else {
                        // With no configured editor action, or an empty action type, the post
                        // button falls back to plugin 100001 with mode 1.
                        TrackUtil.track("1_head_post", null);
                        new UIHelper.PluginBuilder("100001", 1).startActivity(v.getContext());
                    }
                } else {
                    TrackUtil.track("1_head_post", null);
                    ToastUtil.show(mActivity.getResources().getString(R.string.rights_allowpost_false));
                }
            }
        });
        searchBarCheckIn.setOnClickListener(mQiandaoClickListener);
        // The search hint is set only when a config parsed; otherwise the layout's own hint
        // remains.
        if (searchBarEntity != null) {
            TextView searchHint = (TextView) searchBar.findViewById(R.id.homeActivity_autoComplete);
            searchHint.setHint(searchBarEntity.getSearchName());
        }

        // Starts a sign-state fetch if a logged-in user is still unsigned; see checkSign.
        checkSign();

        marqueeView = new MarqueeView((FrameLayout) rootView);
        // The marquee is placed just below the search bar; the listener removes itself on its
        // first pre-draw, once the bar has its final height, including any status bar padding.
        searchBar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                ViewTreeObserver viewTreeObserver =  searchBar.getViewTreeObserver();
                if (viewTreeObserver.isAlive()) {
                    viewTreeObserver.removeOnPreDrawListener(this);
                }
                marqueeView.setMarginTop(searchBar.getHeight());
                return true;
            }
        });
    }

    /**
     * A sort of 0 means the user has not signed today, so the button stays clickable with the "签到"
     * label. Any other value removes the click listener and shows "已签".
     */
    private void updateQiandaoInfo(int sort) {
        if (sort == 0) {
            searchBarCheckIn.setOnClickListener(mQiandaoClickListener);
            searchBarCheckInTip.setText("签到");
        } else {
            searchBarCheckIn.setOnClickListener(null);
            searchBarCheckInTip.setText("已签");
        }
    }

    /**
     * Sets up the list header: a gallery that stops auto-scroll on touch with its circle
     * indicator, plus the grid and the section grid, each with its own adapter.
     */
    private void initListHeaderGalleryViewPager() {
        mHeaderGalleryHeaderView =
                LayoutInflater.from(getActivity()).inflate(R.layout.home_header_gallery_pager, null, false);
        mViewPager = (AutoScrollViewPager) mHeaderGalleryHeaderView.findViewById(R.id.home_gallery_viewpager);
        mViewPager.setStopScrollWhenTouch(true);
        mViewPager.setStopScrollWhenTouched(false);
        mPagerAdapter = new HomeGalleryPagerAdapter(getActivity());
        mViewPager.setAdapter(mPagerAdapter);
        mIndicator = (BbsCirclePageIndicator) mHeaderGalleryHeaderView.findViewById(R.id.home_gallery_indicator);

        mGridView = (NoScrollGridView) mHeaderGalleryHeaderView.findViewById(R.id.home_grid_view);
        mHomeGridAdapter = new HomeGridAdapter(mActivity);
        mGridView.setAdapter(mHomeGridAdapter);

        mSectionView = (NoScrollGridView) mHeaderGalleryHeaderView.findViewById(R.id.home_section_view);
        mHomeSectionAdapter = new HomeSectionAdapter(mActivity);
        mSectionView.setAdapter(mHomeSectionAdapter);
    }

    private void initBaseListView(View view) {
        mRefreshListView = (PullToRefreshListView) view.findViewById(R.id.rabbit_listview);
        mListView = mRefreshListView.getRefreshableView();

        mListAdapter = new HomeThemeListAdapter(mActivity, getString(R.string.shequ_bbs_home));
        mListView.setOnScrollListener(mPauseScrollListener);
        // The header must be added before setAdapter on the list.
        mListView.addHeaderView(mHeaderGalleryHeaderView);
        mListView.setAdapter(mListAdapter);
    }

    /**
     * Fetches page mPage on a background task. requestPage captures the page at call time, so a
     * reply is applied only if mPage is unchanged by then; a pull refresh that resets mPage to 1
     * during a load-more drops the older reply.
     */
    public void loadCmsFromNetTask() {
        final int requestPage = mPage;
        AsyncTask<Void, Void, CmsApiManager.CmsListInfoResult> task =
                new AsyncTask<Void, Void, CmsApiManager.CmsListInfoResult>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        mLoadingView.startLoading(true);
                    }

                    @Override
                    protected CmsApiManager.CmsListInfoResult doInBackground(Void... params) {
                        return CmsApiManager.getCmsInfoList(requestPage, OFFSET);
                    }

                    @Override
                    protected void onPostExecute(CmsApiManager.CmsListInfoResult result) {
                        super.onPostExecute(result);

                        // The fragment may have been detached or its activity finished while the
                        // request ran; touching views then is skipped.
                        if (mActivity == null || mActivity.isFinishing() || !isAdded()) {
                            return ;
                        }

                        // A result for a page other than the current next page is stale and is dropped.
                        if (result != null && result.code == 200 && requestPage == mPage) {
                            updateBaseListView(result);
                            updateListHeaderGalleryViewPager(result);

                            // mPage advances only when the page had items. For example, a first
                            // reply with page 1 sets mPage to 2, which enables load-more; an empty
                            // page leaves mPage as is.
                            if (result.mainList != null && result.mainList.size() > 0) {
                                LogUtil.d(TAG, String.format("result.page:%d, mPage:%d",result.page ,mPage));
                                //当前页面的下一页
                                mPage = result.page + 1;
                            }
                        }
                        // The loading view is stopped whether the request succeeded, failed or was
                        // dropped as stale.
                        mLoadingView.stopLoading(true);
                        mLoadingView.onFinish();
                    }
                };
        AsyncTaskUtils.exe(
                2,
                task);
    }

    /**
     * Called before mPage is advanced, so mPage still equals the page being applied: page 1
     * replaces the adapter data, and later pages are appended to the adapter's current list.
     */
    public void updateBaseListView(final CmsApiManager.CmsListInfoResult result) {
        if (result == null || result.mainList == null) {
            return;
        }
        if (mPage == 1) {
            mListAdapter.updateData(result.mainList);
        } else {
            ArrayList<CmsMainEntity> old = mListAdapter.getData();
            old.addAll(result.mainList);
            mListAdapter.updateData(old);
        }
    }

    /**
     * Each list is applied only when present. The gallery indicator is shown only for two or more
     * images, and the grid is replaced only by a non-empty list. A missing section list hides the
     * section grid only on page 1, so later pages without sections keep it.
     */
    public void updateListHeaderGalleryViewPager(final CmsApiManager.CmsListInfoResult result) {
        if (result != null && result.galleryList != null) {
            mPagerAdapter.updateData(result.galleryList);
            if (result.galleryList.size() > 1) {
                updateIndicator();
                mIndicator.setVisibility(View.VISIBLE);
            } else {
                mIndicator.setVisibility(View.GONE);
            }
            // Auto-scroll is restarted on every gallery update, with a 4000 ms delay.
            mViewPager.startAutoScroll(GALLERY_START_PLAY_DELAY);
        }
        if (result != null && result.gridList != null && result.gridList.size() > 0) {
            mHomeGridAdapter.clear();
            mHomeGridAdapter.updateAdapter(result.gridList);
        }

        if (result != null){
            if (result.sectionList != null && result.sectionList.size() > 0){
                mSectionView.setVisibility(View.VISIBLE);
                mHomeSectionAdapter.clear();
                mHomeSectionAdapter.updateAdapter(result.sectionList);
            } else {
                // 第一页没有分区数据时隐藏分区
                if (result.page == 1) {
                    mSectionView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Binds the indicator to the pager, giving it the adapter's real item count, a right-aligned
     * snap style and a radius of 4dp.
     */
    private void updateIndicator() {
        int count = mPagerAdapter.getReallyCount();
        mIndicator.setVisibility(View.VISIBLE);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setRealCount(count);
        mIndicator.setSnap(true);
        mIndicator.setCentered(false);
        mIndicator.setRighted(true);
        mIndicator.setRadius(4 * ScreenInfo.getInstance().getScreenDensity());
        mIndicator.setPageColor(0x50CCCCCC);
        mIndicator.setFillColor(0x80CCCCCC);
        mIndicator.setStrokeColor(0x80CCCCCC);
        mIndicator.setStrokeWidth(0);

        // Index 0 or anything from 500 up counts as no usable saved position; the pager then
        // starts at the multiple of count nearest below 250. With count 3: 250 % 3 is 1, so it
        // starts at item 249.
        if (mCurrentItemIndex == 0 || mCurrentItemIndex >= 500) {
            mViewPager.setCurrentItem(250 - 250 % count);
        } else {
            mViewPager.setCurrentItem(mCurrentItemIndex);
        }
    }
    private LinearLayout.LayoutParams genModuleCellParams(boolean showDivider) {
        int itemWidth = (ScreenInfo.getInstance().getScreenWidth() + 0) / 4;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (showDivider) {
            int padding = 1;
            lp.width -= padding;
            lp.rightMargin = padding;
        }
        return lp;
    }
    private ImageView drawSeparator() {
        Drawable drawable = getResources().getDrawable(R.drawable.separator_line);
        ImageView iv = new ImageView(getActivity());
        iv.setImageDrawable(drawable);
        return iv;
    }
    /**
     * Drives paging, image loading and the search bar fade from list scrolling.
     */
    private AbsListView.OnScrollListener mPauseScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            LogUtil.d(TAG, String.format("mLastVisiblePosition:%d, mTotalItem:%d, mPage:%d",
                    mLastVisiblePosition, mTotalItem, mPage));
            // 表明已经到底部了
            if (mLastVisiblePosition + 1 == mTotalItem
                    && scrollState == SCROLL_STATE_IDLE) {
                // 所以只需要方法加载网络获取下一页
                if (mPage >= 2) {
                    // Load-more runs only after at least one non-empty page has arrived, when
                    // mPage is 2 or more; until then, the first page comes only from the initial
                    // or pull-to-refresh loads.
                    loadCmsFromNetTask();
                }
            }

            // Fresco image requests are paused during a fling and resumed in every other scroll
            // state.
            if (scrollState == SCROLL_STATE_FLING) {
                Fresco.getImagePipeline().pause();
            } else {
                Fresco.getImagePipeline().resume();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // totalItemCount includes the header rows, which matches getLastVisiblePosition.
            mLastVisiblePosition = mListView.getLastVisiblePosition();
            mTotalItem = totalItemCount;

            View v = view.getChildAt(0);
            // The fade is recomputed only while the gallery header, or the pull-to-refresh loading
            // view resting at top 0, is the first child; once the header scrolls out of view, the
            // bar keeps its last alpha.
            if (v == mHeaderGalleryHeaderView
                    || (v != null && v == mRefreshListView.getHeaderLoadingViewParent()
                    && v.getTop() == 0)) {
                // delta is the remaining visible height of the fade range: a header top of 0 gives
                // the full mEndFadePosition, which is transparent, and scrolling up by that much
                // gives 0, which is fully opaque.
                int delta = (v != null ? v.getTop() : 0) + mEndFadePosition;
                setTitleBarTranslate(interpolate(delta));
            }
        }
    };
    @Override
    public void onResume() {
        super.onResume();
        // The sign button is refreshed only when this fragment is the selected tab.
        if (mActivity.getCurrentSelected() == mActivity.getPosition(this)) {
            Fresco.getImagePipeline().resume();
            BbsUserInfoDetail userInfoDetail = LoginManager.getInstance().mBbsUserInfoDetail;
            // checkSign returns false after starting a fetch, and that fetch's subscriber updates
            // the button itself; otherwise the cached sort is applied here.
            if(userInfoDetail != null && checkSign()) {
                updateQiandaoInfo(userInfoDetail.sort);
            }
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * Current search bar background alpha, set by setTitleBarTranslate and saved across
     * recreation.
     */
    private int mAlpha = 0;
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(android.os.Message msg) {
            return false;
        }
    };


    private LoginManager.AccountListener mAccountListener = new LoginManager.AccountListener() {
        @Override
        public void onLogin(String userId, String authToken, String security) {
            LogUtil.d("Qiandao", "onLogin");
            // After login the sign state is fetched, so the button can switch to the signed label.
            checkSign();
        }

        @Override
        public void onLogout() {
        }

        @Override
        public void onInvalidAuthonToken() {

        }
    };

    private View.OnClickListener mQiandaoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A user who is not logged in is sent to the login check. Without a configured sign
            // action, or with type "sign_exe", the built-in sign task runs; any other action type
            // is dispatched through the generic handler.
            if (!LoginManager.getInstance().hasLogin()) {
                TrackUtil.track("1_head_sign", null);
                mActivity.checkLogin();
            } else if (searchBarEntity == null || searchBarEntity.getSignAction() == null
                        || TextUtils.isEmpty(searchBarEntity.getSignAction().action_type)
                        || searchBarEntity.getSignAction().action_type.equals("sign_exe")) {
                // 默认为无配置 按照老版签到来处理
                TrackUtil.track("1_head_sign", null);
                AsyncTaskUtils.exeNetWorkTask(new NewQiandaoTask());
            } else {
                // 有配置，分发
                DispatchActionEntity actionEntity = searchBarEntity.getSignAction();
                Utils.DispatchAction.dispatch(actionEntity, mActivity);
            }
        }
    };
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Search opens plugin 300001 in mode 3; scan opens plugin 800001 in mode 8, without a
            // header, with FLAG_FULLSCREEN given as both the window flags and their mask.
            switch (v.getId()) {
                case R.id.home_title_search:
                    TrackUtil.track("1_head_search",null);
                    new UIHelper.PluginBuilder("300001", 3).startActivity(v.getContext());
                    break;
                case R.id.search_bar_scan:
                    TrackUtil.track("1_head_scan",null);
                    Bundle bundle = new Bundle();
                    bundle.putInt("extra_window_flags",WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    bundle.putInt("extra_window_mask",WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    new UIHelper.PluginBuilder("800001", 8).noHeader().withExtBundle(bundle).startActivity(v.getContext());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Loads the cached home result from the database so that content can show before the network
     * replies.
     */
    private class LoadCmsFromDbTask extends AsyncTask<Void, Void, CmsApiManager.CmsListInfoResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoadingView.startLoading(false);
        }

        @Override
        protected CmsApiManager.CmsListInfoResult doInBackground(Void... params) {
            return CmsHomeDao.getInstance().getCmsHomeList();
        }

        @Override
        protected void onPostExecute(CmsApiManager.CmsListInfoResult result) {
            super.onPostExecute(result);

            // The same detach and finish guard as the network task, since the database read may
            // finish after the fragment has left.
            if (mActivity == null || mActivity.isFinishing() || !isAdded()) {
                return ;
            }

            // On a valid cache the loading view is stopped and the cached data is shown at once,
            // with mPage still 1, so it replaces the list.
            if (result != null && result.code == 200) {
                mLoadingView.stopLoading(true);
                mLoadingView.onFinish();
                updateBaseListView(result);
                updateListHeaderGalleryViewPager(result);

                // A network load follows the cache when there is no Artemis mode, the mode is not
                // inside, auto refresh is on, or the cached main list is empty; otherwise the
                // cache stands until the user refreshes.
                ArtemisMode am = ArtemisController.getInstance().getAm();
                // 需要自动刷新或缓存为空时加载网络数据
                if (am == null || ! am.inside() || am.isAuto_refresh() || result.mainList.isEmpty()) {
                    loadCmsFromNetTask();
                }
            } else {
                //从db加载失败时候就直接请求网络数据
                loadCmsFromNetTask();
            }
        }
    }

    /**
     * Performs the sign-in request off the main thread and shows the result in a popup.
     */
    private class NewQiandaoTask extends AsyncTask<Void,Void,SignResult> {

        @Override
        protected SignResult doInBackground(Void... params) {
            LogUtil.d("TIME TICK",System.currentTimeMillis() + " newSign");
            QiandaoApiManager.BaseResult baseResult = QiandaoApiManager.newSign();
            if (baseResult != null){
                Object data = baseResult.data;
                // Only data of type SignResult counts as a success; any other reply becomes null,
                // and the failure toast is shown.
                if (data != null && data instanceof SignResult){
                    return (SignResult) data;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(SignResult signResult) {
            if (mActivity == null || mActivity.isFinishing() || !isAdded()) {
                return;
            }
            LogUtil.d("TIME TICK",System.currentTimeMillis() + " newSign onPostExecute");
            if (signResult != null) {
                BbsUserInfoDetail mBbsUserInfoDetail = LoginManager.getInstance().mBbsUserInfoDetail;
                if (mBbsUserInfoDetail != null) {
                    // The shared user detail takes the new rank as its sort, so later calls to
                    // onPageSelected, onResume and checkSign see the user as signed.
                    mBbsUserInfoDetail.qiandaoSuccessInfo = new QiandaoSuccessInfo(signResult);
                    mBbsUserInfoDetail.sort = signResult.rank;
                }
                updateQiandaoInfo(signResult.rank);
                // The popup shows the total days and the first reward text, or an empty string
                // when the list is null or empty.
                SignInPopupWindow popupWindow = new SignInPopupWindow(mActivity, signResult.tdays
                        , signResult.reward == null || signResult.reward.isEmpty() ? "" : signResult.reward.get(0));
                popupWindow.show(rootView);
            } else {
                ToastUtil.show(R.string.myfragment_sign_failed);
            }
        }
    }

    /**
     * Holds the in-flight sign-info request; non-null means a fetch is running, so checkSign will
     * not start a second one.
     */
    private Observable<BaseResult> signListTask;

    /**
     * Maps remaining fade distance to alpha linearly. With mFadeDuration at 600: delta 600 or more
     * gives 0, delta 300 gives 247 × 0.5 = 123 after truncation, and delta 0 or below gives 247.
     */
    private int interpolate(int delta) {
        if (delta > mFadeDuration) {
            return 0;
        }
        if (delta <= 0) {
            return mMaxAlpha;
        }
        float temp = ((float) delta) / mFadeDuration;
        return (int) (mMaxAlpha * (1.0f - temp));
    }
    /**
     * Stores the alpha for saving and applies it to a mutated background, so the shared drawable
     * is untouched.
     */
    private void setTitleBarTranslate(int alpha) {
        mAlpha = alpha;
        if (searchBar != null) {
            searchBar.getBackground().mutate().setAlpha(alpha);
        }
    }

    private boolean checkSign(){
        BbsUserInfoDetail mBbsUserInfoDetail = LoginManager.getInstance().mBbsUserInfoDetail;
        // Returns true, with no request, when there is no user detail, the user has already
        // signed, or a fetch is in progress.
        if (mBbsUserInfoDetail == null || mBbsUserInfoDetail.sort != 0 || signListTask != null) {
            return true;
        }

        // Results are delivered on the main thread because the subscriber updates the button
        // views.
        signListTask = UserApi.getSignInfo().observeOn(AndroidSchedulers.mainThread());
        // A sign-info reply writes the sort and the info into the shared user detail before
        // updating the button; a reply of any other type is ignored.
        signListTask.subscribe(baseResult -> {
                    if (baseResult != null && baseResult.data instanceof QiandaoInfo) {
                        QiandaoInfo result = (QiandaoInfo) baseResult.data;
                        LogUtil.d(TAG, result.toString());
                        if (LoginManager.getInstance().mBbsUserInfoDetail != null) {
                            LoginManager.getInstance().mBbsUserInfoDetail.sort = result.getSort();
                            LoginManager.getInstance().mBbsUserInfoDetail.qiandaoInfo = result;
                        }
                        updateQiandaoInfo(result.getSort());
                    }
                }
                , throwable -> {
                    // Clearing the field on error or on completion lets a later call, such as one
                    // from onResume or login, fetch again.
                    LogUtil.e(TAG, throwable);
                    signListTask = null;
                }
                , () -> signListTask = null
        );
        // False tells the caller that a fetch has started and will update the button when it
        // replies.
        return false;
    }

    /**
     * A floating button is added over the root view only when the activity preference lists this
     * class's simple name in float_icon_views.
     */
    private void initActivity(ActivityController instance) {
        ActivityController.ActivityPref activityPref = instance.getActivityPref();
        if (activityPref != null && activityPref.float_icon_views != null && activityPref.float_icon_views.contains(this.getClass().getSimpleName())) {
            new FloatButton((FrameLayout) rootView);
        }
    }
}
