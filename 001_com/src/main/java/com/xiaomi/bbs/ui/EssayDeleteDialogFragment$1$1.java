package com.xiaomi.bbs.ui;

import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;

import rx.Observer;

/**
 * Handles the delete request's result on the main thread.
 */
class EssayDeleteDialogFragment$1$1 implements Observer {
    final EssayDeleteDialogFragment$1 adapter;

    EssayDeleteDialogFragment$1$1(EssayDeleteDialogFragment$1 adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void onNext(Object o) {
        this.handleResult(((BaseResult)o));
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        ToastUtil.show("操作失败");
    }

    public void handleResult(BaseResult result) {
        // Only code 200 broadcasts the deletion and finishes the host; the server message is shown
        // either way.
        if(result.code == 200) {
            ToastUtil.show(result.msg);
            Utils.Essay.broadcastDeleteAction(adapter.mContext, adapter.fragment.threadId);
            // Throws if no finish listener was set on the fragment.
            adapter.fragment.finishListener.finishActivity();
            return;
        }

        ToastUtil.show(result.msg);
    }
}
