/*
 * A pager page listing boards through BoardListAdapter3. Data may arrive through setData before
 * the view exists, so it is kept in pendingData and bound when the list view is built. The page
 * reports to its callback when it becomes visible and when it resumes while visible. A local
 * receiver, alive from onCreate to onDestroy, updates a board's follow flag when a follow_board
 * broadcast names its forum.
 */
package com.xiaomi.bbs.activity.board;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.board.adapter.BoardListAdapter3;
import com.xiaomi.bbs.model.BoardInfo;

import java.util.List;

public class BoardListFragment extends Fragment {

    List<BoardInfo> boardList;

    private View rootView;
    private ListView listView;
    private BoardListAdapter3 adapter;
    private int positionInViewPager;
    private FragmentLifeCycleCallback lifeCycleCallback;
    private boolean visibleToUser = false;
    private BoardInfo selectedBoard;

    private FollowReceiver receiver;
    /**
     * Last non-empty list given to setData, bound when a new list view is built and its adapter is
     * still empty.
     */
    private List<BoardInfo> pendingData;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made in onCreate, so a setData call before onCreate only stores pendingData.
        adapter = new BoardListAdapter3(getContext());
        //动态注册广播接收者
        receiver = new FollowReceiver(getContext());
        receiver.register();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.board_pager_fragment, null);
        bindListView(rootView);
        return rootView;
    }


    private void bindListView(View view) {
        listView = (ListView) view.findViewById(R.id.board_pager_list_view);
        listView.setAdapter(adapter);
        // Fills the adapter from pendingData only when it holds nothing yet, so data that setData
        // already placed is not overwritten.
        if (adapter.getData() == null || adapter.getData().size() == 0) {
            adapter.updateData(pendingData);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        // Visibility is reported both here and on resume, so the host may see the same page
        // reported more than once.
        if (isVisibleToUser) {
            dispatchVisibility();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (visibleToUser) {
            dispatchVisibility();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            receiver.unregister();
        }
    }

    /**
     * rootView is null before onCreateView; the callback in BoardFragment2 then does nothing.
     */
    private void dispatchVisibility() {
        if (lifeCycleCallback != null) {
            lifeCycleCallback.onFragmentVisibleToUser(rootView, positionInViewPager);
        }
    }

    public void setPositionInViewPager(int positionInViewPager) {
        this.positionInViewPager = positionInViewPager;
    }

    public void setLifeCycleCallback(FragmentLifeCycleCallback lifeCycleCallback) {
        this.lifeCycleCallback = lifeCycleCallback;
    }

    public void setData(List<BoardInfo> data) {
        // Null or empty data is ignored, so the page keeps its previous list.
        if (data == null || data.size() == 0) {
            return;
        }

        pendingData = data;

        updateAdapter(data);
    }

    private void updateAdapter(List<BoardInfo> data) {
        if (adapter != null) {
            adapter.updateData(data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that a rebuilt view reports visibility only after the next visible hint.
        visibleToUser = false;
    }

    public interface FragmentLifeCycleCallback {
        void onFragmentVisibleToUser(View rootView, int positionInViewPager);
    }

    private class FollowReceiver extends BroadcastReceiver {
        private LocalBroadcastManager mManager;
        FollowReceiver(Context mContext) {
            mManager = LocalBroadcastManager.getInstance(mContext);
        }

        public void register() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("follow_board");
            mManager.registerReceiver(this, filter);
        }
        public void unregister() {
            mManager.unregisterReceiver(this);
            mManager = null;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the first board with the broadcast's forum id is updated, with its follow flag
            // set to 1 or 0.
            if (TextUtils.equals(intent.getAction(), "follow_board") && adapter.getData() != null) {
                String forumId = intent.getStringExtra("forum_id_key");
                boolean isFollow = intent.getBooleanExtra("board_like_status", false);

                for (BoardInfo boardInfo: adapter.getData()) {
                    if (TextUtils.equals(boardInfo.getFid(), forumId)) {
                        boardInfo.setIsFollow(isFollow?1:0);
                        break;
                    }
                }
            }

            // The list is redrawn on every broadcast that reaches here, whether or not it matched.
            adapter.notifyDataSetChanged();
        }
    }
}
