/*
 * Shows forum boards grouped by category in a list, and returns the board the user taps to the
 * hosting activity. Each row is a group header (a colored dot and the group name) followed by a
 * flow of board cells, three per screen row. Tapping a cell sets result code 5 with the board id
 * and name as extras, then finishes the activity. onCreateView starts a database load on the
 * local-IO executor and, right after it, a network load. When the database load finishes, it shows
 * the cached boards and starts the network load again. Every task drops its result if the activity
 * is finishing or the fragment is detached.
 */
package com.xiaomi.bbs.plugin.editor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.dao.BbsBoardDao;
import com.xiaomi.bbs.model.BbsApiManager;
import com.xiaomi.bbs.model.BbsBoardInfo;
import com.xiaomi.bbs.model.BbsBoardList;
import com.xiaomi.bbs.plugin.editor.R;
import com.xiaomi.bbs.widget.flowlayout.FlowLayout;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.UIAdapter;
import com.xiaomi.bbs.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditorCategoryFragment extends Fragment {
    private Activity mActivity;

    private ListView mBoardGrid;

    private BaseDataAdapter<BbsBoardInfo> mBoardAdapter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.editor_category_fragment, container, false);
        mActivity = getActivity();
        mBoardGrid = (ListView) view.findViewById(android.R.id.list);
        initData();
        // initData must run first, because it creates the adapter that is attached here.
        mBoardGrid.setAdapter(mBoardAdapter);
        // The database task is queued on the local-IO executor; when it completes it starts a
        // further network fetch.
        AsyncTaskUtils.exe(BbsApp.ASYNC_EXECUTOR_LEVEL_LOCAL_IO, new loadBoardFromDbTask(), new Void[0]);
        loadBoardTask();
        return view;
    }
    private void initData() {
        // Each adapter item is a group, and its forums list holds the boards shown inside that
        // row.
        mBoardAdapter = new BaseDataAdapter<BbsBoardInfo>(getActivity()) {
            @Override
            public View newView(Context context, int index, final BbsBoardInfo item, ViewGroup parent) {
                LinearLayout ll = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.editor_publish_category_list, parent, false);

                // 板块列表容器，通过 tag 在 bindView 中查找
                FlowLayout flowLayout = new FlowLayout(mActivity);
                // The flow layout is built in code and has no id, so bindView finds it again by
                // this tag.
                flowLayout.setTag("editor_flowlayout");
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llp.leftMargin = Coder.dip2px(6);
                llp.rightMargin = Coder.dip2px(6);
                ll.addView(flowLayout, llp);
                return ll;
            }

            @Override
            public void bindView(View view, int index, final BbsBoardInfo item) {
                LinearLayout ll = (LinearLayout) view;

                TextView groupNameTv = (TextView) ll.findViewById(R.id.editor_publish_category_list_groupname);
                ImageView groupIcon = (ImageView) ll.findViewById(R.id.editor_publish_category_list_icon);
                groupIcon.setImageBitmap(ImageUtil.drawCirclePoint(item.getDotColor(), UIAdapter.getInstance().getHeightPixelFromDip(8)));
                groupNameTv.setText(item.getName());

                FlowLayout flowLayout = (FlowLayout) ll.findViewWithTag("editor_flowlayout");
                // Rows are recycled, so cells from a previous group are removed first. A group
                // with a null or empty forums list then shows only its header.
                flowLayout.removeAllViews();

                final List<BbsBoardInfo> forumsList = item.getForumsList();
                if (forumsList == null || forumsList.size() == 0) {
                    return;
                }
                for (int i = 0; i < forumsList.size(); i++) {
                    final BbsBoardInfo info = forumsList.get(i);
                    // The cell is inflated without a parent, so its layout params are set
                    // explicitly below.
                    View child = LayoutInflater.from(mContext).inflate(R.layout.editor_publish_category_item, null);
                    TextView boardName = (TextView) child.findViewById(R.id.editor_category_title);
                    boardName.setText(info.getName());
                    // 每行三个板块
                    FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams((Device.DISPLAY_WIDTH - UIAdapter.getInstance().getHeightPixelFromDip(15)) / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
                    child.setLayoutParams(lp);
                    flowLayout.addView(child);
                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent data = new Intent();
                            data.putExtra("com.xiaomi.bbs.extra_send_boardid", info.getFid());
                            data.putExtra("com.xiaomi.bbs.extra_send_boardname", info.getName());
                            // The caller reads result code 5 and the two extras, and finishing
                            // closes this picker screen.
                            mActivity.setResult(5, data);
                            mActivity.finish();
                        }
                    });
                }
            }
        };
    }
    private void loadBoardTask() {
        AsyncTask<Void, Void, ArrayList<BbsBoardInfo>> task = new AsyncTask<Void, Void, ArrayList<BbsBoardInfo>>() {
            @Override
            protected ArrayList<BbsBoardInfo> doInBackground(Void... params) {
                // A null board list yields null, and onPostExecute then leaves the shown data
                // unchanged.
                BbsBoardList boardList = BbsApiManager.getBoardList();
                return boardList != null ? boardList.getBbsBoardInfos() : null;
            }

            @Override
            protected void onPostExecute(ArrayList<BbsBoardInfo> boardInfos) {
                super.onPostExecute(boardInfos);
                // The task can finish after the user has left, so results are applied only while
                // the fragment is attached and the activity is alive.
                if (mActivity != null && !mActivity.isFinishing() && isAdded()) {
                    if (boardInfos != null) {
                        mBoardAdapter.updateData(boardInfos);
                    }
                }
            }

        };
        AsyncTaskUtils.exe(BbsApp.ASYNC_EXECUTOR_LEVEL_NETWORK, task, new Void[0]);
    }
    private class loadBoardFromDbTask extends AsyncTask<Void, Void, ArrayList<BbsBoardInfo>> {
        @Override
        protected ArrayList<BbsBoardInfo> doInBackground(Void... params) {
            // Reads the locally stored boards; an empty or null result triggers seeding from the
            // bundled asset.
            ArrayList<BbsBoardInfo> list = BbsBoardDao.getInstance().getBbsBoardList();
            if (list == null || list.size() == 0) {
                // 数据库为空时从 assets 中的默认数据导入
                String str = Utils.Assets.getFromAssets(mActivity, "boarddata.json", "UTF-8");
                if (!TextUtils.isEmpty(str)) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(str);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    BbsBoardDao.getInstance().insert(json, true);
                }
            }
            // The list is read again so that the returned data includes any rows just imported
            // from the asset.
            list = BbsBoardDao.getInstance().getBbsBoardList();
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<BbsBoardInfo> list) {
            super.onPostExecute(list);
            if (mActivity != null && !mActivity.isFinishing() && EditorCategoryFragment.this.isAdded()) {
                if (list != null) {
                    mBoardAdapter.updateData(list);
                }
                // A network refresh runs after the cached list is shown, and only if the fragment
                // is still attached.
                loadBoardTask();
            }
        }
    }
}
