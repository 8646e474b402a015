package com.xiaomi.bbs.activity.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.usercenter.adapter.SystemMessageListAdapter;
import com.xiaomi.bbs.fragment.SimpleListFragment2;
import com.xiaomi.bbs.fragment.SimpleListFragmentPresenter;
import com.xiaomi.bbs.model.SystemMsgInfo;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.UserApi;

import java.util.ArrayList;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The system notices, page by page; once the first page shows, every system notice is marked
 * read on the server. Tapping the empty view loads again.
 */
public class SystemMessageListFragment extends SimpleListFragment2 {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setPresenter(new LoadTask(this, context));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView.setText(R.string.no_system_message_hint);
        emptyView.setOnClickListener(SystemMessageClickListener.create(this));
        getListView().setEmptyView(emptyView);
        hideCover();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.system_message_title);
        getPresenter().loadData();
    }

    static void handleClick(SystemMessageListFragment fragment, View view) {
        if (view == fragment.emptyView) {
            fragment.getPresenter().loadData();
        }
    }

    /**
     * Marks every system notice read and hands the server's answer to the subscriber.
     */
    static void subscribeSystemMessages(Subscriber subscriber) {
        UserApi.readAllMessage(String.valueOf(UserApi.MSG_SYSTEM)).subscribe(subscriber);
    }

    static class LoadTask implements SimpleListFragmentPresenter {
        private static final int PAGE_SIZE = 20;

        final SystemMessageListFragment fragment;
        final SystemMessageListAdapter adapter;
        int page = 1;
        boolean hasMore = false;
        boolean loading = false;

        LoadTask(SystemMessageListFragment fragment, Context context) {
            this.fragment = fragment;
            this.adapter = new SystemMessageListAdapter(context);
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
            UserApi.getSystemMsgList(page, PAGE_SIZE, UserApi.MSG_SYSTEM, 1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(SystemMessageLoadAction.create(this))
                    .doAfterTerminate(SystemMessageRefreshAction.create(this))
                    .subscribe(new Observer() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            fragment.showError();
                        }

                        @Override
                        public void onNext(Object o) {
                            BaseResult result = (BaseResult) o;
                            if (result != null && result.data instanceof SystemMsgInfo) {
                                onPageLoaded((SystemMsgInfo) result.data);
                            }
                        }
                    });
        }

        private void onPageLoaded(SystemMsgInfo info) {
            boolean firstPage = page == 1;
            ArrayList<SystemMsgInfo.SystemMessage> list = firstPage ? new ArrayList<>() : adapter.getData();
            if (info.messageInfoList != null) {
                list.addAll(info.messageInfoList);
            }
            adapter.updateData(list);
            hasMore = page < info.pageCount;
            if (hasMore) {
                page++;
            }
            if (firstPage && !list.isEmpty()) {
                Observable.create(SystemMessageSubscribeFunc.getInstance())
                        .subscribeOn(Schedulers.io())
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
                            }
                        });
            }
        }

        static void performLoad(LoadTask task) {
            task.loading = true;
            task.fragment.showLoading(task.page == 1);
        }

        static void performRefresh(LoadTask task) {
            task.loading = false;
            task.fragment.hideLoading(!task.adapter.isEmpty());
            task.fragment.refreshComplete();
        }

        @Override
        public void onItemClick(ListView parent, View view, int position, long id) {
        }

        @Override
        public ListAdapter getAdapter() {
            return adapter;
        }
    }
}
