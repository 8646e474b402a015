package com.xiaomi.bbs.activity.usercenter;

import com.xiaomi.bbs.model.MyStuffListInfo;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;

/**
 * Result observer for one following page; errors are only printed and the list stays as it was.
 */
class FollowingFragment$2$1 implements Observer {
    final FollowingFragment$2 presenter;

    FollowingFragment$2$1(FollowingFragment$2 follower) {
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
        if (result != null) {
            LogUtil.d("Follower", result.toString());

            // A payload that is not a list is ignored, leaving page and hasMore unchanged; unlike
            // the followers observer, no footer is removed here.
            if (result.data instanceof List) {
                @SuppressWarnings("unchecked")
                ArrayList<MyStuffListInfo> data = (ArrayList<MyStuffListInfo>) result.data;
                this.presenter.onDataLoaded(data);
            }
        }
    }
}
