/*
 * Shows a grid of users for one thread, with an avatar and a user name in each cell. The thread id
 * comes from the fragment arguments under EXTRA_BBS_TID. onCreateView inflates the layout, builds
 * the adapter and starts a single background load, but only when arguments are present; without
 * them the grid stays unbound and nothing is fetched. The load runs on the network executor and
 * shows the loading view while it runs. When it finishes, it either fills the adapter or shows a
 * toast if the request returned null.
 */
package com.xiaomi.bbs.ui;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.model.BbsActivityUserInfo;
import com.xiaomi.bbs.model.BbsApiManager;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.widget.BaseGridView;
import com.xiaomi.bbs.widget.EmptyLoadingViewPlus;

import java.util.ArrayList;
import com.xiaomi.bbs.BbsApp;

public class BbsActivityUserDetailFragment extends Fragment {
    private static final String TAG = BbsActivityUserDetailFragment.class.getSimpleName();

    /**
     * Argument key the caller must store the thread id under; Bundle.getString returns null for a
     * missing key, which leaves threadId null.
     */
    public static final String EXTRA_BBS_TID = "extra_bbs_tid";

    private BaseDataAdapter<BbsActivityUserInfo> adapter;

    /**
     * Sent as the offset of the single request; neither this nor page is changed anywhere here, so
     * every load asks for the same slice.
     */
    private int offset = 1;
    private int page = 1;

    private BaseGridView gridView;
    private String threadId;
    private EmptyLoadingViewPlus loadingView;

    /**
     * Page size sent with the request; only page 1 is ever requested, so users beyond this count
     * are never loaded.
     */
    private static final int PAGE_SIZE = 1000;
    private final static int NONE = 0;
    private final static int INITIAL_PAGE = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.bbs_activity_user_detail_fragment, container, false);
        // The cast requires the host activity to be a BaseActivity; the title is set before
        // arguments are checked, so it appears even when nothing loads.
        BaseActivity activity = (BaseActivity) getActivity();
        activity.setTitle("已通过名单");
        Bundle arguments = getArguments();
        if (arguments != null) {
            threadId = arguments.getString(EXTRA_BBS_TID);
            gridView = (BaseGridView) root.findViewById(R.id.bbs_activity_grid);
            loadingView = (EmptyLoadingViewPlus) root.findViewById(R.id.loading);
            // The adapter must exist before setAdapter and before the load, because the load's
            // callback writes into it.
            initAdapter();
            gridView.setAdapter(adapter);
            loadUserDetail();
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initAdapter() {
        // Cells inflate the item layout once when created and are rebound for every position, so a
        // recycled cell gets the new avatar and name.
        adapter = new BaseDataAdapter<BbsActivityUserInfo>(getActivity()) {

            @Override
            public void bindView(View convertView, int position, BbsActivityUserInfo item) {
                bindItemView(convertView, position, item);
            }

            @Override
            public View newView(Context context, int position, BbsActivityUserInfo item, ViewGroup parent) {
                return createItemView(context, position, item, parent);
            }

            public View createItemView(Context context, int position, BbsActivityUserInfo item, ViewGroup parent) {
                return LayoutInflater.from(BbsActivityUserDetailFragment.this.getActivity()).inflate(R.layout.bbs_activity_user_detail_item, parent, false);
            }

            public void bindItemView(View convertView, int position, BbsActivityUserInfo item) {
                SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.bbs_activity_user_detail_item_avatar);
                // Uri.parse throws on a null string, so every item must carry a non-null avatar
                // address.
                image.setImageURI(Uri.parse(item.getAvatar()));
                TextView name = (TextView) convertView.findViewById(R.id.bbs_activity_user_detail_item_name);
                name.setText(item.getUsername());
            }
        };
    }

    private void loadUserDetail() {
        AsyncTaskUtils.exe(BbsApp.ASYNC_EXECUTOR_LEVEL_NETWORK, new AsyncTask<Void, Void, ArrayList<BbsActivityUserInfo>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread before the request, so the loading view shows before any
                // network work starts.
                loadingView.startLoading(false);
            }

            @Override
            protected ArrayList<BbsActivityUserInfo> doInBackground(Void... params) {
                return fetchUserDetail(params);
            }

            @Override
            protected void onPostExecute(ArrayList<BbsActivityUserInfo> data) {
                handleUserDetail(data);
            }

            protected ArrayList<BbsActivityUserInfo> fetchUserDetail(Void... params) {
                // Runs off the main thread; the thread id, page, PAGE_SIZE and offset are the only
                // inputs to the request.
                return BbsApiManager.getActivityUserDetail(threadId, page, PAGE_SIZE, offset);
            }

            protected void handleUserDetail(ArrayList<BbsActivityUserInfo> result) {
                super.onPostExecute(result);
                // The request can finish after the user has left, so the result is dropped when
                // the activity is gone or finishing, or when the fragment is no longer added;
                // touching views of a detached fragment would fail.
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    return;
                }
                // Loading stops on both outcomes. Only a non-null list also finishes the loading
                // view and replaces the adapter data, so an empty list shows an empty grid rather
                // than the toast.
                loadingView.stopLoading(true);
                if (result != null) {
                    loadingView.onFinish();
                    adapter.updateData(result);
                } else {
                    ToastUtil.show("暂无已通过用户！");
                }
            }

        }, new Void[]{});
    }

}
