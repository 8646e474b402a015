/*
 * Shows board categories as a vertical tab indicator tied to a vertical pager of board pages.
 * onCreateView starts a local load, which reads boards from the database and seeds it from a
 * bundled JSON asset when empty, plus a network fetch; when the local load finishes it starts
 * another network fetch. Every list that arrives goes through setBoards, which hands it to the
 * pager adapter, rebuilds the tab titles from board names and selects the first tab. Results are
 * dropped once the activity is gone or finishing or the fragment is detached.
 */
package com.xiaomi.bbs.editor.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.forum.widget.VerticalIndicator;
import com.xiaomi.bbs.activity.forum.widget.VerticalViewPager;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.dao.BbsBoardDao;
import com.xiaomi.bbs.editor.adapter.CategoryViewPagerAdapter;
import com.xiaomi.bbs.model.BbsApiManager;
import com.xiaomi.bbs.model.BbsBoardInfo;
import com.xiaomi.bbs.model.BbsBoardList;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.xiaomi.bbs.BbsApp;

public class EditorCategoryFragment extends Fragment {
    /**
     * Created only when null, so a recreated view reuses the same adapter.
     */
    CategoryViewPagerAdapter pagerAdapter;
    private Activity activity;
    private ListView listView;
    private VerticalViewPager viewPager;
    private VerticalIndicator indicator;
    private BaseDataAdapter<BbsBoardInfo> dataAdapter;
    private List<String> titles = new ArrayList<>();
    private ArrayList<BbsBoardInfo> boards = new ArrayList<>();
    private ViewGroup selectedTab;
    private int selectedPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.editor_category_fragment, container, false);
        activity = getActivity();
        AsyncTaskUtils.exe(BbsApp.ASYNC_EXECUTOR_LEVEL_LOCAL_IO, new LoadBoardsTask(), new Void[0]);
        // The tasks are started before initViews, but their onPostExecute runs on the main thread
        // after this method returns, so the pager adapter and indicator exist by then.
        loadBoards();
        initViews(v);
        return v;
    }

    private class LoadBoardsTask extends AsyncTask<Void, Void, ArrayList<BbsBoardInfo>> {
        @Override
        protected ArrayList<BbsBoardInfo> doInBackground(Void... params) {
            ArrayList<BbsBoardInfo> boardInfos = BbsBoardDao.getInstance().getBbsBoardList();
            // An empty database is filled from the bundled boarddata.json; the list is then read
            // again below so the inserted rows are returned.
            if (boardInfos == null || boardInfos.size() == 0) {
                String json = Utils.Assets.getFromAssets(activity, "boarddata.json", "UTF-8");
                if (!TextUtils.isEmpty(json)) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    BbsBoardDao.getInstance().insert(jsonObject, true);
                }
            }
            boardInfos = BbsBoardDao.getInstance().getBbsBoardList();
            return boardInfos;
        }

        @Override
        protected void onPostExecute(ArrayList<BbsBoardInfo> bbsBoardInfos) {
            super.onPostExecute(bbsBoardInfos);
            // Skips UI work if the screen closed or the fragment left while the task ran.
            if (activity == null || activity.isFinishing() || !isAdded()) {
                return;
            }
            if (bbsBoardInfos != null) {
                setBoards(bbsBoardInfos);
            }
            // Fetching again after the local list is shown means a network list, if one comes
            // back, is applied after the local one.
            loadBoards();
        }
    }


    private void initViews(View v) {
        indicator = (VerticalIndicator) v.findViewById(R.id.board_category_indicator);
        indicator.averageParent(true);
        indicator.setVisibleCount(9);
        viewPager = (VerticalViewPager) v.findViewById(R.id.board_list_view_pager);
        if (pagerAdapter == null) {
            pagerAdapter = new CategoryViewPagerAdapter(getChildFragmentManager());
        }
        viewPager.setAdapter(pagerAdapter);
        // Links the indicator to the pager: the indicator puts its page listener on the pager, and
        // picking a tab stores the index, passes it to the pager adapter and moves the pager to
        // that page.
        indicator.setIndicatorViewPagerWrapper(new VerticalIndicator.SimpleIndicatorViewPagerWrapper() {
            @Override
            public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
                viewPager.setOnPageChangeListener(onPageChangeListener);
            }

            @Override
            public void setCurrentItem(int index) {
                selectedPosition = index;
                pagerAdapter.setPosition(selectedPosition);
                viewPager.setCurrentItem(index, false);
            }
        });

        indicator.setOnItemSelectedListener(new VerticalIndicator.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View selectView, int position) {
                Log.d("==============", position + "");
                // Only a non-null tab view is highlighted.
                if (selectView != null) {
                    Log.d("==============", position + "");
                    highlightCategory((ViewGroup) selectView);
                }
            }
        });
    }

    // 突出显示选中的导航
    private void highlightCategory(ViewGroup viewGroup) {
        // The previously selected tab goes back to grey text, normal weight and a light grey
        // background before the new one is styled; each tab's first child is assumed to be its
        // TextView.
        if (selectedTab != null) {
            TextView textView = (TextView) selectedTab.getChildAt(0);
            resetTabStyle(textView);
            setNormalBackground(selectedTab);
        }
        viewGroup.setBackgroundColor(Color.WHITE);
        TextView textView = (TextView) viewGroup.getChildAt(0);
        if (textView != null) {
            // The size matches resetTabStyle, so selection changes only the colour, boldness and
            // background.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.33f);
            textView.setTextColor(Color.parseColor("#ff6600"));
            textView.getPaint().setFakeBoldText(true);
            // Updated only when the tab has a text child, so a tab without one turns white but is
            // not reset on the next selection.
            selectedTab = viewGroup;
        }
    }

    private void resetTabStyle(TextView textView) {
        textView.setTextColor(Color.parseColor("#404040"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.33f);
        textView.getPaint().setFakeBoldText(false);
    }

    private void setNormalBackground(ViewGroup selectedTab) {
        selectedTab.setBackgroundColor(Color.parseColor("#F5F5F5"));
    }


    private void setBoards(ArrayList<BbsBoardInfo> result) {
        boards = result;
        pagerAdapter.setData(boards);
        pagerAdapter.notifyDataSetChanged();
        // Titles are rebuilt in the same order as the list passed to the pager adapter, so tab i
        // is named after board i.
        titles.clear();
        for (BbsBoardInfo boardInfo : boards) {
            titles.add(boardInfo.getName());
        }
        // Each call installs a new title adapter that styles every tab as unselected; the first
        // tab is then selected explicitly.
        indicator.setTitleViewAdapter(new VerticalIndicator.SimpleIndicatorAdapter(getContext(), titles) {
            @Override
            protected void customIndicatorView(TextView mCustomTextView) {
                resetTabStyle(mCustomTextView);
            }
        });
        indicator.setSelectedPosition(0);
    }

    private void loadBoards() {
        AsyncTaskUtils.exe(BbsApp.ASYNC_EXECUTOR_LEVEL_NETWORK, new AsyncTask<Void, Void, ArrayList<BbsBoardInfo>>() {
            @Override
            protected ArrayList<BbsBoardInfo> doInBackground(Void... params) {
                BbsBoardList bbsBoardList = BbsApiManager.getBoardList();
                // A failed fetch gives null either from the API call or from its list, and
                // onPostExecute then leaves the current boards in place.
                ArrayList<BbsBoardInfo> boardInfos = bbsBoardList != null ? bbsBoardList.getBbsBoardInfos() : null;
                return boardInfos;
            }

            @Override
            protected void onPostExecute(ArrayList<BbsBoardInfo> results) {
                super.onPostExecute(results);
                if (activity == null || activity.isFinishing() || !isAdded()) {
                    return;
                }
                if (results != null) {
                    setBoards(results);
                }
            }
        }, new Void[0]);
    }

}
