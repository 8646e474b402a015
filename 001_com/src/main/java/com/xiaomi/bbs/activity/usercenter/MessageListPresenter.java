/*
 * Pages through the user's private dialogues via UserApi.getMyPrivateMsgList and feeds them to the
 * paged-list base class. Each request flags loading on subscribe and, once it ends, finishes
 * loading with whether the adapter holds rows. On page 1 one shared systemRow object is put first,
 * and a separate count request fills in its number afterwards.
 */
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
import com.xiaomi.bbs.util.Utils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * My private dialogues, page by page; a row opens its dialogue. The first page is led by the system
 * notices' row (MessageListAdapter shows row 0 as 系统消息 with its count), which holds the unread
 * system count from the server and opens the notices.
 */
public class MessageListPresenter extends PagedListPresenter<PrivateMsgInfo.DialogMsgInfo> {
    private final Context context;
    /**
     * One instance for the whole presenter, so onItemClick can recognise it by identity and
     * loadSystemCount can update it in place.
     */
    final PrivateMsgInfo.DialogMsgInfo systemRow = new PrivateMsgInfo.DialogMsgInfo();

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
        // A null result or another data type reaches no showPage call, so the list is left as it
        // was.
        if (result != null && result.data instanceof PrivateMsgInfo) {
            PrivateMsgInfo info = (PrivateMsgInfo) result.data;
            List<PrivateMsgInfo.DialogMsgInfo> rows = info.getmPrivateMsgLists();
            if (page == 1) {
                // Copies the rows so inserting at 0 does not change the server's list; a null list
                // still gives page 1 its system row.
                rows = rows == null ? new ArrayList<>() : new ArrayList<>(rows);
                rows.add(0, systemRow);
                loadSystemCount();
            }
            showPage(rows, info.getPageCount());
        }
    }

    private void loadSystemCount() {
        UserApi.getMsgCount()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(counts -> {
                    // slot 5 is the unread system count
                    if (counts[5] != null) {
                        systemRow.count = counts[5];
                        // The row object is already in the adapter, so a redraw is enough to show
                        // the new count.
                        adapter.notifyDataSetChanged();
                    }
                }, Throwable::printStackTrace);
    }

    static void performLoad(MessageListPresenter presenter) {
        presenter.startLoading();
    }

    static void performRefresh(MessageListPresenter presenter) {
        // finishLoading is told whether the adapter holds any row.
        presenter.finishLoading(!presenter.adapter.isEmpty());
    }

    @Override
    public void onItemClick(ListView parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Checked before the DialogMsgInfo branch, because the system row is a DialogMsgInfo too.
        if (item == systemRow) {
            Utils.DispatchAction.toFragment(view, SystemMessageListFragment.class.getName(), null);
        } else if (item instanceof PrivateMsgInfo.DialogMsgInfo) {
            PrivateMsgInfo.DialogMsgInfo dialog = (PrivateMsgInfo.DialogMsgInfo) item;
            UIHelper.openChatDetail(context, dialog.targetName, dialog.dialogId, dialog.targetId);
        }
    }
}
