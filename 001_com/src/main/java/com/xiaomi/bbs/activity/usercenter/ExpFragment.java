/*
 * Shows the signed-in user's experience value and a paged experience log in a ListView. Views are
 * bound and the first page is requested on the first onResume only, and scrolling to the last row
 * while idle asks for the next page. Both requests deliver BaseResult responses whose ExpLogResult
 * data goes through updateExpLog, which replaces or appends rows and advances the shared paging
 * state in currentPage and hasMore. The end of each request is handled by an ExpRefreshAction
 * bound to this fragment.
 */
package com.xiaomi.bbs.activity.usercenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.usercenter.adapter.ExpLogAdapter;
import com.xiaomi.bbs.activity.usercenter.model.ExpLogResult;
import com.xiaomi.bbs.fragment.SimpleFragment;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.UserApi;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class ExpFragment extends SimpleFragment {
    ListView listView;
    TextView emptyView;
    private View rootView;
    private TextView expValueView;

    private ExpLogAdapter expLogAdapter;
    /**
     * Rows requested per page; passed to UserApi.expLog together with currentPage.
     */
    private final int pageSize = 20;
    /**
     * Page number the next request asks for; loadFirstPage resets it to 1, and updateExpLog
     * advances it only after a page arrives and maxPage is larger.
     */
    private int currentPage = 1;
    /**
     * Set from the last response's maxPage; while it is false, loadNextPage does nothing, so no
     * next page is requested before the first page reports more.
     */
    private boolean hasMore = false;
    /**
     * True while a next-page request is pending, so loadNextPage does not ask for the same page twice.
     */
    private boolean loading = false;

    @Override
    protected int getLayoutRes() {
        return R.layout.exp_fragment_layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title view belongs to the host activity's window rather than this fragment's layout,
        // so it is found through the decor view.
        TextView titleBarTitle = (TextView) getActivity().getWindow().getDecorView().findViewById(R.id.title_bar_title);
        titleBarTitle.setText("经验");
    }

    @Override
    public void onResume() {
        super.onResume();
        // rootView doubles as an init flag: views are bound and page 1 is requested only on the
        // first resume, not on every return to the fragment.
        if (rootView == null) {
            initViews();
        }
    }

    private void initViews() {
        rootView = getRootView();
        listView = (ListView) rootView.findViewById(R.id.mListView);
        emptyView = (TextView) rootView.findViewById(R.id.empty_view);
        expValueView = (TextView) rootView.findViewById(R.id.expValueView);

        expLogAdapter = new ExpLogAdapter(getContext());
        listView.setAdapter(expLogAdapter);
        // The listener records positions in onScroll and acts in onScrollStateChanged, because
        // only the latter tells when scrolling has stopped.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int lastVisibleItem, totalItemCount;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getLastVisiblePosition is zero-based, so with 20 rows the last one is visible
                // when it returns 19 and 19 + 1 == 20; the check fires only when the list settles
                // to idle.
                if (lastVisibleItem  + 1 == totalItemCount && scrollState == SCROLL_STATE_IDLE) {
                    loadNextPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.lastVisibleItem = view.getLastVisiblePosition();
                this.totalItemCount = totalItemCount;
            }
        });
        hideCover();
        loadFirstPage();
    }

    private void loadFirstPage() {
        // Resetting to 1 makes updateExpLog replace the adapter data instead of appending to it.
        currentPage = 1;
        // Results are observed on the main thread because updateExpLog touches views and the
        // adapter.
        UserApi.expLog(currentPage, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(ExpRefreshAction.create(this))
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object response) {
                        handleResponse((BaseResult) response);
                    }

                    // Null results and data that is not an ExpLogResult are ignored, leaving the
                    // list unchanged.
                    public void handleResponse(BaseResult result) {
                        if (result != null && result.data instanceof ExpLogResult) {
                            updateExpLog((ExpLogResult) result.data);
                        }
                    }
                });
    }

    // Runs after the first page request terminates.
    static void showEmptyViewAfterFirstPage(ExpFragment fragment) {
        // Attaching the empty view only at this point keeps it hidden while the still-empty list
        // is loading.
        fragment.listView.setEmptyView(fragment.emptyView);
    }

    private void loadNextPage() {
        // Stops requests past the last page and a second request while one is pending, since the
        // scroll callback can fire repeatedly at the bottom.
        if (!hasMore || loading) {
            return;
        }
        loading = true;
        // currentPage already points at the next page, because updateExpLog increments it after
        // each page arrives.
        UserApi.expLog(currentPage, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(ExpRefreshAction.create(this))
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {
                        // Clearing the flag on completion and on error lets a later scroll
                        // continue or retry paging.
                        loading = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        loading = false;
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object response) {
                        handleResponse((BaseResult) response);
                    }

                    public void handleResponse(BaseResult result) {
                        if (result != null && result.data instanceof ExpLogResult) {
                            updateExpLog((ExpLogResult) result.data);
                        }
                    }
                });
    }

    // Runs after a page request terminates.
    static void performRefresh(ExpFragment fragment) {
        // Reassigning the same empty view after every page only refreshes which of the list and
        // the empty view is shown.
        fragment.listView.setEmptyView(fragment.emptyView);
    }

    private void updateExpLog(ExpLogResult expLog) {
        // The experience total comes from the cached login info, not from the log response, and
        // stays unchanged when no user info is cached.
        BbsUserInfoDetail userInfo = LoginManager.getInstance().getBbsUserInfoDetail();
        if (userInfo != null) {
            expValueView.setText(userInfo.experience);
        }
        if (expLog != null) {
            List<ExpLogResult.ExpLog> dataList = expLog.expLogList;
            // currentPage still names the page just received, since it is incremented below; page
            // 1 replaces the rows and later pages append.
            if (currentPage == 1) {
                expLogAdapter.updateData(dataList);
            } else {
                // New rows are appended to the list the adapter returns, and the combined list is
                // handed back through updateData.
                ArrayList<ExpLogResult.ExpLog> allData = expLogAdapter.getData();
                allData.addAll(dataList);
                expLogAdapter.updateData(allData);
            }
            Integer maxPage = expLog.maxPage;
            // With maxPage 3, currentPage goes 1→2 and then 2→3 with hasMore true; after that, 3 <
            // 3 fails and hasMore turns false. A null maxPage also ends paging.
            if (maxPage != null && currentPage < maxPage) {
                hasMore = true;
                currentPage += 1;
            } else {
                hasMore = false;
            }
        }
    }
}
