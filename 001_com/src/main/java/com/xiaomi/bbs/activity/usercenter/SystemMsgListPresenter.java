package com.xiaomi.bbs.activity.usercenter;

import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.fragment.BaseScreenView;
import com.xiaomi.bbs.model.SystemMsgInfo;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.UserApi;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

/**
 * One type of my messages (UserApi.MSG_*), page by page from the message server; a page that fails
 * can be asked for again. The message home's replies and likes tabs.
 */
abstract class SystemMsgListPresenter extends PagedListPresenter<SystemMsgInfo.SystemMessage> {
    private final int messageType;

    SystemMsgListPresenter(BaseScreenView view, BaseDataAdapter<SystemMsgInfo.SystemMessage> adapter, int messageType) {
        super(view, adapter);
        this.messageType = messageType;
    }

    /**
     * The action run when a page's request is subscribed (its LoadAction, which calls performLoad).
     */
    abstract Action0 loadAction();

    @Override
    Observable<BaseResult> request(int page) {
        // There is no terminate action here, because onResult and onFailed end the loading.
        return UserApi.getSystemMsgList(page, PAGE_SIZE, messageType, 1)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadAction());
    }

    @Override
    void onResult(BaseResult result) {
        boolean success = result != null && result.data instanceof SystemMsgInfo;
        if (success) {
            SystemMsgInfo info = (SystemMsgInfo) result.data;
            showPage(info.messageInfoList, info.pageCount);
        }
        // Runs even when the answer cannot be used, so loading never stays set. shown is then
        // false even if earlier pages are displayed.
        finishLoading(success);
    }

    @Override
    void onFailed() {
        // Clears loading before the error is shown, so performRetry can ask again.
        finishLoading(false);
    }
}
