package com.xiaomi.bbs.activity.usercenter;

import com.xiaomi.bbs.model.MyStuffListInfo;
import com.xiaomi.bbs.model.api.BaseResult;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;

/**
 * Result observer for one followers page; errors are only printed, so the list keeps its previous
 * contents.
 */
class FollowerFragment$2$1 implements Observer {
    final FollowerFragment$2 presenter;

    FollowerFragment$2$1(FollowerFragment$2 follower) {
        this.presenter = follower;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onNext(Object o) {
        handleResult((BaseResult) o);
    }

    public void handleResult(BaseResult result) {
        // A non-list payload or a null result is ignored and the page counter does not move.
        if (result != null && (result.data instanceof List)) {
            ArrayList<MyStuffListInfo> data = (ArrayList) result.data;
            if (this.presenter.fragment.getListView().getFooterViewsCount() != 0) {
                this.presenter.fragment.getListView().removeFooterView(this.presenter.fragment.footerView);
            }
            this.presenter.onDataLoaded(data);
        }
    }
}
