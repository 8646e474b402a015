/*
 * Shows the gold balance and a paged log from UserApi.coinLog in a ListView. Views are bound once,
 * on the first onResume, which also asks for page 1; further pages load when the list comes to
 * rest at its last row. Each answer is observed on the main thread, with helper actions setting
 * the loading flag on subscribe and clearing it, plus attaching the empty view, once the stream
 * ends. currentPage, hasMore and loading are state shared by loadPage, updateCoinLog and the retry
 * path.
 */
package com.xiaomi.bbs.activity.usercenter;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.member.MemberCenterFragment;
import com.xiaomi.bbs.activity.usercenter.adapter.CoinLogAdapter;
import com.xiaomi.bbs.activity.usercenter.model.CoinLogResult;
import com.xiaomi.bbs.fragment.SimpleFragment;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.UserApi;
import com.xiaomi.bbs.util.Utils;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

/**
 * My gold: the balance and the log of gold earned and paid, page by page; the pay button leads to
 * the member centre, where gold is spent. A failed first page can be retried from the empty view.
 */
public class GoldFragment extends SimpleFragment {
    ListView listView;
    TextView emptyView;
    private View rootView;
    private TextView goldValueView;
    private CoinLogAdapter coinLogAdapter;
    /**
     * Page numbers start at 1; currentPage holds the next page to ask for.
     */
    private int currentPage = 1;
    /**
     * Set only from the server's maxPage in updateCoinLog; false makes loadPage ignore requests
     * past page 1.
     */
    private boolean hasMore = false;
    /**
     * True from subscribe until the stream ends, so scrolls or clicks meanwhile start no second
     * request.
     */
    private boolean loading = false;

    @Override
    protected int getLayoutRes() {
        return R.layout.gold_fragment_layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // rootView doubles as an init-once flag, so coming back to the fragment does not rebuild
        // the list or reload it.
        if (rootView == null) {
            initViews();
        }
    }

    private void initViews() {
        rootView = getRootView();
        listView = (ListView) rootView.findViewById(R.id.mListView);
        emptyView = (TextView) rootView.findViewById(R.id.empty_view);
        goldValueView = (TextView) rootView.findViewById(R.id.goldValueView);
        rootView.findViewById(R.id.goldPayView).setOnClickListener(GoldPayClickListener.create(this));
        emptyView.setOnClickListener(GoldClickListener.create(this));

        coinLogAdapter = new CoinLogAdapter(getContext());
        listView.setAdapter(coinLogAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int lastVisibleItem, totalItemCount;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads on coming to rest with the last row shown: with 20 rows, last visible
                // position 19 gives 19 + 1 == 20.
                if (lastVisibleItem + 1 == totalItemCount && scrollState == SCROLL_STATE_IDLE) {
                    loadPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.lastVisibleItem = view.getLastVisiblePosition();
                this.totalItemCount = totalItemCount;
            }
        });
        hideCover();
        currentPage = 1;
        loadPage();
    }

    private void loadPage() {
        // Page 1 always goes through unless a load is running; later pages also need hasMore.
        if (loading || (currentPage > 1 && !hasMore)) {
            return;
        }
        UserApi.coinLog(currentPage)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(GoldLoadAction.create(this))
                .doAfterTerminate(GoldRefreshAction.create(this))
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // The text shows only once performRefresh sets emptyView as the list's
                        // empty view and the list has no rows.
                        emptyView.setText(R.string.loading_view_error);
                    }

                    @Override
                    public void onNext(Object response) {
                        BaseResult result = (BaseResult) response;
                        if (result != null && result.data instanceof CoinLogResult) {
                            updateCoinLog((CoinLogResult) result.data);
                        } else {
                            emptyView.setText(R.string.loading_view_error);
                        }
                    }
                });
    }

    private void updateCoinLog(CoinLogResult coinLog) {
        if (coinLog.getCoins() != null) {
            goldValueView.setText(String.valueOf(coinLog.getCoins().intValue()));
        }
        // A good answer swaps any error text back to the no-log hint, so an empty log reads as
        // empty, not failed.
        emptyView.setText(R.string.no_gold_log_hint);
        List<CoinLogResult.CoinLog> dataList = coinLog.getList();
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        if (currentPage == 1) {
            coinLogAdapter.updateData(dataList);
        } else {
            // Later pages are appended to the adapter's current list and handed back, keeping the
            // earlier rows.
            ArrayList<CoinLogResult.CoinLog> allData = coinLogAdapter.getData();
            allData.addAll(dataList);
            coinLogAdapter.updateData(allData);
        }
        Integer maxPage = coinLog.getMaxPage();
        // With maxPage 3: page 1 gives 1 < 3, so currentPage becomes 2; page 2 moves it to 3; page
        // 3 gives 3 < 3 false, and loadPage then stops at its guard.
        hasMore = maxPage != null && currentPage < maxPage;
        if (hasMore) {
            currentPage += 1;
        }
    }

    static void performLoad(GoldFragment fragment) {
        fragment.loading = true;
    }

    static void performRefresh(GoldFragment fragment) {
        fragment.loading = false;
        // setEmptyView is called only here, after a load ends, so the empty text does not show
        // before the first answer.
        fragment.listView.setEmptyView(fragment.emptyView);
    }

    /**
     * Asks for the first page again, as after a failed load.
     */
    static void performRetry(GoldFragment fragment) {
        fragment.currentPage = 1;
        // Clearing hasMore with currentPage at 1 lets the guard pass and the answer replace the
        // adapter's rows.
        fragment.hasMore = false;
        fragment.loadPage();
    }

    /**
     * The empty view retries the first page while it shows a load error.
     */
    static void handleClick(GoldFragment fragment, View view) {
        if (view == fragment.emptyView && fragment.coinLogAdapter.getCount() == 0 && !fragment.loading) {
            GoldRetryAction.create(fragment).call();
        }
    }

    void openMemberCenter(View view) {
        Utils.DispatchAction.toFragment(view, MemberCenterFragment.class.getName(), null);
    }
}
