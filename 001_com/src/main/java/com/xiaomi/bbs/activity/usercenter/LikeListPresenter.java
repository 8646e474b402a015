package com.xiaomi.bbs.activity.usercenter;

import android.content.Context;

import com.xiaomi.bbs.activity.usercenter.adapter.LikeListAdapter;
import com.xiaomi.bbs.fragment.BaseScreenView;
import com.xiaomi.bbs.model.api.UserApi;

import rx.functions.Action0;

/**
 * The likes of my posts, page by page from the message server; a page that fails can be asked for again.
 */
public class LikeListPresenter extends SystemMsgListPresenter {

    public LikeListPresenter(Context context, BaseScreenView view) {
        // The base presenter pages the MSG_RATE messages into a LikeListAdapter.
        super(view, new LikeListAdapter(context), UserApi.MSG_RATE);
    }

    @Override
    Action0 loadAction() {
        // Routes the start of each load to startLoading.
        return LikeListLoadAction.create(this);
    }

    static void performLoad(LikeListPresenter presenter) {
        presenter.startLoading();
    }

    /**
     * Asks again for the page that failed.
     */
    static void performRetry(LikeListPresenter presenter) {
        presenter.loadPage();
    }
}
