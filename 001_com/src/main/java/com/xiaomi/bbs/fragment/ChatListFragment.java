package com.xiaomi.bbs.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.activity.MyMessageActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.model.ChatApiManager;
import com.xiaomi.bbs.model.MyPrivateMsgInfo;
import com.xiaomi.bbs.model.PrivateMsgInfo;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.UserApi;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.TimeUtil;
import com.xiaomi.bbs.widget.EmptyLoadingViewPlus;

import java.util.ArrayList;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChatListFragment extends Fragment implements MyMessageActivity.Notice {

    private Activity activity;
    private ListView listView;
    private EmptyLoadingViewPlus loadingView;

    private BaseDataAdapter<PrivateMsgInfo.DialogMsgInfo> adapter;

    private int nextPage = FIRST_PAGE;

    /**
     * Page size sent with every request; page numbers start at 1.
     */
    private static final int PAGE_SIZE = 20;
    private static final int FIRST_PAGE = 1;
    private static final int LOAD_MORE_MIN_PAGE = 2;

    private static final String LOG_TAG = ChatListFragment.class.getSimpleName();

    private int lastVisiblePosition;
    private int totalItemCount;
    private static final int LOAD_MORE_START_PAGE = 2;

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loads more only when the last item is visible, scrolling has stopped, and at least
            // one page has already arrived (nextPage 2 or more).
            if (lastVisiblePosition + 1 == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && nextPage >= LOAD_MORE_START_PAGE) {
                loadMessages();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            lastVisiblePosition = listView.getLastVisiblePosition();
            ChatListFragment.this.totalItemCount = totalItemCount;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.my_msg_fragment, container, false);
        activity = getActivity();
        listView = (ListView) rootView.findViewById(android.R.id.list);
        loadingView = (EmptyLoadingViewPlus) rootView
                .findViewById(R.id.loading);
        setupAdapter();
        // The first page is requested as soon as the view is created.
        loadMessages();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private void setupAdapter() {

        adapter = new BaseDataAdapter<PrivateMsgInfo.DialogMsgInfo>(getActivity()) {
            @Override
            public View newView(Context context, int i, PrivateMsgInfo.DialogMsgInfo dialogMsgInfo, ViewGroup viewGroup) {
                return createItemView(context, i, dialogMsgInfo, viewGroup);
            }

            @Override
            public void bindView(View view, int i, PrivateMsgInfo.DialogMsgInfo dialogMsgInfo) {
                bindItemView(view, i, dialogMsgInfo);
            }


            public View createItemView(Context context, int i, final PrivateMsgInfo.DialogMsgInfo info, ViewGroup viewGroup) {
                LayoutInflater inflater = LayoutInflater.from(ChatListFragment.this.getActivity());
                View itemView = inflater.inflate(R.layout.simple_msg_item, viewGroup, false);
                return itemView;
            }

            public void bindItemView(View view, int i, final PrivateMsgInfo.DialogMsgInfo info) {
                SimpleDraweeView avatarImg = (SimpleDraweeView) view.findViewById(R.id.simple_msg_item_avatar);
                TextView txtName = (TextView) view.findViewById(R.id.simple_msg_item_name);
                TextView txtTime = (TextView) view.findViewById(R.id.simple_msg_item_time);
                TextView txtMsg = (TextView) view.findViewById(R.id.simple_msg_item_msg);
                View dot = view.findViewById(R.id.simple_msg_item_dot);

                avatarImg.setImageURI(Uri.parse(info.targetAvatar));
                txtName.setText(info.targetName);

                // getUpdateTime is in seconds; multiplying by 1000 gives milliseconds, e.g.
                // 1500000000 becomes 1500000000000.
                txtTime.setText(TimeUtil.formatTimeBasic(Long.valueOf(info.getUpdateTime()) * 1000));
                txtMsg.setText(info.mLastMsg.message);

                // The dot hides either for a read dialog or when the activity's isReadAll flag is
                // set.
                if (info.isNew == 0 || MyMessageActivity.isReadAll) {
                    dot.setVisibility(View.INVISIBLE);
                } else {
                    dot.setVisibility(View.VISIBLE);
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIHelper.openChatDetail((BaseActivity) mContext, info.targetName, info.getDialogId(), info.targetId);
                    }
                });

            }

        };
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);
    }

    private void loadMessages() {
        UserApi.getMyPrivateMsgList(nextPage, PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.e(LOG_TAG, e.toString());
                    }

                    @Override
                    public void onNext(BaseResult baseResult) {
                        onResult(baseResult);
                    }

                    public void onResult(BaseResult result) {
                        // Results that come back after the fragment is detached or the activity
                        // finishes are dropped.
                        if (activity == null || activity.isFinishing() || !isAdded()) {
                            return;
                        }
                        // A null result or a code other than 200 is ignored, leaving the list and
                        // nextPage unchanged.
                        if (result == null || result.code != BaseResult.SUCCESS_CODE) {
                            return;
                        } else if (result.data instanceof PrivateMsgInfo) {
                            PrivateMsgInfo privateMsgInfo = (PrivateMsgInfo) result.data;
                            // The unread indicator is updated only from the first page.
                            if (privateMsgInfo.page == FIRST_PAGE) {
                                updateUnreadState(privateMsgInfo);
                            }
                            loadingView.stopLoading(true);
                            loadingView.onFinish();
                            // Must run before nextPage is advanced: updateDialogList uses nextPage
                            // == FIRST_PAGE to decide between replacing and appending.
                            updateDialogList(privateMsgInfo);

                            // nextPage advances only on a non-empty page, so an empty page keeps
                            // it and scrolling retries the same page.
                            if (privateMsgInfo.mPrivateMsgLists != null && privateMsgInfo.mPrivateMsgLists.size() > 0)
                                nextPage = privateMsgInfo.page + 1;
                        }
                    }
                });
    }

    private void updateDialogList(PrivateMsgInfo msgInfo) {

        if (msgInfo == null || msgInfo.mPrivateMsgLists == null) {
            return;
        }

        // The first page replaces the adapter contents; later pages append to the existing list.
        if (nextPage == FIRST_PAGE) {
            adapter.getData().clear();
            adapter.updateData(msgInfo.mPrivateMsgLists);
        } else {
            ArrayList<PrivateMsgInfo.DialogMsgInfo> list = adapter.getData();
            list.addAll(msgInfo.mPrivateMsgLists);
            adapter.updateData(list);
        }
    }

    /**
     * Shows the unread marker for tab 0 if any dialog has isNew nonzero, else hides it; a null
     * list leaves it unchanged.
     */
    private void updateUnreadState(PrivateMsgInfo msgInfo) {
        boolean showIndicator = false;
        if (msgInfo.mPrivateMsgLists != null) {
            for (PrivateMsgInfo.DialogMsgInfo info : msgInfo.mPrivateMsgLists) {
                if (info.isNew != 0) {
                    showIndicator = true;
                    break;
                }
            }
            // Casts the host to MyMessageActivity, so this fragment must live in that activity.
            if (showIndicator) {
                ((MyMessageActivity) getActivity()).showUnRead(0);
            } else {
                ((MyMessageActivity) getActivity()).hideUnRead(0);
            }
        }
    }

    private void updateUnreadStateFromResult(ChatApiManager.MyPrivateMsgInfoResult result) {
        boolean showIndicator = false;
        if (result.msgList != null) {
            for (MyPrivateMsgInfo item : result.msgList) {
                if (!item.isReaded()) {
                    showIndicator = true;
                    break;
                }
            }
            if (showIndicator) {
                ((MyMessageActivity) getActivity()).showUnRead(0);
            } else {
                ((MyMessageActivity) getActivity()).hideUnRead(0);
            }
        }
    }

    /**
     * Redraws rows so a change such as isReadAll is reflected in the dots.
     */
    @Override
    public void notice() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
}
