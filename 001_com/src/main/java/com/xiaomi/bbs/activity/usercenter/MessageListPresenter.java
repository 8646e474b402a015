package com.xiaomi.bbs.activity.usercenter;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.activity.usercenter.adapter.MessageListAdapter;
import com.xiaomi.bbs.fragment.BaseScreenView;
import com.xiaomi.bbs.fragment.SimpleListFragmentPresenter;
import com.xiaomi.bbs.model.PrivateMsgInfo;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.UserApi;

import java.util.ArrayList;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

/**
 * My private dialogues, page by page; a row opens its dialogue.
 */
public class MessageListPresenter implements SimpleListFragmentPresenter {
    private static final int PAGE_SIZE = 20;

    private final Context context;
    final BaseScreenView view;
    final MessageListAdapter adapter;
    /**
     * The next page to ask for, from 1.
     */
    int page = 1;
    boolean hasMore = false;
    boolean loading = false;

    public MessageListPresenter(Context context, BaseScreenView view) {
        this.context = context;
        this.view = view;
        this.adapter = new MessageListAdapter(context);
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
        UserApi.getMyPrivateMsgList(page, PAGE_SIZE)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(MessageListLoadAction.create(this))
                .doAfterTerminate(MessageListRefreshAction.create(this))
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        view.showError();
                    }

                    @Override
                    public void onNext(Object o) {
                        BaseResult result = (BaseResult) o;
                        if (result != null && result.data instanceof PrivateMsgInfo) {
                            onPageLoaded((PrivateMsgInfo) result.data);
                        }
                    }
                });
    }

    private void onPageLoaded(PrivateMsgInfo info) {
        ArrayList<PrivateMsgInfo.DialogMsgInfo> list = page == 1 ? new ArrayList<>() : adapter.getData();
        if (info.getmPrivateMsgLists() != null) {
            list.addAll(info.getmPrivateMsgLists());
        }
        adapter.updateData(list);
        hasMore = page < info.getPageCount();
        if (hasMore) {
            page++;
        }
    }

    static void performLoad(MessageListPresenter presenter) {
        presenter.loading = true;
        presenter.view.showLoading(presenter.page == 1);
    }

    static void performRefresh(MessageListPresenter presenter) {
        presenter.loading = false;
        presenter.view.hideLoading(!presenter.adapter.isEmpty());
        presenter.view.refreshComplete();
    }

    @Override
    public void onItemClick(ListView parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof PrivateMsgInfo.DialogMsgInfo) {
            PrivateMsgInfo.DialogMsgInfo dialog = (PrivateMsgInfo.DialogMsgInfo) item;
            UIHelper.openChatDetail(context, dialog.targetName, dialog.dialogId, dialog.targetId);
        }
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }
}
