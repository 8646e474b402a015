package com.xiaomi.bbs.activity.usercenter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.activity.usercenter.adapter.MessageListAdapter;
import com.xiaomi.bbs.fragment.BaseScreenView;
import com.xiaomi.bbs.model.PrivateMsgInfo;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.UserApi;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * My private dialogues, page by page; a row opens its dialogue.
 */
public class MessageListPresenter extends PagedListPresenter<PrivateMsgInfo.DialogMsgInfo> {
    private final Context context;

    public MessageListPresenter(Context context, BaseScreenView view) {
        super(view, new MessageListAdapter(context));
        this.context = context;
    }

    @Override
    Observable<BaseResult> request(int page) {
        return UserApi.getMyPrivateMsgList(page, PAGE_SIZE)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(MessageListLoadAction.create(this))
                .doAfterTerminate(MessageListRefreshAction.create(this));
    }

    @Override
    void onResult(BaseResult result) {
        if (result != null && result.data instanceof PrivateMsgInfo) {
            PrivateMsgInfo info = (PrivateMsgInfo) result.data;
            showPage(info.getmPrivateMsgLists(), info.getPageCount());
        }
    }

    static void performLoad(MessageListPresenter presenter) {
        presenter.startLoading();
    }

    static void performRefresh(MessageListPresenter presenter) {
        presenter.finishLoading(!presenter.adapter.isEmpty());
    }

    @Override
    public void onItemClick(ListView parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof PrivateMsgInfo.DialogMsgInfo) {
            PrivateMsgInfo.DialogMsgInfo dialog = (PrivateMsgInfo.DialogMsgInfo) item;
            UIHelper.openChatDetail(context, dialog.targetName, dialog.dialogId, dialog.targetId);
        }
    }
}
