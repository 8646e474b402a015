/*
 * A page showing one list of boards in a ListView, which reports to a registered callback each
 * time it becomes visible to the user. Data can arrive through setData before or after the view
 * exists: setData keeps the list and pushes it into the adapter if there is one, and initViews
 * loads the kept list into the adapter it creates. Visibility comes from setUserVisibleHint and is
 * reported again on onResume, so one showing can fire the callback twice.
 */
package com.xiaomi.bbs.editor.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.editor.adapter.BoardListAdapter;
import com.xiaomi.bbs.model.BbsBoardInfo;
import com.xiaomi.bbs.model.BoardInfo;

import java.util.List;

public class BoardListFragment extends Fragment {
    private ListView listView;
    private View rootView;
    /**
     * Last hint received; onResume re-reports only while this is true.
     */
    private boolean userVisible = false;
    private int position;
    private FragmentLifeCycleCallback lifeCycleCallback;
    private BoardListAdapter adapter;
    private List<BbsBoardInfo> boardList;
    private BoardInfo currentBoard;
    List<BoardInfo> boardInfos;

    public interface FragmentLifeCycleCallback {
        void onFragmentVisibleToUser(View rootView, int position);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Until this runs rootView is null, so a visibility report made earlier passes a null view
        // to the callback.
        rootView = inflater.inflate(R.layout.editor_board_pager_fragment, null);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        adapter = new BoardListAdapter(getContext());
        listView = (ListView) rootView.findViewById(R.id.board_pager_list_view);
        listView.setAdapter(adapter);
        // Applies the list kept by an earlier setData; boardList is still null if no non-empty
        // list has arrived.
        if ((adapter.getData() == null || adapter.getData().size() == 0)) {
            adapter.updateData(boardList);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;

        if (userVisible) {
            dispatchVisibleToUser();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (userVisible) {
            dispatchVisibleToUser();
        }
    }

    private void dispatchVisibleToUser() {
        if (lifeCycleCallback != null) {
            lifeCycleCallback.onFragmentVisibleToUser(rootView, position);
        }
    }

    public void setPositionInViewPager(int position) {
        this.position = position;
    }

    public void setLifeCycleCallback(FragmentLifeCycleCallback callback) {
        lifeCycleCallback = callback;
    }

    public void setData(List<BbsBoardInfo> infoList) {
        // Null or empty lists are ignored, so the previously shown boards remain.
        if (infoList != null && infoList.size() != 0) {
            boardList = infoList;
            updateBoards(infoList);
        }
    }

    private void updateBoards(List<BbsBoardInfo> bbsBoardInfoList) {
        // Before onCreateView there is no adapter yet; the list kept in boardList is applied later
        // by initViews.
        if (adapter != null) {
            adapter.updateData(bbsBoardInfoList);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so a recreated view is not reported on resume until a new visible hint arrives.
        userVisible = false;
    }
}
