/*
 * Shows a paged list of the boards a user follows, either the signed-in user's or those of the
 * user whose id arrives under the "miid" argument, and opens a board's thread list when a row is
 * tapped. onAttach installs a LoadTask presenter whose loadData and loadMore request pages through
 * UserApi.getMyForum and merge each result into its MyForumListAdapter via updateList. The
 * fragment's loading flag, set in beginLoading and cleared in loadComplete, makes both entry
 * points skip a new request while one is pending. LoadTask's page counter and hasMore decide what
 * loadMore fetches next.
 */
package com.xiaomi.bbs.activity.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.BbsNewsListActivity;
import com.xiaomi.bbs.activity.usercenter.adapter.MyForumListAdapter;
import com.xiaomi.bbs.fragment.SimpleListFragment;
import com.xiaomi.bbs.fragment.SimpleListFragmentPresenter;
import com.xiaomi.bbs.model.MyForumListInfo;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.UserApi;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.TrackUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class MyForumFragment extends SimpleListFragment {
    /**
     * Only decides which title onResume sets.
     */
    private boolean isOwnForum;
    String userId;
    /**
     * True from beginLoading until loadComplete; loadData and loadMore read it to avoid
     * overlapping requests.
     */
    boolean loading;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String myUserId = LoginManager.getInstance().getUserId();
        Bundle bundle = getArguments();
        // A missing "miid" key leaves userId null. TextUtils.equals treats two nulls as equal, so
        // a signed-out user viewing a null id still counts as the owner.
        if (bundle != null && !bundle.isEmpty()) {
            userId = bundle.getString("miid", null);
            isOwnForum = TextUtils.equals(myUserId, userId);
        } else {
            isOwnForum = true;
            userId = myUserId;
        }
    }

    @Override
    protected void beginLoading(boolean fromPullRefresh) {
        super.beginLoading(fromPullRefresh);
        loading = true;
    }

    @Override
    protected void loadComplete(boolean fromPullRefresh) {
        super.loadComplete(fromPullRefresh);

        loading = false;

        // Runs after every load, so this text replaces the one set in onViewCreated.
        TextView emptyView = getEmptyView();
        emptyView.setText("暂时还没有关注的版块");
        getListView().setEmptyView(emptyView);
    }

    @Override
    public void onResume() {
        super.onResume();

        if(isOwnForum)
            getActivity().setTitle("我的版块");
        else
            getActivity().setTitle("TA的版块");
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // The presenter, and the adapter it owns, is rebuilt on each attach with the new context.
        setPresenter(new LoadTask(context));
    }

    /**
     * Pages through the boards the user follows, pageSize at a time.
     */
    class LoadTask implements SimpleListFragmentPresenter {
            final MyForumFragment fragment = MyForumFragment.this;
            private final Context context;
            private MyForumListAdapter adapter;

            LoadTask(Context context) {
                this.context = context;
                this.adapter = new MyForumListAdapter(context);
            }
            private boolean hasMore;
            /**
             * A page that comes back with at least this many rows is taken to mean another page
             * may follow.
             */
            private final int pageSize = 10;
            /**
             * The 1-based number of the next page to request; loadData resets it and updateList
             * advances it.
             */
            int page;

            @Override
            public void loadData() {
                if(!loading) {
                    // A refresh always starts over at the first page, whatever hasMore and page
                    // were.
                    page = 1;
                    loadPage();
                }
            }

            @Override
            public void loadMore() {
                if(!loading && hasMore)
                    loadPage();
            }

            void loadPage() {
                // With no network only a toast is shown: no request starts and loading is left
                // unchanged.
                if (Utils.Network.isNetWorkConnected(context)) {
                    // Results are handled on the main thread; the subscribe and after-terminate
                    // hooks are built from this task.
                    UserApi.getMyForum(userId, page, pageSize)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(MyForumLoadAction.create(this))
                            .doAfterTerminate(MyForumRefreshAction.create(this))
                            .subscribe(new Observer<Object>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A failed request is only logged; rows, page and hasMore stay
                                    // as they were.
                                    e.printStackTrace();
                                }

                                @Override
                                public void onNext(Object t) {
                                    handleResult((BaseResult) t);
                                }

                                public void handleResult(BaseResult result) {
                                    if (result != null) {
                                        LogUtil.d("Follower", result.toString());
                                        // Payloads that are not a List are ignored, so the list
                                        // keeps its current rows.
                                        if (result.data instanceof List) {
                                            @SuppressWarnings("unchecked")
                                            ArrayList<MyForumListInfo> forumList = (ArrayList<MyForumListInfo>) result.data;
                                            updateList(forumList);
                                        }
                                    }
                                }
                            });
                } else {
                    ToastUtil.show(R.string.network_error);
                }
            }

            final void updateList(ArrayList<MyForumListInfo> forumList) {
                // A null list stops paging but leaves the rows already shown.
                if(forumList == null) {
                    hasMore = false;
                } else {
                    // Only an empty page with no earlier "more" expected clears the adapter and
                    // shows the empty view.
                    if (forumList.size() == 0 && !hasMore) {
                        adapter.updateData(forumList);
                        TextView emptyView = getEmptyView();
                        emptyView.setText("暂时还没有关注的版块");
                        getListView().setEmptyView(emptyView);
                    } else {
                        // Example: page 1 returns 10 rows, so hasMore is true and page becomes 2;
                        // page 2 returns 4 rows, which are appended, hasMore turns false and page
                        // stays 2.
                        hasMore = forumList.size() >= pageSize;

                        if (page == 1) {
                            adapter.updateData(forumList);
                        } else {
                            // Later pages are appended to the adapter's current list instead of
                            // replacing it.
                            ArrayList<MyForumListInfo> myForumList = adapter.getData();
                            myForumList.addAll(forumList);
                            adapter.updateData(myForumList);
                        }
                    }
                }

                // page only advances when another page is expected, so loadMore never requests
                // past the last one.
                if (hasMore) {
                    page++;
                }
            }

            @Override
            public void onItemClick(ListView listView, View view, int position, long id) {
                MyForumListInfo info = adapter.getItem(position);
                //property 跟踪
                Map<String, String> eventInfo = new HashMap<String, String>();
                // Concatenating with "" turns a null board name into the text "null".
                eventInfo.put("boardName",""+info.getName());
                TrackUtil.track("2_morefourm", eventInfo);

                TrackUtil.track2("f","",info.getForumId());
                BbsNewsListActivity.Companion.openThreadListOfBoard(info.getForumId(),context, info.getName(), "0", "0", "0", info.getNavimg());
            }

            @Override
            public ListAdapter getAdapter() {
                return adapter;
            }

            static void performLoad(LoadTask task) {
                // The first page passes false, and every later page passes true.
                task.fragment.beginLoading(task.page != 1);
            }

            static void performRefresh(LoadTask task) {
                task.fragment.loadComplete(task.page != 1);
            }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyView.setText("暂无关注版块");
        // Pull-to-refresh is switched on once the view exists.
        needPullToRefresh(true);
    }

}
