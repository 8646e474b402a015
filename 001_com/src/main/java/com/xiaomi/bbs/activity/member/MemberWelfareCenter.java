/*
 * Paged list of the user's welfare records. onAttach installs a presenter that requests pages
 * through UserApi.getUserWelfare, takes the results on the main thread and either replaces or
 * extends the adapter's data. The presenter owns the page counter, the hasMore and loading flags,
 * and the adapter. Every resume after the first asks it to reload.
 */
package com.xiaomi.bbs.activity.member;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.member.adapter.WelfareAdapter;
import com.xiaomi.bbs.activity.member.model.WelfareResult;
import com.xiaomi.bbs.fragment.SimpleListFragment;
import com.xiaomi.bbs.fragment.SimpleListFragmentPresenter;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.UserApi;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

public class MemberWelfareCenter extends SimpleListFragment {

    /**
     * Used both as the request size and as the end test: a page shorter than this means there are
     * no more pages.
     */
    private final int pageSize = 10;
    private boolean resumed = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setPresenter(new SimpleListFragmentPresenter() {
            private int page;
            private boolean hasMore;
            boolean loading;
            private WelfareAdapter adapter;

            {
                hasMore = false;
                loading = false;
                // hasMore starts false, so loadMore does nothing until a full first page has
                // arrived.
                adapter = new WelfareAdapter(context);
            }

            @Override
            public void loadData() {
                // loading turns true as soon as subscribe runs, so this restart from page 1 is
                // skipped while a request is still in flight.
                if (!loading) {
                    this.page = 1;
                    loadPage(page);
                }
            }

            @Override
            public void loadMore() {
                if (hasMore && !loading) {
                    // page already points past the last loaded page, because handleResult advances
                    // it after each full page.
                    loadPage(page);
                }
            }

            @Override
            public void onItemClick(ListView parent, View view, int position, long id) {

            }

            private void loadPage(int page) {
                UserApi.getUserWelfare(page, pageSize)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(() -> loading = true)
                        .doAfterTerminate(() -> {
                            loading = false;
                            TextView textView = MemberWelfareCenter.this.getEmptyView();
                            textView.setText("暂无福利记录");
                            MemberWelfareCenter.this.getListView().setEmptyView(textView);
                        })
                        .subscribe(new rx.Observer<BaseResult>() {
                            @Override
                            public void onNext(BaseResult BaseResult) {
                                onResult(BaseResult);
                            }

                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                            }

                            public void onResult(BaseResult BaseResult) {
                                // Only a non-null result whose data is a List reaches
                                // handleResult; anything else leaves the list, page and hasMore as
                                // they were.
                                if (BaseResult != null && BaseResult.data instanceof List<?>) {
                                    ArrayList<WelfareResult> results = (ArrayList<WelfareResult>) BaseResult.data;
                                    handleResult(results);
                                }
                            }
                        });
            }

            void handleResult(ArrayList<WelfareResult> results) {
                if (results != null) {
                    if (page == 1) {
                        adapter.updateData(results);
                    } else {
                        // Later pages are appended to the adapter's current list, and that same
                        // list is handed back to updateData.
                        ArrayList<WelfareResult> welfareResults = adapter.getData();
                        welfareResults.addAll(results);
                        adapter.updateData(welfareResults);
                    }
                    // For example, page 1 returns 10 items, so page becomes 2 and hasMore is true;
                    // page 2 then returns 4, which are appended, and hasMore turns false.
                    if (results.size() < pageSize) {
                        hasMore = false;
                    } else {
                        page++;
                        hasMore = true;
                    }
                }
            }

            @Override
            public ListAdapter getAdapter() {
                return adapter;
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("我的福利");
        getListView().setBackgroundResource(R.color.white);
    }

    @Override
    public void onResume() {
        super.onResume();
        // reload on every resume except the first one
        if (!resumed) {
            resumed = true;
        } else {
            // The reload goes through loadData, so it restarts at page 1 and is dropped if a
            // request is still running.
            SimpleListFragmentPresenter presenter = getPresenter();
            if (presenter != null) {
                presenter.loadData();
            }
        }
    }
}
