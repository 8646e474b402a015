/*
 * Shows the followers of one user as a paged list that can be pulled to refresh. onCreate takes
 * the target user from the "miid" argument, or uses the logged-in user when there are no
 * arguments. LoadTask asks FansApi.getFollowers for 10 entries per page and delivers results on
 * the main thread to ResultObserver. ResultObserver hands them to onDataLoaded, which replaces or
 * extends the adapter data and moves the page cursor. The fragment's loading flag is set in
 * beginLoading and cleared in loadComplete, and LoadTask reads it so only one request runs at a
 * time. A local "follow_action" broadcast updates the follow state of a matching row, and a login
 * reloads from page 1.
 */
package com.xiaomi.bbs.activity.usercenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.usercenter.adapter.MyStuffListAdapter;
import com.xiaomi.bbs.fragment.SimpleListFragment;
import com.xiaomi.bbs.fragment.SimpleListFragmentPresenter;
import com.xiaomi.bbs.model.MyStuffListInfo;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.util.Iterator;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.model.api.FansApi;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;
import java.util.ArrayList;
import rx.android.schedulers.AndroidSchedulers;
import com.xiaomi.bbs.model.api.BaseResult;
import java.util.List;
import rx.Observer;

/**
 * List of users who follow the target user, paged through the LoadTask presenter and
 * kept in sync with follow changes made elsewhere via a local broadcast.
 */
public class FollowerFragment extends SimpleListFragment {
    private static final String TAG = FollowerFragment.class.getSimpleName();

    /**
     * Null when the arguments carry no "miid" value; it is passed unchanged to
     * FansApi.getFollowers.
     */
    String targetUserId;

    // 是否是当前用户
    private boolean isSelf;
    /**
     * Read by LoadTask.loadData and loadMore, which refuse to start a request while this is true.
     */
    boolean loading = false;
    /**
     * Inflated with no parent in onViewCreated; ResultObserver removes it from the list when the
     * list has a footer.
     */
    View footerView;
    private FollowActionReceiver followReceiver;

    /**
     * Reloads from page 1 on login, so a list first opened while logged out is filled once an
     * account exists.
     */
    private LoginManager.AccountListener accountListener = new LoginManager.AccountListener() {
        @Override
        public void onLogin(String userId, String serviceToken, String security) {
            SimpleListFragmentPresenter presenter = getPresenter();
            if (presenter != null) {
                presenter.loadData();
            }
        }

        @Override
        public void onLogout() {

        }

        @Override
        public void onInvalidAuthonToken() {

        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContext() is used here because onAttach has already run, so the fragment has a
        // context.
        followReceiver = new FollowActionReceiver(getContext());
        followReceiver.register();
        LoginManager.getInstance().addLoginListener(accountListener);

        // May be null when nobody is logged in, in which case a fragment without arguments has no
        // target until the login listener reloads.
        String currentUserId = LoginManager.getInstance().getUserId();
        Bundle bundle = getArguments();
        if (bundle != null && !bundle.isEmpty()) {
            targetUserId = bundle.getString("miid", null);
            // If "miid" is missing, both ids can be null, and TextUtils.equals(null, null) is
            // true, so isSelf becomes true.
            isSelf = TextUtils.equals(currentUserId, targetUserId);
        } else {
            isSelf = true;
            targetUserId = currentUserId;
        }
    }

    @Override
    protected void beginLoading(boolean firstPage) {
        super.beginLoading(firstPage);
        loading = true;
    }

    /**
     * Resets the empty-view text on each completion, so a list that ends up empty shows the
     * no-fans hint.
     */
    @Override
    protected void loadComplete(boolean firstPage) {
        super.loadComplete(firstPage);
        loading = false;

        //设置空页面样式
        TextView emptyView = getEmptyView();
        emptyView.setText(getString(R.string.no_fans_hint));
        getListView().setEmptyView(emptyView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The presenter is created on attach, before onCreate, so getPresenter() is non-null by
        // the time the login listener or receiver uses it.
        setPresenter(new LoadTask(this, context));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView.setText(getString(R.string.no_fans_hint));
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.load_more_footer, null);
        needPullToRefresh(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isSelf) {
            getActivity().setTitle(getString(R.string.my_fans));
        } else {
            getActivity().setTitle(getString(R.string.others_fans));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoginManager.getInstance().removeLoginListener(accountListener);
        if (followReceiver != null) {
            // Unregistering here pairs with the register call in onCreate, so the receiver stops
            // getting broadcasts once the fragment is gone.
            followReceiver.unregister();
        }
    }

    /**
     * Runs on the main thread through LocalBroadcastManager, so it can change adapter rows and
     * call notifyDataSetChanged directly.
     */
    private class FollowActionReceiver extends BroadcastReceiver {
        private LocalBroadcastManager broadcastManager;

        FollowActionReceiver(Context context) {
            broadcastManager = LocalBroadcastManager.getInstance(context);
        }

        public void register() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("follow_action");
            broadcastManager.registerReceiver(this, intentFilter);
        }

        public void unregister() {
            broadcastManager.unregisterReceiver(this);
            // The manager reference is dropped after unregistering, so unregister can succeed only
            // once per receiver.
            broadcastManager = null;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, intent.getAction());
            LogUtil.d(TAG, intent.getExtras().keySet().toString());

            if (TextUtils.equals(intent.getAction(), "follow_action")) {
                String userId = intent.getStringExtra("follow_user_key");
                boolean isFollow = intent.getBooleanExtra("is_follow_key", false);
                MyStuffListAdapter adapter = (MyStuffListAdapter) getPresenter().getAdapter();

                // Only the first row whose miid matches is updated, and the list is redrawn only
                // when a match is found. For example, "is_follow_key"=true sets isFollow to 1 on
                // that row.
                Iterator<MyStuffListInfo> iterator = adapter.getData().iterator();
                MyStuffListInfo info;
                while (iterator.hasNext()) {
                    info = iterator.next();
                    if (TextUtils.equals(info.getMiid(), userId)) {
                        info.setIsFollow(isFollow ? 1 : 0);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    static class LoadTask implements SimpleListFragmentPresenter {
        private MyStuffListAdapter adapter;
        final Context context;
        final FollowerFragment fragment;
        private boolean hasMore = true;
        int page;
        private final int pageSize = 10;

        LoadTask(FollowerFragment followerFragment, Context context) {
            this.fragment = followerFragment;
            this.context = context;
            this.adapter = new MyStuffListAdapter(this.context);
        }

        @Override
        public void loadData() {
            if (!this.fragment.loading) {
                this.page = 1;
                requestData();
            }
        }

        @Override
        public void loadMore() {
            if (!(this.fragment.loading || !this.hasMore)) {
                requestData();
            }
        }

        public void requestData() {
            if (Utils.Network.isNetWorkConnected(this.context)) {
                // Rx runs the doOnSubscribe action when the request starts and the
                // doAfterTerminate action after success or error, so the loading state is cleared
                // even when onError only prints the stack trace.
                FansApi.getFollowers(this.fragment.targetUserId, this.page, 10).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(FollowerLoadAction.create(this)).doAfterTerminate(FollowerRefreshAction.create(this)).subscribe(new ResultObserver(this));
            } else {
                ToastUtil.show(R.string.network_error);
            }
        }

        /**
         * Example: page 1 with 10 items replaces the data, sets hasMore true and moves to page 2.
         * Page 2 with 4 items appends them, sets hasMore false and leaves page at 2. A null list
         * only sets hasMore false.
         */
        final void onDataLoaded(ArrayList<MyStuffListInfo> data) {
            boolean fullPage = true;
            if (data != null) {
                // An empty list while hasMore is still true takes this branch: its size is under
                // 10, so hasMore becomes false, and on page 1 the adapter is emptied.
                if (data.size() != 0 || this.hasMore) {
                    if (data.size() < 10) {
                        fullPage = false;
                    }
                    this.hasMore = fullPage;
                    if (this.page == 1) {
                        this.adapter.updateData(data);
                    } else {
                        ArrayList<MyStuffListInfo> list = this.adapter.getData();
                        list.addAll(data);
                        this.adapter.updateData(list);
                    }
                } else {
                    // This branch is reached only for an empty list after hasMore is already
                    // false; it clears the adapter and sets the empty-view text.
                    this.adapter.updateData(data);
                    TextView tv = this.fragment.getEmptyView();
                    tv.setText(this.fragment.getString(R.string.no_fans_hint));
                    this.fragment.getListView().setEmptyView(tv);
                }
            } else {
                this.hasMore = false;
            }
            // page is advanced only after a full page, so the next loadMore asks for the following
            // page. After a short page it stays put, and loadMore is then blocked by hasMore.
            if (this.hasMore) {
                this.page++;
            }
        }

        @Override
        public void onItemClick(ListView l, View v, int position, long id) {
            MyStuffListInfo info = this.adapter.getItem(position);
            if (info != null) {
                UIHelper.gotoUserInfoActivity(this.context, info.getMiid(), info.getUserName());
            }
        }

        @Override
        public ListAdapter getAdapter() {
            return this.adapter;
        }

        /**
         * Passes page != 1 as beginLoading's argument, so it is false while page 1 is being
         * fetched.
         */
        static void performLoad(LoadTask task) {
            task.fragment.beginLoading(task.page != 1);
        }

        /**
         * Uses the page value at the moment the request ends, which onDataLoaded may already have
         * advanced.
         */
        static void performRefresh(LoadTask task) {
            task.fragment.loadComplete(task.page != 1);
        }
    }

    /**
     * Receives the request's emissions. Errors are only printed, and completion does nothing.
     */
    static class ResultObserver implements Observer {
        final LoadTask presenter;

        ResultObserver(LoadTask follower) {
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

        /**
         * A null result, or data that is not a List, is ignored, and the page and hasMore stay as
         * they were.
         */
        public void handleResult(BaseResult result) {
            if (result != null && (result.data instanceof List)) {
                // The instanceof check only tests for List, so result.data must actually be an
                // ArrayList or this cast throws ClassCastException.
                ArrayList<MyStuffListInfo> data = (ArrayList) result.data;
                if (this.presenter.fragment.getListView().getFooterViewsCount() != 0) {
                    this.presenter.fragment.getListView().removeFooterView(this.presenter.fragment.footerView);
                }
                this.presenter.onDataLoaded(data);
            }
        }
    }
}
