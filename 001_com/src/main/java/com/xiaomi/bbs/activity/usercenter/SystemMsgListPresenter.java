package com.xiaomi.bbs.activity.usercenter;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.fragment.BaseScreenView;
import com.xiaomi.bbs.fragment.SimpleListFragmentPresenter;
import com.xiaomi.bbs.model.SystemMsgInfo;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.UserApi;

import java.util.ArrayList;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

/**
 * One type of my messages (UserApi.MSG_*), page by page from the message server; a page that fails
 * can be asked for again. The message home's replies and likes tabs.
 */
abstract class SystemMsgListPresenter implements SimpleListFragmentPresenter {
    private static final int PAGE_SIZE = 20;

    final BaseScreenView view;
    final BaseDataAdapter<SystemMsgInfo.SystemMessage> adapter;
    private final int messageType;
    /**
     * The next page to ask for, from 1.
     */
    int page = 1;
    boolean hasMore = false;
    boolean loading = false;

    SystemMsgListPresenter(BaseScreenView view, BaseDataAdapter<SystemMsgInfo.SystemMessage> adapter, int messageType) {
        this.view = view;
        this.adapter = adapter;
        this.messageType = messageType;
    }

    /**
     * The action run when a page's request is subscribed (its LoadAction, which calls performLoad).
     */
    abstract Action0 loadAction();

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

    final void loadPage() {
        if (loading) {
            return;
        }
        UserApi.getSystemMsgList(page, PAGE_SIZE, messageType, 1)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadAction())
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

    final void startLoading() {
        loading = true;
        view.showLoading(page == 1);
    }

    @Override
    public void onItemClick(ListView parent, View view, int position, long id) {
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }
}
