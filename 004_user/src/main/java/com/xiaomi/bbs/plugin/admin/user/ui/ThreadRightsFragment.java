/*
 * Lists one author's threads for moderation, page by page, and deletes the checked ones in a
 * single request. The author id comes from a bundle nested in the arguments, and nothing loads
 * without it. loadUserThread fetches page mPage off the main thread and appends the results; the
 * scroll listener asks for the next page when the list rests at its bottom, and mLoading keeps two
 * loads from overlapping. The delete button joins the checked tids, opens a confirm dialog, and
 * the dialog's reason arrives in onInputData, which posts the delete; on success the list is
 * cleared and reloaded from page 1.
 */
package com.xiaomi.bbs.plugin.admin.user.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.model.BbsApiManager;
import com.xiaomi.bbs.model.MyThreadInfo;
import com.xiaomi.bbs.plugin.admin.user.R;
import com.xiaomi.bbs.plugin.admin.user.RequestQueueManager;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThreadRightsFragment extends Fragment implements DelConfirmDialogFragment.IInputReasonListener {

    private final static String TAG = ThreadRightsFragment.class.getSimpleName();

    /**
     * Holds every loaded item across pages, and the adapter is handed this same list on each
     * update; the check flags that the delete reads live on these items.
     */
    private ArrayList<MyThreadInfo> mThreadList = new ArrayList<MyThreadInfo>();
    private ListView mListView;
    private View mDeleteBtn;
    private ThreadAdapter mListAdapter;
    /**
     * These two are written by onScroll and read by onScrollStateChanged to spot that the bottom
     * has been reached.
     */
    private int mLastVisiblePosition;
    private int mTotalItem;
    /**
     * Next page to fetch: it starts at 1 and becomes result.page + 1 after each non-empty load, so
     * a value of 2 or more means at least one page has arrived.
     */
    private int mPage = 1;
    private final int SIZE = 35;
    /**
     * Set when the confirm dialog opens and read when the reason comes back.
     */
    private String mTids;
    private String mAuthorId;
    private StringRequest mBatchDelRequest;
    private boolean mLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_thread, container, false);
        ((BaseActivity) getActivity()).setTitle(R.string.rights_user_thread);

        // If any of these checks fails, only a toast is shown and the bare view is returned, with
        // no adapter and no load.
        Bundle bundle = getArguments();
        if (bundle == null) {
            ToastUtil.show("bundle null!");
        } else {
            Bundle argument = bundle.getBundle("extra_string_array");
            if (argument == null) {
                ToastUtil.show("extra null!");
            } else {
                mAuthorId = argument.getString("AuthorId");
                if (TextUtils.isEmpty(mAuthorId)) {
                    ToastUtil.show("非法的用户ID!");
                } else {
                    // The request queue must be initialised here, before doBatchDel can post
                    // through it.
                    RequestQueueManager.getInstance().init(getActivity());
                    mListView = (ListView) view.findViewById(R.id.thread_list);
                    mListView.setPadding(0, 0, 0, 0);
                    mDeleteBtn = view.findViewById(R.id.batch_delete_thread);
                    setupListView();
                    loadUserThread();
                }
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling the pending delete stops its response from arriving after the views are gone.
        if (mBatchDelRequest != null) {
            mBatchDelRequest.cancel();
        }
    }

    private void setupListView() {
        mListAdapter = new ThreadAdapter(getActivity());
        mListView.setAdapter(mListAdapter);
        mListView.setOnScrollListener(mPauseScrollListener);
    }

    /**
     * Results are appended and never deduplicated. The delete button only appears once a non-empty
     * page has loaded.
     */
    private void updateListView(BbsApiManager.MyThreadInfoResult result) {
        for (MyThreadInfo threadInfo : result.resultList) {
            mThreadList.add(threadInfo);
        }
        mListAdapter.updateData(mThreadList);
        mDeleteBtn.setVisibility(View.VISIBLE);
        mDeleteBtn.setOnClickListener(mOnClickListener);
    }

    public void loadUserThread() {

        AsyncTask<Void, Void, BbsApiManager.MyThreadInfoResult> task = new AsyncTask<Void, Void, BbsApiManager.MyThreadInfoResult>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected BbsApiManager.MyThreadInfoResult doInBackground(Void... params) {
                // mPage is read when the task runs, not when it is created.
                return BbsApiManager.getMyThreadList(mPage, SIZE, mAuthorId);
            }

            @Override
            protected void onPostExecute(BbsApiManager.MyThreadInfoResult result) {
                super.onPostExecute(result);
                // The flag is cleared before the early return, so a dropped or failed load does
                // not block later scroll loads.
                mLoading = false;
                if (!isAdded() || getActivity().isFinishing() || result == null) {
                    return;
                }
                // An empty or failed page leaves mPage as it is. For example, after page 3 loads
                // mPage is 4, and if page 4 is empty the next idle scroll at the bottom asks for
                // page 4 again.
                if (result.code == BbsApiManager.CODE_SUCCESS && result.resultList != null && result.resultList.size() > 0) {
                    updateListView(result);
                    mPage = result.page + 1;
                }
            }
        };
        // The flag is set before the task is queued, so a scroll event cannot start a second load
        // in the meantime.
        mLoading = true;
        AsyncTaskUtils.exe(BbsApp.ASYNC_EXECUTOR_LEVEL_NETWORK, task);
    }

    @Override
    public void onInputData(final String reason) {
        doBatchDel(mTids, reason);
    }

    private void doBatchDel(final String tids, final String reason) {
        LogUtil.d(TAG, String.format("tids:%s, reason:%s", tids, reason));
        Map<String, String> params = new HashMap<String, String>();
        params.put("tid", tids);
        params.put("reason", reason);
        mBatchDelRequest = RequestQueueManager.getInstance().postStringRequest(this,
                "https://api.bbs.example/bbsapp/manage/multideletethread/v/3",
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtil.d(TAG, "response:" + response);
                        try {
                            JSONObject job = new JSONObject(response);
                            int code = job.optInt("code");
                            // This is the code field in the JSON body, not the HTTP status.
                            if (code == 200) {
                                ToastUtil.show("删除成功!");
                                mPage = 1;
                                mThreadList.clear();
                                // the list is told at once, so the deleted rows go even when the reload finds none
                                mListAdapter.updateData(mThreadList);
                                // The scroll tracking is reset together with mPage = 1, so stale
                                // positions from the old list cannot trigger a load.
                                mLastVisiblePosition = 0;
                                mTotalItem = 0;
                                loadUserThread();
                            } else {
                                ToastUtil.show("删除失败!");
                            }
                        } catch (JSONException e) {
                            // A response that does not parse is only printed; the user sees no
                            // toast.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.d(TAG, "error:" + error);
                    }
                }
        );
    }

    private AbsListView.OnScrollListener mPauseScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Load the next page once the list has come to rest at its last item
            if (mLastVisiblePosition + 1 == mTotalItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mPage >= 2 && !mLoading) {
                // For example, with 35 rows and row 34 as the last visible one, the position test
                // passes. mPage >= 2 blocks a load before the first page has arrived, and
                // !mLoading blocks a second request while one is still running.
                loadUserThread();
            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // This reads the fragment's own ListView, which is the same list the listener is
            // attached to.
            mLastVisiblePosition = mListView.getLastVisiblePosition();
            mTotalItem = totalItemCount;

        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.batch_delete_thread:
                    // Builds a list such as "t1,t2,". The trailing comma is cut off when mTids is
                    // set below.
                    StringBuffer sb = new StringBuffer();
                    ArrayList<MyThreadInfo> datas = mThreadList;
                    for (int i = 0; i < datas.size(); i++) {
                        if (datas.get(i).isChecked()) {
                            sb.append(datas.get(i).getTid()).append(",");
                        }
                    }
                    // An empty buffer means nothing is checked.
                    if (!TextUtils.isEmpty(sb.toString()) && sb.toString().length() > 1) {
                        DelConfirmDialogFragment sdf = new DelConfirmDialogFragment.DelConfirmDialogFragmentBuilder().create();
                        sdf.show(getActivity().getSupportFragmentManager(), "DelConfirmDialogFragment");
                        sdf.setInputReasonListener(ThreadRightsFragment.this);
                        // mTids is stored before the user can confirm, so onInputData always
                        // deletes this selection.
                        mTids = sb.toString().substring(0, sb.toString().length() - 1);
                    } else {
                        ToastUtil.show("请选择要删除的帖子！");
                    }
                    break;
                default:
                    break;

            }
        }
    };
}
