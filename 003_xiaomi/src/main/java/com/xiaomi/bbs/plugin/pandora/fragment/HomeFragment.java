/*
 * Home tab screen: a pull-to-refresh list shows CMS entries, and its header view holds an
 * auto-scrolling gallery pager with a page indicator and a grid. onCreateView builds the header
 * before the list, then a local-database task shows any cached CMS result and always starts a
 * network page request after it. mPage is shared state between these paths: a value of 1 makes a
 * result replace the list, and any higher value makes it append. Scroll events fade the title bar
 * background and load the next page at the bottom. Sign-in status is fetched and submitted through
 * async tasks that update the title bar tip and the shared LoginManager user detail.
 */
package com.xiaomi.bbs.plugin.pandora.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.adapter.HomeGalleryPagerAdapter;
import com.xiaomi.bbs.adapter.HomeGridAdapter;
import com.xiaomi.bbs.adapter.HomeThemeListAdapter;
import com.xiaomi.bbs.dao.CmsHomeDao;
import com.xiaomi.bbs.fragment.BaseFragment;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.model.CmsApiManager;
import com.xiaomi.bbs.model.CmsMainEntity;
import com.xiaomi.bbs.model.GalleryEntity;
import com.xiaomi.bbs.model.QiandaoApiManager;
import com.xiaomi.bbs.model.QiandaoInfo;
import com.xiaomi.bbs.model.QiandaoSuccessInfo;
import com.xiaomi.bbs.plugin.PluginActivityRoot;
import com.xiaomi.bbs.plugin.pandora.R;
import com.xiaomi.bbs.ui.SignInPopupWindow;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.ScreenInfo;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.UIAdapter;
import com.xiaomi.bbs.widget.AutoScrollViewPager;
import com.xiaomi.bbs.widget.EmptyLoadingViewPlus;
import com.xiaomi.bbs.business.feedback.feedbacklist.NoScrollGridView;
import com.xiaomi.bbs.widget.indicator.BbsCirclePageIndicator;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment {
    /**
     * getSimpleName yields "HomeFragment", which is the same tag this class's own name would give.
     */
    private static final String TAG = com.xiaomi.bbs.activity.main.tabfragment.home.HomeFragment.class.getSimpleName();

    private PullToRefreshListView mRefreshListView;

    /**
     * 成员变量
     */
    private AutoScrollViewPager mViewPager;
    private HomeGalleryPagerAdapter mPagerAdapter;
    private BbsCirclePageIndicator mIndicator;
    private NoScrollGridView mGridView;
    private HomeGridAdapter mHomeGridAdapter;
    private HomeThemeListAdapter mListAdapter;
    private View mHeaderGalleryHeaderView;
    private ImageLoader mImageLoader;
    private EmptyLoadingViewPlus mLoadingView;
    /**
     * Pager position saved in onSaveInstanceState; 0 means none was saved, and updateIndicator
     * then centres the pager instead of restoring it.
     */
    private int mCurrentItemIndex = 0;
    /**
     * Next page to request. It is 1 at start and after a pull-down refresh, and it advances only
     * after a successful, non-empty, current network result.
     */
    private int mPage = 1;
    private AccountActivity mActivity;
    private ListView mListView;
    /**
     * Written in onScroll and read in onScrollStateChanged to detect that the final row is
     * visible.
     */
    private int mLastVisiblePosition;
    private int mTotalItem;
    /**
     * Sent with every network page request, together with the page number.
     */
    private static final int OFFSET = 20;
    /**
     * Passed to startAutoScroll each time gallery data arrives.
     */
    private static final int GALLERY_START_PLAY_DELAY = 4000;
    private View rootView;
    // 需要渐变的开始位置
    private int mStartFadePosition = 0;
    // 需要渐变的结束位置
    private int mEndFadePosition = UIAdapter.getInstance().getHeightPixelFromDip(198);
    // 需要渐变的总距离
    private int mFadeDuration = mEndFadePosition - mStartFadePosition;
    // 97%的透明度
    private int mMaxAlpha = (int) (255 * 0.97);
    // 头部标题栏
    private View searchBar;
    // 签到文字描述
    private TextView searchBarCheckInTip;
    // 搜索
    private View searchBarSearch;
    // 发帖
    private View searchBarPost;
    // 签到
    private View searchBarCheckIn;

    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    };
    /**
     * A login re-fetches sign-in status so the tip matches the new account; logout and token
     * invalidation leave the tip unchanged.
     */
    private LoginManager.AccountListener mAccountListener = new LoginManager.AccountListener() {
        @Override
        public void onLogin(String userId, String serviceToken, String security) {
            QiandaoListTask task = new QiandaoListTask();
            AsyncTaskUtils.exeNetWorkTask(task);
        }

        @Override
        public void onInvalidAuthonToken() {
        }

        @Override
        public void onLogout() {
        }

    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be an AccountActivity or this cast throws; the listener added
        // here is removed again in onDestroy.
        mActivity = (AccountActivity) activity;
        LoginManager.getInstance().addLoginListener(mAccountListener);
    }

    @Override
    public void onPageSelected(int position) {
        // A missing user detail is treated as sort 0, the not-yet-signed state.
        BbsUserInfoDetail bbsUserInfoDetail = LoginManager.getInstance().mBbsUserInfoDetail;
        if (bbsUserInfoDetail != null) {
            updateQiandaoInfo(bbsUserInfoDetail.sort);
        } else {
            updateQiandaoInfo(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        /** Stop image loader thread */
        if (mImageLoader != null) {
            mImageLoader.stop();
        }
        // Pairs with the registration in onAttach, so the singleton stops calling into a destroyed
        // fragment.
        LoginManager.getInstance().removeLoginListener(mAccountListener);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mImageLoader = ImageLoader.getInstance();
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // initData must run first because initBaseListView passes mActivity to the adapter;
        // initView must run before the database task because that task's onPreExecute uses
        // mLoadingView.
        initData();
        initView(rootView);
        AsyncTaskUtils.exe(BbsApp.ASYNC_EXECUTOR_LEVEL_LOCAL_IO, new LoadCmsFromDbTask());

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mViewPager != null) {
            // Kept so updateIndicator can restore this position after recreation instead of
            // recentring.
            mCurrentItemIndex = mViewPager.getCurrentItem();
        }
    }

    private void initData() {
        this.mPage = 1;
        mActivity = (AccountActivity) getActivity();
    }

    public ListView getListView() {
        return mListView;
    }
    private AbsListView.OnScrollListener mPauseScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            LogUtil.d(TAG, String.format("mLastVisiblePosition:%d, mTotalItem:%d, mPage:%d",
                    mLastVisiblePosition, mTotalItem, mPage));
            /**
             * 加载下一页
             */
            if (mLastVisiblePosition + 1 == mTotalItem && scrollState == SCROLL_STATE_IDLE
                    && mPage >= 2) {
                // Reached only when the last row is visible, scrolling has stopped, and mPage is
                // at least 2, meaning a first page has already loaded; page 1 itself comes from
                // the database task or a pull-down.
                loadCmsFromNetTask();
            }
            // Image loading is paused only during a fling and resumed for any other state, which
            // keeps fast scrolling smooth.
            if (scrollState == SCROLL_STATE_FLING) {
                mImageLoader.pause();
            } else {
                mImageLoader.resume();
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {

            // Scroll offset for the title bar fade: when the gallery header is the first child,
            // the offset is 198dp plus its top, which is zero or negative. Example: if the header
            // has scrolled up by 99dp, the offset is 198 - 99 = 99dp and the alpha is half of 247,
            // giving 123.
            mLastVisiblePosition = mListView.getLastVisiblePosition();
            mTotalItem = totalItemCount;

            int resultOffset = 0;
            View childAt = absListView.getChildAt(0);
            if (childAt == mHeaderGalleryHeaderView) {
                resultOffset += mEndFadePosition;
            } else {
                // The pull-to-refresh loading view sitting at top 0 counts as "not scrolled",
                // which gives the full offset and therefore a transparent bar.
                if (childAt != null
                        && childAt == mRefreshListView.getHeaderLoadingViewParent()
                        && childAt.getTop() == 0) {
                    resultOffset += mEndFadePosition;
                }
            }
            // With any other first child, the header has left the screen; the alpha is then left
            // at its last value rather than recomputed.
            if (resultOffset == 0) {
                return;
            }
            resultOffset += childAt != null ? childAt.getTop() : 0;

            final int alpha = interpolate(resultOffset);
            setTitleBarTranslate(alpha);

        }
    };
    /**
     * Each button opens PluginActivityRoot with a plugin id and URI in the extras, except sign-in,
     * which submits directly.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.home_title_search:
                    Intent i = new Intent(mActivity, PluginActivityRoot.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("extra_plugin_id", "300001");
                    bundle.putString("extra_plugin_uri",
                            "http://api.bbs.example/bbsapp/forum/submodule/v/4/plugin/3");

                    i.putExtras(bundle);
                    startActivity(i);
                    break;
                case R.id.search_bar_scan:
                    String uri = "http://api.bbs.example/bbsapp/forum/submodule/v/4/plugin/8";
                    Intent intent = new Intent(getActivity(), PluginActivityRoot.class);

                    Bundle extBundle = new Bundle();
                    extBundle.putString("extra_plugin_id", "800001");
                    extBundle.putString("extra_plugin_uri", uri);
                    // The scan plugin is opened with the header flag false, the post plugin with
                    // it true, and search does not set the flag.
                    extBundle.putBoolean("extra_plugin_header", false);

                    intent.putExtras(extBundle);
                    startActivity(intent);
                    break;
                case R.id.search_bar_post:
                    // The toast is shown whenever checkLogin returns false or the user lacks the
                    // post right.
                    if (mActivity.checkLogin() && LoginManager.getInstance().mBbsUserInfo.rights.allowpost) {
                        Intent postIntent = new Intent(mActivity, PluginActivityRoot.class);
                        Bundle postBundle = new Bundle();
                        postBundle.putString("extra_plugin_id", "100001");
                        postBundle.putString("extra_plugin_uri",
                                "http://api.bbs.example/bbsapp/forum/submodule/v/4/plugin/1");
                        postBundle.putBoolean("extra_plugin_header", true);
                        postIntent.putExtras(postBundle);
                        startActivity(postIntent);
                    } else {
                        ToastUtil.show(getString(R.string.rights_allowpost_false));
                    }
                    break;
                case R.id.search_bar_sign:
                    // Without a login, only checkLogin is called and no sign-in request is sent.
                    if (LoginManager.getInstance().hasLogin()) {
                        QiandaoTask qiandaoTask = new QiandaoTask();
                        AsyncTaskUtils.exeNetWorkTask(qiandaoTask);
                    } else {
                        mActivity.checkLogin();
                    }
                    break;
            };
        }
    };

    private void initView(View contentView) {

        /** Init HeadView */
        initListHeaderGalleryViewPager();
        /** Init ListView */
        initBaseListView(contentView);

        /** Refresh Refreshable listview */
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // After a one-second delay on the main thread, mPage is reset to 1 so the result
                // replaces the list instead of appending to it.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPage = 1;
                        loadCmsFromNetTask();
                    }
                }, 1000);
            }

            // Left empty; paging is driven by the scroll listener instead.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        mRefreshListView.setOnPullStartListener(new PullToRefreshBase.OnPullStartListener() {
            @Override
            public void onPullStart(final PullToRefreshBase refreshView) {
                // The title bar is hidden while pulling and shown again once the view returns to
                // the RESET state.
                searchBar.setVisibility(View.GONE);
            }
        });
        mRefreshListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView,
                    PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                if (PullToRefreshBase.State.RESET == state) {
                    searchBar.setVisibility(View.VISIBLE);
                }
            }
        });

        mLoadingView = (EmptyLoadingViewPlus) contentView.findViewById(R.id.loading);
        mLoadingView.setPullToRefreshLayout(mRefreshListView);

        searchBar = contentView.findViewById(R.id.home_common_title);
        // mutate() gives this view its own drawable state, so the alpha changes do not reach other
        // users of the same drawable; the bar starts fully transparent.
        searchBar.getBackground().mutate().setAlpha(0);
        searchBarSearch = searchBar.findViewById(R.id.home_title_search);
        searchBarPost = searchBar.findViewById(R.id.search_bar_post);
        searchBarCheckIn = searchBar.findViewById(R.id.search_bar_sign);
        View scan = searchBar.findViewById(R.id.search_bar_scan);
        scan.setOnClickListener(mOnClickListener);
        searchBarCheckInTip = (TextView) searchBar.findViewById(R.id.search_bar_sign_tip);
        searchBarSearch.setOnClickListener(mOnClickListener);
        searchBarPost.setOnClickListener(mOnClickListener);
        searchBarCheckIn.setOnClickListener(mOnClickListener);

        // Without a login, the tip keeps its layout text until the account listener fires.
        if (LoginManager.getInstance().hasLogin()) {
            QiandaoListTask qiandaoListTask = new QiandaoListTask();
            AsyncTaskUtils.exeNetWorkTask(qiandaoListTask);
        }
    }

    /**
     * 更新签到信息
     */
    private void updateQiandaoInfo(int sort) {
        // sort 0 keeps the bar clickable; any other value removes the click listener, so a second
        // tap does nothing.
        if (sort == 0) {
            // Today is not signed yet.
            searchBarCheckIn.setOnClickListener(mOnClickListener);
            searchBarCheckInTip.setText("签到");
        } else {
            searchBarCheckIn.setOnClickListener(null);
            searchBarCheckInTip.setText("已签");
        }
    }

    private void initListHeaderGalleryViewPager() {
        /** Initial data & viewpager */
        mHeaderGalleryHeaderView = LayoutInflater.from(getActivity()).inflate(
                R.layout.home_header_gallery_pager, null, false);
        mViewPager = (AutoScrollViewPager)mHeaderGalleryHeaderView
                .findViewById(R.id.home_gallery_viewpager);
        mViewPager.setStopScrollWhenTouch(true);
        mViewPager.setStopScrollWhenTouched(false);
        mPagerAdapter = new HomeGalleryPagerAdapter(getActivity());
        mViewPager.setAdapter(mPagerAdapter);

        /** Initial indicator */
        mIndicator = (BbsCirclePageIndicator)mHeaderGalleryHeaderView
                .findViewById(R.id.home_gallery_indicator);

        /** Set gridview */
        mGridView = (NoScrollGridView)mHeaderGalleryHeaderView
                .findViewById(R.id.home_grid_view);
        // The header is inflated without a parent; initBaseListView attaches it as a list header,
        // which is why this method must run first.
        mHomeGridAdapter = new HomeGridAdapter(getActivity());
        mGridView.setAdapter(mHomeGridAdapter);

    }

    private void initBaseListView(View contentView) {
        mRefreshListView = (PullToRefreshListView)contentView.findViewById(R.id.rabbit_listview);
        mListView = mRefreshListView.getRefreshableView();
        mListAdapter = new HomeThemeListAdapter(mActivity, getString(R.string.shequ_bbs_home));
        mListView.setOnScrollListener(mPauseScrollListener);
        // The header is added before setAdapter, which older Android list views require.
        mListView.addHeaderView(mHeaderGalleryHeaderView);
        mListView.setAdapter(mListAdapter);
    }

    /**
     * Reads the cached CMS result on the local-IO executor so cached content can appear before the
     * network responds.
     */
    private class LoadCmsFromDbTask
            extends AsyncTask<Void, Void, CmsApiManager.CmsListInfoResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoadingView.startLoading(false);
        }

        @Override
        protected CmsApiManager.CmsListInfoResult doInBackground(Void... voids) {
            return CmsHomeDao.getInstance().getCmsHomeList();

        }

        @Override
        protected void onPostExecute(CmsApiManager.CmsListInfoResult cmsListInfoResult) {
            super.onPostExecute(cmsListInfoResult);
            // Skips UI work if the fragment was detached or its activity is finishing while the
            // read ran.
            if (mActivity == null || mActivity.isFinishing() || !isAdded()) {
                return;
            }
            // mPage is still 1 here, so a cached result replaces the list.
            if (cmsListInfoResult != null && cmsListInfoResult.code == CmsApiManager.CODE_SUCCESS) {
                mLoadingView.stopLoading(true);
                mLoadingView.onFinish();
                updateBaseListView(cmsListInfoResult);
                updateListHeaderGalleryViewPager(cmsListInfoResult);
            }
            // Called on both a cache hit and a miss, so the network always refreshes page mPage.
            loadCmsFromNetTask();
        }
    }
    /**
     * Load data from cms
     */
    public void loadCmsFromNetTask() {
        // The page is captured at launch and compared again on completion. Example: two requests
        // for page 2 are sent; the first success sets mPage to 3, so the second is dropped because
        // 2 != 3. A pull-down that resets mPage to 1 likewise discards a pending page-3 result.
        final int requestPage = mPage;
        AsyncTask<Void, Void, CmsApiManager.CmsListInfoResult> asyncTask = new AsyncTask<Void, Void, CmsApiManager.CmsListInfoResult>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mLoadingView.startLoading(true);

            }

            @Override
            protected CmsApiManager.CmsListInfoResult doInBackground(Void... params) {
                // Runs on the network executor chosen at the bottom of this method.
                return CmsApiManager.getCmsInfoList(requestPage, OFFSET);
            }

            @Override
            protected void onPostExecute(final CmsApiManager.CmsListInfoResult cmsListInfoResult) {
                super.onPostExecute(cmsListInfoResult);
                if (mActivity == null || mActivity.isFinishing() || !isAdded()) {
                    return;
                }
                // A result for a page other than the current next page is stale and is dropped.
                if (cmsListInfoResult != null && cmsListInfoResult.code == CmsApiManager.CODE_SUCCESS && requestPage == mPage) {
                    updateBaseListView(cmsListInfoResult);
                    updateListHeaderGalleryViewPager(cmsListInfoResult);

                    if (cmsListInfoResult.mainList != null
                            && cmsListInfoResult.mainList.size() > 0) {
                        LogUtil.d(TAG,
                                String.format("result.page:%d, mPage:%d", cmsListInfoResult.page,
                                        mPage));
                        // mPage advances from the server's page field, not from requestPage; an
                        // empty list leaves mPage unchanged, so the same page is requested next
                        // time.
                        mPage = cmsListInfoResult.page + 1;
                    }

                }

                // The loading view is stopped on every outcome, including failure and stale
                // results.
                mLoadingView.stopLoading(true);
                mLoadingView.onFinish();
            }
        };
        AsyncTaskUtils.exe(BbsApp.ASYNC_EXECUTOR_LEVEL_NETWORK, asyncTask);
    }

    /**
     * Update cms base listview
     */
    public void updateBaseListView(CmsApiManager.CmsListInfoResult result) {
        // Callers run before mPage advances, so mPage still equals the requested page. Example:
        // page 1 replaces the list, mPage becomes 2, and page 2 is then appended.
        if (result != null && result.mainList != null) {
            if (mPage == 1) {
                mListAdapter.updateData(result.mainList);
            } else {
                // The new entries are appended to the list returned by getData, and that list is
                // handed back to the adapter.
                ArrayList<CmsMainEntity> nowList = mListAdapter.getData();
                nowList.addAll(result.mainList);
                mListAdapter.updateData(nowList);
            }
        }
    }

    /**
     * Update cms listview header viewpager
     */
    public void updateListHeaderGalleryViewPager(CmsApiManager.CmsListInfoResult result) {
        if (result != null && result.galleryList != null) {
            // The adapter receives a new ArrayList copied from galleryList, so it does not hold
            // the result's list.
            mPagerAdapter.updateData(new ArrayList<GalleryEntity>(result.galleryList));
            // The indicator is shown only for two or more gallery items, and auto-scroll restarts
            // on every update.
            if (result.galleryList.size() > 1) {
                updateIndicator();
                mIndicator.setVisibility(View.VISIBLE);
            } else {
                mIndicator.setVisibility(View.GONE);
            }
            mViewPager.startAutoScroll(GALLERY_START_PLAY_DELAY);
        }

        // The grid is replaced only for a non-empty gridList; a null or empty list keeps the
        // previous grid.
        if (result != null && result.gridList != null && result.gridList.size() > 0){
            mHomeGridAdapter.clear();
            mHomeGridAdapter.updateAdapter(result.gridList);
        }
    }

    private void updateIndicator() {
        // Taken from the pager adapter after its data has been updated, so the indicator matches
        // the new gallery.
        final int realCount = mPagerAdapter.getReallyCount();
        mIndicator.setVisibility(View.VISIBLE);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setRealCount(realCount);
        mIndicator.setSnap(true);
        mIndicator.setCentered(false);
        mIndicator.setRighted(true);
        mIndicator.setRadius(4 * ScreenInfo.getInstance().getScreenDensity());
        mIndicator.setPageColor(0x50cccccc);
        mIndicator.setFillColor(0x80cccccc);
        mIndicator.setStrokeColor(0x80cccccc);
        mIndicator.setStrokeWidth(0.0f);
        // set current item
        if (mCurrentItemIndex == 0 || mCurrentItemIndex >= 500) {
            // Picks the largest multiple of realCount not above 250. Example: with realCount 3,
            // 250 % 3 = 1, so the item is 249.
            mViewPager.setCurrentItem(500 / 2 - ((500 / 2) % realCount));
        } else {
            mViewPager.setCurrentItem(mCurrentItemIndex);
        }
    }

    // set the layout param of the module cell
    private LinearLayout.LayoutParams genModuleCellParams(boolean isPaddingRight) {
        // Each cell is a quarter of the screen width. With a right gap, the cell loses 1px of
        // width and gains 1px of margin, so it still takes a quarter. Example: on a 1080px screen,
        // 270 becomes 269 plus a 1px margin.
        int scrWidth = ScreenInfo.getInstance().getScreenWidth() + 0;
        int rightMargin = 0;
        int width = scrWidth / 4;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);

        if (isPaddingRight) {
            final int px = 1;
            lp.width = lp.width - px;
            lp.rightMargin = rightMargin + px;
        }

        return lp;
    }

    private ImageView drawSeparator() {
        // Builds an ImageView showing the separator_line drawable for this fragment's activity.
        Drawable dividerLine = getResources().getDrawable(R.drawable.separator_line);
        ImageView separatorLine = new ImageView(getActivity());
        separatorLine.setImageDrawable(dividerLine);

        return separatorLine;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mImageLoader != null) {
            // Resume and pause follow the fragment lifecycle, so images are loaded only while the
            // screen is in the foreground.
            mImageLoader.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mImageLoader != null) {
            mImageLoader.pause();
        }
    }

    /**
     * 标题栏渐变效果
     */
    private void setTitleBarTranslate(int alpha) {
        if (searchBar != null) {
            // The same mutated background as in initView, so only this bar changes.
            searchBar.getBackground().mutate().setAlpha(alpha);
        }
    }

    /**
     * 根据偏移量得出一个从mMaxAlpha->0的线性渐变
     */
    private int interpolate(int resultOffset) {
        // Linear map from offset to alpha. An offset above the fade distance gives 0, an offset of
        // zero or less gives 247, and anything in between gives (1 - offset/distance) * 247.
        // Example: a quarter of the distance gives 0.75 * 247, which is 185.
        int zAlpha = 0;
        if (resultOffset > mFadeDuration) {
            zAlpha = 0;
        } else if (resultOffset <= 0) {
            zAlpha = mMaxAlpha;
        } else {
            final float t = (float) resultOffset / mFadeDuration;
            zAlpha = (int) ((1 - t) * mMaxAlpha);
        }
        return zAlpha;
    }

    private class QiandaoTask extends AsyncTask<Void, Void, QiandaoSuccessInfo> {
        @Override
        protected QiandaoSuccessInfo doInBackground(Void... params) {
            // Submits the sign-in on a background thread; a null result is treated as failure.
            return QiandaoApiManager.sign();
        }

        @Override
        protected void onPostExecute(QiandaoSuccessInfo qiandaoInfo) {
            super.onPostExecute(qiandaoInfo);
            if (qiandaoInfo != null) {
                int sort = qiandaoInfo.getSort();
                // The shared user detail is updated before the attachment check, so onPageSelected
                // sees the new sort even if this fragment has gone.
                BbsUserInfoDetail bbsUserInfoDetail = LoginManager.getInstance().mBbsUserInfoDetail;
                if (bbsUserInfoDetail != null) {
                    // update bbs user info
                    bbsUserInfoDetail.qiandaoSuccessInfo = qiandaoInfo;
                    bbsUserInfoDetail.sort = sort;
                }
                if (mActivity == null || mActivity.isFinishing() || !isAdded()) {
                    return;
                }
                updateQiandaoInfo(sort);
                // The popup is anchored to rootView and shows the day count from the result
                // together with fixed award texts.
                SignInPopupWindow signInPopupWindow = new SignInPopupWindow(mActivity, qiandaoInfo.getDays(), "+2经验");
                signInPopupWindow.setDays(qiandaoInfo.getDays())
                        .setTodayAward("+2经验")
                        .setTomorrowAward("明天签到将获得2经验");
                signInPopupWindow.show(rootView);
            } else {
                ToastUtil.show(R.string.myfragment_sign_failed);
            }
        }
    }

    private class QiandaoListTask extends AsyncTask<Void, Void, QiandaoInfo> {
        @Override
        protected QiandaoInfo doInBackground(Void... params) {
            // Fetches current sign-in status; it runs at view creation when logged in and after
            // every login.
            return QiandaoApiManager.getList();
        }

        @Override
        protected void onPostExecute(QiandaoInfo qiandaoInfo) {
            super.onPostExecute(qiandaoInfo);
            if (qiandaoInfo != null) {
                LogUtil.d(TAG, qiandaoInfo.toString());
                BbsUserInfoDetail bbsUserInfoDetail = LoginManager.getInstance().mBbsUserInfoDetail;
                // Both the sort and the full info are cached on the shared user detail for later
                // onPageSelected calls; the tip is updated even when no detail exists.
                if (bbsUserInfoDetail != null) {
                    int sort = qiandaoInfo.getSort();
                    bbsUserInfoDetail.sort = sort;
                    bbsUserInfoDetail.qiandaoInfo = qiandaoInfo;
                }
                int sort = qiandaoInfo.getSort();
                updateQiandaoInfo(sort);
            }
        }
    }
}
