/*
 * Lets the user pick a board to publish into. A vertical indicator lists category names, and a
 * vertical view pager shows each category's boards in a BoardListFragment2 page. Boards are loaded
 * from the local database, which is seeded from a bundled JSON asset when empty, and also from the
 * network. Each non-null result replaces the shared boards list through onBoardsLoaded, which
 * rebuilds the indicator titles and reattaches the pager adapter. Tapping a board row returns its
 * fid and name as the activity result and finishes the activity.
 */
package com.xiaomi.bbs.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.board.BoardListFragment2;
import com.xiaomi.bbs.activity.forum.widget.VerticalIndicator;
import com.xiaomi.bbs.activity.forum.widget.VerticalViewPager;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.dao.BbsBoardDao;
import com.xiaomi.bbs.model.BbsApiManager;
import com.xiaomi.bbs.model.BbsBoardInfo;
import com.xiaomi.bbs.model.BbsBoardList;
import com.xiaomi.bbs.model.BoardInfo;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.widget.EmptyLoadingViewPlus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.xiaomi.bbs.BbsApp;

public class BbsPublishCategoryFragment extends Fragment {
    private Activity activity;
    private ListView listView;
    private BaseDataAdapter<BbsBoardInfo> boardAdapter;
    private EmptyLoadingViewPlus loadingView;
    private View emptyView;
    /**
     * Position last chosen through the indicator. A page that becomes visible at this position
     * scrolls its list to the top, and the value is then set to -1 so later visibility events
     * leave the scroll alone.
     */
    private int selectedPage;
    private VerticalIndicator indicator;
    private VerticalViewPager viewPager;
    private ViewGroup selectedCategoryView;
    private List<String> categoryNames = new ArrayList<String>();
    /**
     * Shared by both load paths and the pager adapter; getCount and instantiateItem index into it,
     * so onBoardsLoaded replaces it before the adapter is set again.
     */
    private ArrayList<BbsBoardInfo> boards = new ArrayList<BbsBoardInfo>();
    CategoryPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.bbs_publish_category_fragment, container, false);
        activity = getActivity();
        loadingView = (EmptyLoadingViewPlus) root.findViewById(R.id.loading);
        indicator = (VerticalIndicator) root.findViewById(R.id.board_category_indicator);
        indicator.averageParent(true);
        indicator.setVisibleCount(9);
        viewPager = (VerticalViewPager) root.findViewById(R.id.board_list_view_pager);
        // Routes indicator page switches to the pager; setCurrentItem records the position in
        // selectedPage first, then switches pages without smooth scrolling.
        indicator.setIndicatorViewPagerWrapper(new VerticalIndicator.SimpleIndicatorViewPagerWrapper() {
            @Override
            public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
                viewPager.setOnPageChangeListener(listener);
            }

            @Override
            public void setCurrentItem(int position) {
                selectedPage = position;
                viewPager.setCurrentItem(position, false);
            }
        });
        // A tap only restyles the chosen category view; the page switch itself goes through the
        // wrapper above.
        indicator.setOnItemSelectedListener((view, position) -> selectCategory((ViewGroup) view));
        // Two loads start here side by side: a local one on the local I/O executor and a network
        // one. Whichever result arrives last decides the boards shown.
        AsyncTaskUtils.exe(BbsApp.ASYNC_EXECUTOR_LEVEL_LOCAL_IO, new LoadBoardsTask(), new Void[0]);
        loadBoardCategories();
        return root;
    }

    /**
     * Local load. It reads boards from the database in the background, then on the main thread
     * shows them and starts another network load.
     */
    private class LoadBoardsTask extends AsyncTask<Void, Void, ArrayList<BbsBoardInfo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.startLoading(false);
        }

        @Override
        protected ArrayList<BbsBoardInfo> doInBackground(Void... params) {
            return fetchBoards(params);
        }

        @Override
        protected void onPostExecute(ArrayList<BbsBoardInfo> data) {
            handleBoards(data);
        }

        protected ArrayList<BbsBoardInfo> fetchBoards(Void... params) {
            // An empty or missing table is filled from the bundled boarddata.json asset, so boards
            // can show on a first run before the network answers.
            ArrayList<BbsBoardInfo> dataFromDb = BbsBoardDao.getInstance().getBbsBoardList();
            if (dataFromDb == null || dataFromDb.size() == 0) {
                String assets = Utils.Assets.getFromAssets(activity, "boarddata.json", "UTF-8");
                if (!TextUtils.isEmpty(assets)) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(assets);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    BbsBoardDao.getInstance().insert(jsonObject, true);
                }
            }
            // The table is read again after the optional insert, so the returned list includes
            // seeded rows; it can still be null or empty.
            return BbsBoardDao.getInstance().getBbsBoardList();
        }

        protected void handleBoards(ArrayList<BbsBoardInfo> result) {
            super.onPostExecute(result);
            // Results that arrive after the fragment is detached, or while the activity is
            // finishing, are dropped, and no network load follows in that case.
            if (activity == null || activity.isFinishing() || !isAdded()) {
                return;
            }
            if (result != null) {
                loadingView.stopLoading(true);
                loadingView.onFinish();
                if (boardAdapter != null) {
                    boardAdapter.updateData(result);
                }
                onBoardsLoaded(result);
            }
            // Runs whether or not local data was found, so every completed local load is followed
            // by a network refresh.
            loadBoardCategories();
        }

    }

    /**
     * Set selected category's style
     *
     * @param category
     */
    void selectCategory(ViewGroup category) {
        // The previously selected view gets the plain text style and category background back
        // before the new one is highlighted.
        if (selectedCategoryView != null) {
            resetCategoryStyle((TextView) selectedCategoryView.getChildAt(0));
            resetCategoryBackground(selectedCategoryView);
        }

        // The background changes even when the view has no first child, but selectedCategoryView
        // only moves when that child exists, so such a view would not be reset on the next
        // selection.
        category.setBackgroundColor(getResources().getColor(R.color.white));
        TextView textView = (TextView) category.getChildAt(0);
        if (textView != null) {
            // Uses the same 13.33dip size as the reset style, so selecting a category changes only
            // colour and weight, not layout.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.33f);
            textView.setTextColor(getContext().getResources().getColor(R.color.orange));
            textView.getPaint().setFakeBoldText(true);
            selectedCategoryView = category;
        }
    }

    private void resetCategoryStyle(TextView view) {
        view.setTextColor(Color.parseColor("#404040"));
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.33f);
        view.getPaint().setFakeBoldText(false);
    }

    private void resetCategoryBackground(ViewGroup category) {
        category.setBackgroundColor(getResources().getColor(R.color.forum_category_background));
    }

    /**
     * get sub list data by sub's id
     */
    private List<BoardInfo> filterSubBoards(BoardInfo parent, List<BoardInfo> all) {
        // Output follows the order of the parent's sub ids. For each id the first board with an
        // equal fid is taken, ids without a match are skipped, and repeated ids give repeated
        // entries. For example, subs [3, 9, 3] over boards with fids 3 and 5 give [board 3, board
        // 3].
        List<String> subIds = parent.getSubs();
        List<BoardInfo> ret = new ArrayList<BoardInfo>();
        for (String subId : subIds) {
            for (BoardInfo boardInfo : all) {
                if (TextUtils.equals(subId, boardInfo.getFid())) {
                    ret.add(boardInfo);
                    break;
                }
            }
        }
        return ret;
    }

    private void onBoardsLoaded(ArrayList<BbsBoardInfo> data) {
        // The incoming list replaces the field by reference, so getCount and instantiateItem see
        // it at once.
        boards = data;
        categoryNames.clear();
        // One indicator title per top-level board, in list order, so indicator position i matches
        // pager page i.
        for (BbsBoardInfo boardInfo : data) {
            categoryNames.add(boardInfo.getName());
        }

        indicator.setTitleViewAdapter(new VerticalIndicator.SimpleIndicatorAdapter(getContext(), categoryNames) {
            @Override
            protected void customIndicatorView(TextView itemView) {
                resetCategoryStyle(itemView);
            }
        });
        // Every reload moves the indicator back to the first category.
        indicator.setSelectedPosition(0);

        if (pagerAdapter == null) {
            // A single adapter is reused across reloads; it uses this fragment's child manager.
            pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        }

        // Setting the adapter again makes the pager read getCount anew after the boards changed.
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Network load of the board list. A null list changes nothing, so boards already shown from
     * the local load stay in place.
     */
    private void loadBoardCategories() {
        AsyncTaskUtils.exe(BbsApp.ASYNC_EXECUTOR_LEVEL_NETWORK, new AsyncTask<Void, Void, ArrayList<BbsBoardInfo>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingView.startLoading(false);
            }

            @Override
            protected ArrayList<BbsBoardInfo> doInBackground(Void... params) {
                return fetchBoards(params);
            }

            @Override
            protected void onPostExecute(ArrayList<BbsBoardInfo> data) {
                handleBoards(data);
            }

            protected ArrayList<BbsBoardInfo> fetchBoards(Void... params) {
                BbsBoardList boardList = BbsApiManager.getBoardList();
                // Null when the request returns no board list object.
                return boardList != null ? boardList.getBbsBoardInfos() : null;

            }

            protected void handleBoards(ArrayList<BbsBoardInfo> result) {
                super.onPostExecute(result);
                if (activity == null || activity.isFinishing() || !isAdded()) {
                    return;
                }
                if (result != null) {
                    loadingView.stopLoading(true);
                    loadingView.onFinish();
                    onBoardsLoaded(result);
                }
            }

        }, new Void[]{});
    }

    /**
     * Items of any other type are ignored, and the activity stays open.
     */
    private void pickBoard(Object item) {
        if (item instanceof BbsBoardInfo) {
            BbsBoardInfo board = (BbsBoardInfo) item;
            // The caller receives the board's fid and name under these two extra keys, together
            // with RESULT_OK.
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("com.xiaomi.bbs.extra_send_boardid", board.getFid())
                    .putExtra("com.xiaomi.bbs.extra_send_boardname", board.getName()));
            activity.finish();
        }
    }

    private class CategoryPagerAdapter extends FragmentStatePagerAdapter {
        CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BoardListFragment2 fragment = new BoardListFragment2();
            BoardListFragment2.FragmentLifeCycleCallback fragmentLifeCycleCallback = new BoardListFragment2.FragmentLifeCycleCallback() {
                @Override
                public void onFragmentVisibleToUser(View parentView, int position) {
                    if (parentView != null) {
                        ListView listView = (ListView) parentView.findViewById(R.id.board_pager_list_view);
                        // A tapped board goes back to the editor as the picked board.
                        if (listView != null) {
                            // The listener is set each time the page becomes visible, replacing
                            // any earlier one on the same list.
                            listView.setOnItemClickListener((list, row, index, id) -> pickBoard(list.getItemAtPosition(index)));
                        }
                        // Only the page the indicator asked for scrolls to the top. selectedPage
                        // is cleared afterwards even when this page did not match, so only the
                        // first page shown after a tap can use it.
                        if (listView != null && selectedPage == position) {
                            listView.setSelectionAfterHeaderView();
                        }
                        selectedPage = -1;
                    }
                }
            };
            fragment.setLifeCycleCallback(fragmentLifeCycleCallback);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BoardListFragment2 fragment = (BoardListFragment2) super.instantiateItem(container, position);
            // Data and position are set on every instantiation, whether the fragment is new or
            // restored. The position must lie within boards, which also supplies the count.
            BbsBoardInfo board = boards.get(position);
            fragment.setData(board.getForumsList());
            fragment.setPositionInViewPager(position);
            return fragment;
        }

        @Override
        public int getCount() {
            // Zero until a load has produced boards, so the pager has no pages at first.
            return boards.size();
        }
    }
}
