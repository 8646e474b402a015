package com.xiaomi.bbs.activity.usercenter;

import android.content.Context;

import com.xiaomi.bbs.activity.usercenter.adapter.ReplyListAdapter;
import com.xiaomi.bbs.fragment.BaseScreenView;
import com.xiaomi.bbs.model.api.UserApi;

import rx.functions.Action0;

/**
 * The replies to my posts, page by page from the message server; a page that fails can be asked for again.
 */
public class ReplyListPresenter extends SystemMsgListPresenter {

    public ReplyListPresenter(Context context, BaseScreenView view) {
        super(view, new ReplyListAdapter(context), UserApi.MSG_REPLY);
    }

    @Override
    Action0 loadAction() {
        return ReplyListLoadAction.create(this);
    }

    /**
     * This only starts loading. For this type, loading ends in onResult or onFailed, not in a
     * terminate action.
     */
    static void performLoad(ReplyListPresenter presenter) {
        presenter.startLoading();
    }

    /**
     * Asks again for the page that failed.
     */
    static void performRetry(ReplyListPresenter presenter) {
        // A failed request leaves page where it was, so this asks for the same page again.
        // onFailed has already cleared loading, so the call is not dropped.
        presenter.loadPage();
    }
}
