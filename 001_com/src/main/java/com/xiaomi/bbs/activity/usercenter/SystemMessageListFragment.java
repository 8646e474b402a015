/*
 * Pages through the system notices in a list fragment whose LoadTask is a paged presenter; the
 * load runs again on every resume and on a tap of the empty view. After a first page that brings
 * rows, a separate request on an io thread marks all system notices read on the server, its answer
 * discarded.
 */
package com.xiaomi.bbs.activity.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.usercenter.adapter.SystemMessageListAdapter;
import com.xiaomi.bbs.fragment.SimpleListFragment2;
import com.xiaomi.bbs.model.SystemMsgInfo;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.UserApi;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Actions;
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
        // Loading from onResume means coming back to this screen, for example from another
        // activity, asks the server again.
        getPresenter().loadData();
    }

    static void handleClick(SystemMessageListFragment fragment, View view) {
        // Only a click on the empty view reloads; any other view passed in is ignored.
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

    static class LoadTask extends PagedListPresenter<SystemMsgInfo.SystemMessage> {
        LoadTask(SystemMessageListFragment fragment, Context context) {
            super(fragment, new SystemMessageListAdapter(context));
        }

        @Override
        Observable<BaseResult> request(int page) {
            return UserApi.getSystemMsgList(page, PAGE_SIZE, UserApi.MSG_SYSTEM, 1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(SystemMessageLoadAction.create(this))
                    .doAfterTerminate(SystemMessageRefreshAction.create(this));
        }

        @Override
        void onResult(BaseResult result) {
            if (result != null && result.data instanceof SystemMsgInfo) {
                // page is read before showPage runs, and the mark-read request fires only when
                // that page was 1 and the adapter then holds rows, so an empty first page or a
                // later page marks nothing.
                boolean firstPage = page == 1;
                SystemMsgInfo info = (SystemMsgInfo) result.data;
                showPage(info.messageInfoList, info.pageCount);
                if (firstPage && !adapter.getData().isEmpty()) {
                    Observable.create(SystemMessageSubscribeFunc.getInstance())
                            .subscribeOn(Schedulers.io())
                            .subscribe(Actions.empty(), e -> ((Throwable) e).printStackTrace());
                }
            }
        }

        static void performLoad(LoadTask task) {
            task.startLoading();
        }

        static void performRefresh(LoadTask task) {
            // finishLoading is told whether any rows are shown, so a failed load with rows kept
            // from before still counts as having content.
            task.finishLoading(!task.adapter.isEmpty());
        }
    }
}
