package com.xiaomi.bbs.activity.usercenter;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.xiaomi.bbs.activity.usercenter.adapter.ReplyListAdapter;
import com.xiaomi.bbs.fragment.BaseScreenView;
import com.xiaomi.bbs.fragment.SimpleListFragmentPresenter;
import com.xiaomi.bbs.model.SystemMsgInfo;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.UserApi;

import java.util.ArrayList;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The replies to my posts, page by page from the message server; a page that fails can be asked for again.
 */
public class ReplyListPresenter implements SimpleListFragmentPresenter {
    private static final int PAGE_SIZE = 20;

    final BaseScreenView view;
    final ReplyListAdapter adapter;
    /**
     * The next page to ask for, from 1.
     */
    int page = 1;
    boolean hasMore = false;
    boolean loading = false;

    public ReplyListPresenter(Context context, BaseScreenView view) {
        this.view = view;
        this.adapter = new ReplyListAdapter(context);
    }

    @Override
    public void loadData() {
        page = 1;
        loadPage();
    }

    @Override
    public void loadMore() {
        if (hasMore) {
            loadPage();
        }
    }

    private void loadPage() {
        if (loading) {
            return;
        }
        UserApi.getSystemMsgList(page, PAGE_SIZE, UserApi.MSG_REPLY, 1)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(ReplyListLoadAction.create(this))
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        finishLoading(false);
                        view.showError();
                    }

                    @Override
                    public void onNext(Object o) {
                        BaseResult result = (BaseResult) o;
                        boolean success = result != null && result.data instanceof SystemMsgInfo;
                        if (success) {
                            onPageLoaded((SystemMsgInfo) result.data);
                        }
                        finishLoading(success);
                    }
                });
    }

    private void onPageLoaded(SystemMsgInfo info) {
        ArrayList<SystemMsgInfo.SystemMessage> list = page == 1 ? new ArrayList<>() : adapter.getData();
        if (info.messageInfoList != null) {
            list.addAll(info.messageInfoList);
        }
        adapter.updateData(list);
        hasMore = page < info.pageCount;
        if (hasMore) {
            page++;
        }
    }

    private void finishLoading(boolean success) {
        loading = false;
        view.hideLoading(success);
        view.refreshComplete();
    }

    static void performLoad(ReplyListPresenter presenter) {
        presenter.loading = true;
        presenter.view.showLoading(presenter.page == 1);
    }

    /**
     * Asks again for the page that failed.
     */
    static void performRetry(ReplyListPresenter presenter) {
        presenter.loadPage();
    }

    @Override
    public void onItemClick(ListView parent, View view, int position, long id) {
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }
}
