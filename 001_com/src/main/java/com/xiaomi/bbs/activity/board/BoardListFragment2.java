/*
 * A pager page that lists boards through BoardListAdapter4 and lets the user pick one. A tap
 * returns that board's fid and name to the hosting activity with RESULT_OK and closes it. Data
 * given before the view exists is kept in pendingData and bound when the list is built, and
 * visibility is reported to the callback on the visible hint and on resume.
 */
package com.xiaomi.bbs.activity.board;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.board.adapter.BoardListAdapter4;
import com.xiaomi.bbs.model.BbsBoardInfo;
import com.xiaomi.bbs.model.BoardInfo;

import java.util.List;

public class BoardListFragment2 extends Fragment {

    List<BoardInfo> boardList;

    private View rootView;
    private ListView listView;
    private BoardListAdapter4 adapter;
    private int positionInViewPager;
    private FragmentLifeCycleCallback lifeCycleCallback;
    private boolean visibleToUser = false;
    private BoardInfo selectedBoard;

    private List<BbsBoardInfo> pendingData;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.board_pager_fragment, null);
        bindListView(rootView);
        return rootView;
    }


    private void bindListView(View view) {
        // A new adapter is made each time the view is built; until then adapter is null, and
        // setData only stores pendingData.
        adapter = new BoardListAdapter4(getContext());
        listView = (ListView) view.findViewById(R.id.board_pager_list_view);
        listView.setAdapter(adapter);
        // The tapped row's item is cast to BbsBoardInfo, so the adapter must hold that type.
        listView.setOnItemClickListener((parent, row, position, id) -> pickBoard((BbsBoardInfo) parent.getItemAtPosition(position)));
        if (adapter.getData() == null || adapter.getData().size() == 0) {
            adapter.updateData(pendingData);
        }
    }

    /** The tapped board goes back to the screen that opened the picker, as BbsNewsPublishActivity reads it. */
    private void pickBoard(BbsBoardInfo board) {
        Intent data = new Intent();
        data.putExtra("com.xiaomi.bbs.extra_send_boardid", board.getFid());
        data.putExtra("com.xiaomi.bbs.extra_send_boardname", board.getName());
        // The result goes to the activity hosting this page, which then finishes.
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        // Reported both on becoming visible and on resume, so one page may be reported more than
        // once.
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

    public void setData(List<BbsBoardInfo> data) {
        // Null or empty data is ignored, keeping the previous list.
        if (data == null || data.size() == 0) {
            return;
        } 

        pendingData = data;

        updateAdapter(data);
    }

    private void updateAdapter(List<BbsBoardInfo> data) {
        if (adapter != null) {
            adapter.updateData(data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that a rebuilt view reports only after the next visible hint.
        visibleToUser = false;
    }

    public interface FragmentLifeCycleCallback {
        void onFragmentVisibleToUser(View rootView, int positionInViewPager);
    }

}
