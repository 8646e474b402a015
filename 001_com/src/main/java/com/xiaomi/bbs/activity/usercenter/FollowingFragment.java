/*
 * Shows the users that one user follows as a paged list that can be pulled to refresh. The target
 * id comes from the "miid" argument, or is the logged-in user when there are no arguments.
 * LoadTask fetches 10 entries per page from FansApi.getFollowing on the main thread, and
 * ResultObserver passes each list to onDataLoaded, which rebuilds or extends the adapter. The
 * fragment's loading flag, toggled by beginLoading and loadComplete, keeps LoadTask from starting
 * a second request. A local "follow_action" broadcast changes the follow state shown on a matching
 * row, and logging in triggers a reload from page 1.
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
import android.view.View;
import android.widget.TextView;

import com.xiaomi.bbs.activity.usercenter.adapter.MyStuffListAdapter;
import com.xiaomi.bbs.fragment.SimpleListFragment;
import com.xiaomi.bbs.fragment.SimpleListFragmentPresenter;
import com.xiaomi.bbs.model.MyStuffListInfo;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.util.Iterator;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.xiaomi.bbs.R;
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
 * List of users the target user follows; same structure as the followers list, through
 * LoadTask.
 */
public class FollowingFragment extends SimpleListFragment {
    /**
     * Used as the log tag for the broadcast details printed in onReceive.
     */
    public static final String TAG = FollowingFragment.class.getSimpleName();

    /**
     * Null when the arguments have no "miid" entry; FansApi.getFollowing receives it as is.
     */
    String targetUserId;

    // 是否是当前用户
    private boolean isSelf;
    /**
     * Package-visible so LoadTask can check it before starting a request.
     */
    boolean loading = false;
    private boolean hasMore;
    private FollowActionReceiver followReceiver;

    /**
     * Only login has an effect: it reloads through the presenter set in onAttach.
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
        // Registered in onCreate and unregistered in onDestroy, so rows stay in sync for the
        // fragment's whole life, even while its view is gone.
        followReceiver = new FollowActionReceiver(getContext());
        followReceiver.register();

        // The current id is read once here; a later login does not change targetUserId or isSelf.
        LoginManager manager = LoginManager.getInstance();
        manager.addLoginListener(accountListener);
        String currentUserId = manager.getUserId();
        Bundle bundle = getArguments();
        // A non-empty bundle without "miid" leaves targetUserId null, and isSelf is then true only
        // if no one is logged in either.
        if (bundle != null && !bundle.isEmpty()) {
            targetUserId = bundle.getString("miid", null);
            isSelf = TextUtils.equals(currentUserId, targetUserId);
        } else {
            isSelf = true;
            targetUserId = currentUserId;
        }
    }

    /**
     * Marks a request as running before calling nothing else, so loadData and loadMore become
     * no-ops until loadComplete.
     */
    @Override
    protected void beginLoading(boolean firstPage) {
        super.beginLoading(firstPage);
        loading = true;
    }

    /**
     * Clears the busy flag after each request ends and sets the empty-view text, so an empty
     * result shows the no-following hint.
     */
    @Override
    protected void loadComplete(boolean firstPage) {
        super.loadComplete(firstPage);
        loading = false;

        //设置空页面样式
        TextView emptyView = getEmptyView();
        emptyView.setText("暂时还没有关注");
        getListView().setEmptyView(emptyView);
    }

    /**
     * Creating the presenter on attach makes it available in onCreate and later, when the receiver
     * and login listener use getPresenter().
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        setPresenter(new LoadTask(this, context));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView.setText("暂无关注对象");
        needPullToRefresh(true);
    }

    /**
     * The title is chosen from isSelf on each resume, so it switches between the own-list and
     * other-user titles.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isSelf) {
            getActivity().setTitle("我的关注");
        } else {
            getActivity().setTitle("TA的关注");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoginManager.getInstance().removeLoginListener(accountListener);
        if (followReceiver != null) {
            followReceiver.unregister();
        }
    }

    /**
     * Delivered on the main thread by LocalBroadcastManager, so adapter edits here need no thread
     * switch.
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

        /**
         * Nulls the manager after unregistering, so this is meant to run once, from onDestroy.
         */
        public void unregister() {
            broadcastManager.unregisterReceiver(this);
            broadcastManager = null;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, intent.getAction());
            LogUtil.d(TAG, intent.getExtras().keySet().toString());

            // The user id and flag come from the broadcast extras; a missing "is_follow_key"
            // counts as unfollow (false).
            if (TextUtils.equals(intent.getAction(), "follow_action")) {
                String userId = intent.getStringExtra("follow_user_key");
                boolean isFollow = intent.getBooleanExtra("is_follow_key", false);
                MyStuffListAdapter adapter = (MyStuffListAdapter) getPresenter().getAdapter();

                // The scan stops at the first row with a matching miid, so later duplicates keep
                // their old state; if nothing matches, the adapter is not redrawn.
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

    /**
     * Presenter for the following list: it keeps the page cursor and hasMore, owns the adapter,
     * and reads the fragment's loading flag.
     */
    static class LoadTask implements SimpleListFragmentPresenter {
        private MyStuffListAdapter adapter;
        final Context context;
        final FollowingFragment fragment;
        private boolean hasMore;
        int page;
        private final int pageSize = 10;

        LoadTask(FollowingFragment followingFragment, Context context) {
            this.fragment = followingFragment;
            this.context = context;
            this.hasMore = true;
            this.adapter = new MyStuffListAdapter(this.context);
        }

        /**
         * A refresh always restarts at page 1 but keeps hasMore until the page-1 result recomputes
         * it.
         */
        @Override
        public void loadData() {
            if (!this.fragment.loading) {
                this.page = 1;
                requestData();
            }
        }

        /**
         * Runs only when no request is active and the last page was full.
         */
        @Override
        public void loadMore() {
            if (!(this.fragment.loading || !this.hasMore)) {
                requestData();
            }
        }

        /**
         * Without a network connection it shows a toast and sends no request, so page and hasMore
         * stay unchanged.
         */
        void requestData() {
            if (Utils.Network.isNetWorkConnected(this.context)) {
                // doAfterTerminate fires after either success or error, so loadComplete runs and
                // loading is cleared even when the request fails.
                FansApi.getFollowing(this.fragment.targetUserId, this.page, 10).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(FollowingLoadAction.create(this)).doAfterTerminate(FollowingRefreshAction.create(this)).subscribe(new ResultObserver(this));
            } else {
                ToastUtil.show(R.string.network_error);
            }
        }

        /**
         * Example: page 1 with 10 rows sets hasMore true, replaces the data and goes to page 2.
         * Page 2 with 3 rows appends them, sets hasMore false and keeps page 2.
         */
        final void onDataLoaded(ArrayList<MyStuffListInfo> data) {
            boolean fullPage = true;
            if (data != null) {
                // When hasMore is already false and the list is empty, the else branch clears the
                // list and sets the empty text instead.
                if (data.size() != 0 || this.hasMore) {
                    if (data.size() < 10) {
                        fullPage = false;
                    }
                    this.hasMore = fullPage;
                    // Page 1 replaces the adapter contents; later pages append to the list the
                    // adapter already holds.
                    if (this.page == 1) {
                        this.adapter.updateData(data);
                    } else {
                        ArrayList<MyStuffListInfo> list = this.adapter.getData();
                        list.addAll(data);
                        this.adapter.updateData(list);
                    }
                } else {
                    this.adapter.updateData(data);
                    TextView tv = this.fragment.getEmptyView();
                    tv.setText("暂时还没有关注");
                    this.fragment.getListView().setEmptyView(tv);
                }
            } else {
                // A null list ends paging without touching the adapter.
                this.hasMore = false;
            }
            // Only a full page advances the cursor, so the next loadMore asks for the page after
            // it.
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
         * Calls beginLoading with page != 1, which is false while page 1 is loading.
         */
        static void performLoad(LoadTask task) {
            task.fragment.beginLoading(task.page != 1);
        }

        static void performRefresh(LoadTask task) {
            task.fragment.loadComplete(task.page != 1);
        }
    }

    /**
     * Receives the request's emissions. Failures are only printed, while doAfterTerminate still
     * resets the loading state.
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
         * A null result, or data that is not a List, leaves the adapter, page and hasMore
         * unchanged.
         */
        public void handleResult(BaseResult result) {
            if (result != null) {
                LogUtil.d("Follower", result.toString());

                if (result.data instanceof List) {
                    // The check only proves result.data is a List, so it must really be an
                    // ArrayList or the cast fails at runtime.
                    @SuppressWarnings("unchecked")
                    ArrayList<MyStuffListInfo> data = (ArrayList<MyStuffListInfo>) result.data;
                    this.presenter.onDataLoaded(data);
                }
            }
        }
    }
}
