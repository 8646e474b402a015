package com.xiaomi.bbs.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.MyMessageActivity;
import com.xiaomi.bbs.model.SystemMsgInfo;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.UserApi;
import com.xiaomi.bbs.util.LogUtil;

import java.util.ArrayList;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SystemMessageFragment extends BaseUserCentralListFragment implements MyMessageActivity.Notice {
    private static final String TAG = SystemMessageFragment.class.getSimpleName();

    @Override
    protected void initData() {
        adapter = new mAdapter(getActivity()) {
            @Override
            public View newView(Context context, int position, Object itemData, ViewGroup parent) {
                return View.inflate(getActivity(), R.layout.my_system_message_item, null);
            }
        };
        loadDataObservable();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

    }

    @Override
    protected void loadDataObservable() {
        isLoading = true;
        UserApi.getSystemMsgList(currentPage, 10, 1, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        isLoading = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.e(TAG, "SystemMessageFragment load data error:" + e.toString());
                    }

                    @Override
                    public void onNext(Object resultObject) {
                        handleResult((BaseResult) resultObject);
                    }

                    public void handleResult(BaseResult result) {
                        isLoading = false;
                        if (getActivity() == null || getActivity().isFinishing() || !isAdded() || result == null) {
                            return;
                        }
                        if (result.data instanceof SystemMsgInfo) {
                            SystemMsgInfo systemMsgInfo = (SystemMsgInfo) result.data;
                            isLastPage = systemMsgInfo.count >= systemMsgInfo.pageCount;
                            if (systemMsgInfo.messageInfoList != null && systemMsgInfo.messageInfoList.size() > 0) {
                                if (systemMsgInfo.page == 1) {
                                    updateUnreadState(systemMsgInfo);
                                }
                                ArrayList<SystemMsgInfo.SystemMessage> list = adapter.getData();
                                list.addAll(systemMsgInfo.messageInfoList);
                                adapter.updateData(list);
                            }
                        }
                    }
                });
    }

    private void updateUnreadState(SystemMsgInfo systemMsgInfo) {
        if (systemMsgInfo.messageInfoList != null) {
            boolean hasUnread = false;
            for (SystemMsgInfo.SystemMessage systemMsg : systemMsgInfo.messageInfoList) {
                if (systemMsg.status != 2) {
                    hasUnread = true;
                    break;
                }
            }

            if (hasUnread) {
                ((MyMessageActivity) getActivity()).showUnRead(1);
            } else {
                ((MyMessageActivity) getActivity()).hideUnRead(1);
            }
        }
    }

    @Override
    public void notice() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
