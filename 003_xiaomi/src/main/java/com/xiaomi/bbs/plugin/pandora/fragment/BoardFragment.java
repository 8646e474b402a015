/*
 * Builds the forum board screen: a header with three animated counters and a grid of hot boards,
 * above an expandable list of board groups. onCreateView first shows boards cached in BbsBoardDao,
 * seeding the cache from a bundled JSON asset when it is empty. It then fetches the board list and
 * hot list from the network, and that result replaces what is shown. The counter numbers are
 * fetched separately. A login listener is registered from onAttach to onDestroy, and
 * onPageSelected retries whichever load left its views empty.
 */
package com.xiaomi.bbs.plugin.pandora.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.activity.BbsNewsListActivity;
import com.xiaomi.bbs.dao.BbsBoardDao;
import com.xiaomi.bbs.fragment.BaseFragment;
import com.xiaomi.bbs.model.BbsApiManager;
import com.xiaomi.bbs.model.BbsBoardInfo;
import com.xiaomi.bbs.model.BbsBoardList;
import com.xiaomi.bbs.model.HotForumInfo;
import com.xiaomi.bbs.model.NewBbsBoardTopInfo;
import com.xiaomi.bbs.plugin.pandora.R;
import com.xiaomi.bbs.plugin.pandora.adapter.HotBoardAdapter;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.UIAdapter;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.widget.PlusTextView;
import com.xiaomi.bbs.widget.flowlayout.FlowLayout;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BoardFragment extends BaseFragment {

    private String TAG=BoardFragment.class.getSimpleName();

    private View rootView;
    private Context mContext;
    private ExpandableListView moreBoard;
    private MAdapter mAdapter;
    private HotBoardAdapter hotBoardAdapter;

    private TextView globalName0;
    private TextView globalName1;
    private TextView globalName2;

    private PlusTextView globalValue0;
    private PlusTextView globalValue1;
    private PlusTextView globalValue2;

    /**
     * Both login and logout refetch the board list; an invalid token is ignored.
     */
    private LoginManager.AccountListener mAccountListener = new LoginManager.AccountListener() {

        @Override
        public void onLogin(String userId, String serviceToken, String security) {
            loadBoardTask();
        }

        @Override
        public void onInvalidAuthonToken() {

        }

        @Override
        public void onLogout() {
            loadBoardTask();
        }
    };

    public BoardFragment() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the adapters and for reading the asset file in the database task.
        mContext = activity;
        LoginManager.getInstance().addLoginListener(mAccountListener);
    }

    @Override
    public void onPageSelected(int position) {
        // Zero groups after onCreateView means both the cached and the network load produced
        // nothing, so the network load is retried.
        if (mAdapter != null && mAdapter.getGroupCount() == 0) {
            loadBoardTask();
        }

        // Empty counter text means the top numbers never loaded. globalValue0 is null until
        // onCreateView has run, and onCreateView loads the numbers itself.
        if(globalValue0 != null && TextUtils.isEmpty(globalValue0.getText().toString())){
            loadBoardTopNumberTask();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoginManager.getInstance().removeLoginListener(mAccountListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.board_fragment, container, false);
        moreBoard = (ExpandableListView) rootView.findViewById(R.id.more_board);
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.board_fragment_header, null, false);
        // Added before setAdapter, which older platform versions require for header views.
        moreBoard.addHeaderView(headerView);

        rootView.findViewById(R.id.title_bar_home).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.title_right_bar).setVisibility(View.INVISIBLE);
        ((TextView) rootView.findViewById(R.id.title_bar_title)).setText("版块");
        globalName0 = (TextView) headerView.findViewById(R.id.global_count_name0);
        globalName1 = (TextView) headerView.findViewById(R.id.global_count_name1);
        globalName2 = (TextView) headerView.findViewById(R.id.global_count_name2);
        globalValue0 = (PlusTextView) headerView.findViewById(R.id.global_count_value0);
        globalValue1 = (PlusTextView) headerView.findViewById(R.id.global_count_value1);
        globalValue2 = (PlusTextView) headerView.findViewById(R.id.global_count_value2);

        long duration = 1500;
        globalValue2.setRollingDuration(duration);
        globalValue1.setRollingDuration(duration);
        globalValue0.setRollingDuration(duration);


        GridView hotBoardGridView = (GridView) headerView.findViewById(R.id.hot_board);
        hotBoardAdapter = new HotBoardAdapter(mContext);
        hotBoardGridView.setAdapter(hotBoardAdapter);

        mAdapter = new MAdapter(mContext);
        moreBoard.setAdapter(mAdapter);
        moreBoard.setBackgroundColor(Color.parseColor("#F6F6F6"));
        moreBoard.setDivider(getResources().getDrawable(R.color.transparent));

        // Returning true consumes every group click, so users cannot collapse groups; they stay as
        // updateData expanded them.
        moreBoard.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        // Runs on the local IO executor. Its onPostExecute starts loadBoardTask, so cached boards
        // appear first and the network result replaces them.
        AsyncTaskUtils.exe(BbsApp.ASYNC_EXECUTOR_LEVEL_LOCAL_IO, new loadBoardFromDbTask());
        // Runs in parallel with the board loads on the network executor.
        loadBoardTopNumberTask();
        return rootView;
    }

    /**
     * Fetches boards on the network executor. A null result leaves the current data in place. The
     * group list and hot list are checked separately, so one can update while the other is
     * missing.
     */
    private void loadBoardTask() {
        AsyncTask<Void,Void,BbsBoardList> task = new AsyncTask<Void, Void, BbsBoardList>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected BbsBoardList doInBackground(Void... voids) {
                return BbsApiManager.getBoardList();


            }

            @Override
            protected void onPostExecute(BbsBoardList result) {
                super.onPostExecute(result);

                // Once the activity is finishing or the fragment is detached, its views and
                // adapters are no longer shown, so the result is dropped.
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    return;
                }

                if (result != null) {
                    LogUtil.d(TAG,result.toString());
                    ArrayList<BbsBoardInfo> data = result.getBbsBoardInfos();
                    ArrayList<HotForumInfo> hotData = result.getHotList();
                    if (data != null) {
                        mAdapter.updateData(data);
                    }

                    if(hotData!=null){
                        hotBoardAdapter.replaceData(hotData);
                    }
                }
            }
        };
        AsyncTaskUtils.exe(BbsApp.ASYNC_EXECUTOR_LEVEL_NETWORK, task);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView has set the counters by this point. Rolling restarts only when the middle
        // counter holds more than one character of text.
        if (globalValue1.getText().length() > 1) {
            globalValue1.startRolling(true);
            globalValue0.startRolling(true);
            globalValue2.startRolling(true);
        }
    }

    private void loadBoardTopNumberTask(){
        AsyncTask<Void, Void, List<NewBbsBoardTopInfo>> topNumbertask = new AsyncTask<Void, Void, List<NewBbsBoardTopInfo>>() {
            @Override
            protected List<NewBbsBoardTopInfo> doInBackground(Void... voids) {
                return BbsApiManager.getBoardTopNumbers();
            }

            @Override
            protected void onPostExecute(List<NewBbsBoardTopInfo> newBbsBoardTopInfos) {
                super.onPostExecute(newBbsBoardTopInfos);
                // Entries map by index to the three counters, and entries past the third are
                // ignored. With a list of two, counters 0 and 1 get new amounts and names, while
                // counter 2 keeps its previous text.
                if(newBbsBoardTopInfos!=null&&newBbsBoardTopInfos.size()>0){
                    int size=newBbsBoardTopInfos.size();
                    for (int i = 0; i < size; i++) {
                        NewBbsBoardTopInfo info = newBbsBoardTopInfos.get(i);
                        if(i==0){
                            globalValue0.setText(info.getAmount());
                            globalValue0.startRolling(true);
                            globalName0.setText(info.getName());
                        }else if(i==1){
                            globalValue1.setText(info.getAmount());
                            globalValue1.startRolling(true);
                            globalName1.setText(info.getName());
                        }else if(i==2){
                            globalValue2.setText(info.getAmount());
                            globalValue2.startRolling(true);
                            globalName2.setText(info.getName());
                        }
                    }
                }
            }
        };
        AsyncTaskUtils.exe(BbsApp.ASYNC_EXECUTOR_LEVEL_NETWORK, topNumbertask);
    }

    /**
     * Loads the group list from the local board table and falls back to the bundled boarddata.json
     * when the table is null or empty.
     */
    private class loadBoardFromDbTask extends AsyncTask<Void, Void, ArrayList<BbsBoardInfo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<BbsBoardInfo> doInBackground(Void... voids) {
            ArrayList<BbsBoardInfo> data = BbsBoardDao.getInstance().getBbsBoardList();
            if (data == null || data.size() == 0) {
                String result = Utils.Assets.getFromAssets(mContext, "boarddata.json", "UTF-8");
                if (!TextUtils.isEmpty(result)) {
                    JSONObject obj = null;
                    try {
                        // If parsing fails, obj stays null and that null is still handed to the
                        // DAO insert.
                        obj = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    BbsBoardDao.getInstance().insert(obj, true);
                }
            }
            // The list is read again after seeding, so the result always comes from the DAO.
            return BbsBoardDao.getInstance().getBbsBoardList();
        }

        @Override
        protected void onPostExecute(ArrayList<BbsBoardInfo> data) {
            super.onPostExecute(data);
            if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                return;
            }
            if (data != null) {
                mAdapter.updateData(data);
            }
            // The network refresh starts even when no cached data was found.
            loadBoardTask();
        }
    }

    /**
     * Each group is a top-level board from datas. A group has at most one child row: a FlowLayout
     * holding all of that group's sub-forums.
     */
    class MAdapter extends BaseExpandableListAdapter {

        private Context mContext;
        private LayoutInflater layoutInflater;
        List<BbsBoardInfo> datas = new ArrayList<>();

        private int childViewWidth;
        /**
         * A value of 0 dip gives no vertical padding on the flow layout.
         */
        int paddingTop = UIAdapter.getInstance().getHeightPixelFromDip(0);
        int paddingLeft = UIAdapter.getInstance().getHeightPixelFromDip(6);

        public MAdapter(Context context) {
            mContext = context;
            layoutInflater = LayoutInflater.from(mContext);
            // The 15 dip cover the 6-dip left and right padding of each flow layout. For example,
            // if 15 dip are 45 px on a 1080 px display, each item is (1080-45)/3 = 345 px, and
            // 3*345 + 36 px padding = 1071 px fits the width.
            childViewWidth = (Device.DISPLAY_WIDTH - UIAdapter.getInstance().getHeightPixelFromDip(15)) / 3;
        }

        @Override
        public BbsBoardInfo getChild(int groupPosition, int childPosition) {
            // Because getChildrenCount reports at most 1, the list only ever asks for
            // childPosition 0 here.
            final List<BbsBoardInfo> children = getGroup(groupPosition).getForumsList();
            return children.get(childPosition);
        }

        @Override
        public int getGroupCount() {
            return datas.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            final List<BbsBoardInfo> children = getGroup(groupPosition).getForumsList();
            // Groups with a null or empty forums list get no child row. This also ensures
            // getChildView, which reads the list size without a null check, only runs for
            // non-empty lists.
            return children == null || children.size() <= 0 ? 0 : 1;
        }

        @Override
        public BbsBoardInfo getGroup(int groupPosition) {
            return datas.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            GroupViewHolder holder;
            // Recycled group rows reuse the views looked up once and stored in the tag.
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = layoutInflater.inflate(R.layout.board_fragment_group_item, null, false);
                holder.name = (TextView) convertView.findViewById(R.id.bbs_group_category_list_groupname);
                holder.color = (ImageView) convertView.findViewById(R.id.bbs_group_category_list_icon);
                holder.expandTips = convertView.findViewById(R.id.expanded_tips);
                holder.indicator = (ImageView) convertView.findViewById(R.id.indicator);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            if (!isExpanded) {
                holder.expandTips.setVisibility(View.GONE);
                holder.indicator.setImageResource(R.drawable.list_fold_down);
            } else {
                holder.expandTips.setVisibility(View.VISIBLE);
                holder.indicator.setImageResource(R.drawable.list_fold_up);
            }
            // Whatever the expansion branch set, the tips view and indicator end up hidden for
            // every group.
            holder.expandTips.setVisibility(View.GONE);
            holder.indicator.setVisibility(View.GONE);
            // The dot bitmap is rebuilt on every bind from the group's dot color and an 8-dip size
            // value.
            holder.color.setImageBitmap(ImageUtil.drawCirclePoint(getGroup(groupPosition).getDotColor(), UIAdapter.getInstance().getHeightPixelFromDip(8)));
            holder.name.setText(getGroup(groupPosition).getName());

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            // convertView is ignored. Each call builds a new FlowLayout and inflates one item per
            // sub-forum, and each item opens that sub-forum's thread list with its fid, name and
            // icon.
            FlowLayout flowLayout = new FlowLayout(mContext);
            View childView;
            List<BbsBoardInfo> data = getGroup(groupPosition).getForumsList();
            int size = data.size();
            for (int i=0;i<size;i++) {
                childView= layoutInflater.inflate(R.layout.board_fragment_child_item, null);
                final BbsBoardInfo boardInfo=data.get(i);
                ((TextView) childView.findViewById(R.id.child_category_title)).setText(boardInfo.getName());
                ((TextView) childView.findViewById(R.id.child_category_title)).setText(boardInfo.getName());

                FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(childViewWidth,
                        FlowLayout.LayoutParams.WRAP_CONTENT);
                flowLayout.addView(childView, lp);
                childView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BbsNewsListActivity.Companion.openThreadListOfBoard(boardInfo.getFid(),
                                getActivity(), boardInfo.getName(), "0", "0", "0", boardInfo.getIcon());
                    }
                });
            }

            flowLayout.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
            return flowLayout;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        /**
         * Callers in this fragment pass only non-null lists; null just invalidates the current
         * views.
         */
        public void updateData(ArrayList<BbsBoardInfo> result) {
            if (result != null) {
                datas.clear();
                datas.addAll(result);
                notifyDataSetChanged();
                // Every group is expanded after each update, so all sub-forum rows are always
                // shown. moreBoard must already be set by onCreateView.
                for (int i = 0; i < result.size(); i++) {
                    moreBoard.expandGroup(i);
                }
            } else {
                notifyDataSetInvalidated();
            }
        }

        /**
         * Holds the group row views looked up once per inflated row.
         */
        class GroupViewHolder {
            TextView name;
            ImageView color;
            View expandTips;
            ImageView indicator;
        }
    }
}
