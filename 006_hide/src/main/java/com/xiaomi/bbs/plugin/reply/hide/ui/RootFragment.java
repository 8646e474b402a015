/*
 * Shows the filtered replies of one thread and loads them from the network a page at a time.
 * onCreateView reads the thread id from the arguments, wires the adapter and starts the first
 * load. The scroll listener starts each later load when the list stops at its last row.
 * LoadDataTask fetches in the background and, on a 200 response, hands the rows to
 * updateBaseListView before advancing mPage. mPage is read both by the scroll gate and by the
 * choice between replacing and appending rows. The shared ImageLoader is paused, resumed and
 * stopped along with the fragment's lifecycle.
 */
package com.xiaomi.bbs.plugin.reply.hide.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.activity.ForumViewerActivity;
import com.xiaomi.bbs.model.BbsThreadDetailInfo;
import com.xiaomi.bbs.plugin.reply.hide.R;
import com.xiaomi.bbs.plugin.reply.hide.adapter.ReplyHideAdapter;
import com.xiaomi.bbs.plugin.reply.hide.util.ReplyHideApiHelper;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.ToastUtil;

import java.util.ArrayList;

public class RootFragment extends Fragment {
    private BaseActivity mBA;
    private ListView mListView;
    /**
     * Written in onScroll and read in onScrollStateChanged to tell whether the final row is on
     * screen.
     */
    private int mLastVisiblePosition;
    private int mTotalItem;
    private ImageLoader mImageLoader;
    private ReplyHideAdapter mListAdapter;
    /**
     * The page to request next. It starts at 1 and becomes the server's page plus one after each
     * non-empty page.
     */
    private int mPage = 1;
    private String mTid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_root, null);
        // This must run before the first load because LoadDataTask reads mTid. With missing
        // arguments mTid stays null, the helper returns null, and only a toast shows.
        handleArguments();
        mBA = (BaseActivity) getActivity();
        mBA.setTitle("过滤回复");
        mImageLoader = ImageLoader.getInstance();

        // Resetting the page here keeps it in step with the fresh adapter when the view is created
        // again for a retained fragment instance.
        mPage = 1;

        //load page1 data
        mListAdapter = new ReplyHideAdapter(mBA, mImageLoader);
        mListView = (ListView) view.findViewById(R.id.hide_list);

        mListView.setAdapter(mListAdapter);
        mListView.setOnScrollListener(mPauseScrollListener);
        loadOnePageReplyHide();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mImageLoader != null) {
            mImageLoader.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mImageLoader != null) {
            mImageLoader.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mImageLoader != null) {
            mImageLoader.stop();
        }
    }

    private void handleArguments() {
        Bundle b = this.getArguments();
        if (b == null) {
            ToastUtil.show("bundle null!");
        } else {
            Bundle extraBundle = b.getBundle("extra_string_array");
            if (extraBundle == null){
                ToastUtil.show("extra null!");
            } else {
                mTid = extraBundle.getString("extra_tid");
            }
        }
    }

    private AbsListView.OnScrollListener mPauseScrollListener = new AbsListView.OnScrollListener() {
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Fires when scrolling comes to rest with the last row showing. For example, with 20
            // rows and last visible index 19, 19 + 1 == 20 passes.
            if ((mLastVisiblePosition + 1 == mTotalItem) && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // mPage stays 1 until the first page returns rows, so scrolling starts no extra
                // load before then.
                if (mPage >= 2) {
                    loadOnePageReplyHide();
                }
            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            mLastVisiblePosition = mListView.getLastVisiblePosition();
            mTotalItem = totalItemCount;
        }
    };

    private void loadOnePageReplyHide() {
        AsyncTask<Void, Void, ForumViewerActivity.BbsThreadDetailInfoResult> task = new LoadDataTask();
        AsyncTaskUtils.exeNetWorkTask(task);
    }

    private class LoadDataTask extends AsyncTask<Void, Void, ForumViewerActivity.BbsThreadDetailInfoResult> {
        @Override
        protected ForumViewerActivity.BbsThreadDetailInfoResult doInBackground(Void... params) {
            // Each request asks for 20 rows of the current page.
            return ReplyHideApiHelper.getReplyHideApiHelper(mTid, mPage, 20);
        }

        @Override
        protected void onPostExecute(ForumViewerActivity.BbsThreadDetailInfoResult result) {
            super.onPostExecute(result);
            if (result != null) {
                // Null results and non-200 codes are dropped without any message.
                if (result.code == 200) {
                    updateBaseListView(result);
                    if (result.threadList != null && result.threadList.size() > 0) {
                        // mPage advances only after updateBaseListView has used it and only when
                        // rows arrived. An empty page leaves mPage unchanged, so the next scroll
                        // asks for the same page again.
                        mPage = result.page + 1;
                    }
                }
            }
        }
    }

    public void updateBaseListView(ForumViewerActivity.BbsThreadDetailInfoResult result) {
        if (result != null) {
            if (result.threadList == null) {
                return;
            }
            // Because mPage is still 1 during the first response, that response replaces the
            // adapter's data. Every later response appends to the adapter's current list.
            if (mPage == 1) {
                mListAdapter.updateData(result.threadList);
            } else {
                ArrayList<BbsThreadDetailInfo> list = mListAdapter.getData();
                list.addAll(result.threadList);
                mListAdapter.updateData(list);
            }
        }
    }
}
