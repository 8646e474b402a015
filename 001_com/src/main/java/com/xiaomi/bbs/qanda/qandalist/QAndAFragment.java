/*
 * Shows one tab of the question list. It keeps its tab type across recreation, builds a
 * pull-to-refresh list around a QAndAListAdapter, and drives a QAndAListRequest that reports back
 * through the ResponseCallback methods. The views are built in onCreateView, but the request is
 * only created in onActivityCreated, which runs afterwards, so every listener that touches request
 * relies on that later step having run. A refresh sends page one, reaching the list foot asks for
 * the next page, and each response hands the request's accumulated list to the adapter. The empty
 * view appears when there is no network, and a tap on it retries a refresh.
 */
package com.xiaomi.bbs.qanda.qandalist;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.base.widget.IRefreshView;
import com.xiaomi.bbs.base.widget.OnScrollEdgeListener;
import com.xiaomi.bbs.base.widget.RefreshListView;
import com.xiaomi.bbs.qanda.util.GlideUtil;
import com.xiaomi.bbs.qanda.util.NetWorkStatusManager;
import com.xiaomi.bbs.qanda.util.UiUtil;

import java.util.List;

public class QAndAFragment extends Fragment implements QAndAListRequest.ResponseCallback {

    private RefreshListView refreshListView;

    private QAndAListRequest request;
    private QAndAListAdapter adapter;
    private RelativeLayout emptyView;
    private Context context;

    /**
     * Tab type read from the saved state or the arguments under the key q_and_a_type; it selects
     * the request condition and is passed to the adapter and to every bound row.
     */
    private String type;

    private static final String TYPE_NEW = "new";
    private static final String TYPE_REWARD = "reward";
    private static final String TYPE_HIGH_REWARD = "highreward";
    //最新问题
    private static final String TYPE_LATEST = "latest";

    /**
     * Stores the type in the arguments so onCreate can read it back after the system recreates the
     * fragment.
     */
    public static QAndAFragment newInstance(String type) {
        QAndAFragment qAndAFragment = new QAndAFragment();
        Bundle bundle = new Bundle();
        bundle.putString("q_and_a_type", type);
        qAndAFragment.setArguments(bundle);
        return qAndAFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments; with neither, type stays null, which
        // onActivityCreated maps to the reward condition.
        if (savedInstanceState != null) {
            type = savedInstanceState.getString("q_and_a_type");
        } else {
            Bundle arg = getArguments();
            if (arg != null) {
                type = arg.getString("q_and_a_type");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("q_and_a_type", type);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();

        final View root = inflater.inflate(R.layout.fragment_q_and_a, container, false);

        emptyView = root.findViewById(R.id.list_empty);

        // Tapping the empty view retries with a refresh, which restarts at page one.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                request.sendRequest(true);
            }
        });

        adapter = new QAndAListAdapter(context, type);
        refreshListView = root.findViewById(R.id.refreshListView);
        refreshListView.getRefreshableView().setVerticalScrollBarEnabled(false);
        refreshListView.disableWhenHorizontalMove();
        refreshListView.setDividerHeight(0);
        refreshListView.getRefreshableView().setAdapter(adapter);
        refreshListView.setRefreshable(true);
        // When offline the pull is ended at once with a toast; otherwise the indicator is ended
        // later by onResponseSuccess or onResponseFail.
        refreshListView.setRefreshListener(new IRefreshView.OnRefreshListener() {
            @Override
            public void doRefreshInBackground() {
                if (NetWorkStatusManager.getInstance().isNetworkConnected()) {
                    request.sendRequest(true);
                } else {
                    UiUtil.showToast(R.string.net_work_error);
                    refreshListView.refreshComplete();
                }
            }
        });

        refreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                                        @Override
                                                                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                                                                            // Only non-null rows open a thread; the item id goes
                                                                            // to UIHelper.viewThread and the remaining arguments
                                                                            // are left null or -1.
                                                                            if (adapterView.getAdapter().getItem(position) != null) {
                                                                                QAndAInfoResult item = (QAndAInfoResult) adapterView.getAdapter().getItem(position);

                                                                                if (item != null) {
                                                                                    UIHelper.viewThread(QAndAFragment.this.getActivity(), item.id, null, null, -1);
                                                                                }
                                                                            }
                                                                        }
                                                                    }
        );

        refreshListView.setOnScrollEdgeListener(new OnScrollEdgeListener() {
            @Override
            public void onScrollHead() {

            }

            @Override
            public void onScrollFoot() {
                // More pages load only when connected and the last response was not empty;
                // hasNextPage stays false after an empty page until a refresh succeeds.
                if (NetWorkStatusManager.getInstance().isNotNetworkConnected()) {
                    UiUtil.showToast(R.string.net_work_error);
                } else if (request.hasNextPage()) {
                    // The footer spinner is shown after the request is queued and is hidden again
                    // by the success or failure callback.
                    request.sendRequest(false);
                    refreshListView.showRefreshFooter();
                }
            }
        });
        refreshListView.setScrollListenerForStatus(new RefreshListView.OnScrollListenerForStatus() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }

            @Override
            public void onScroll() {

            }

            // Image loading is paused while the user drags or flings and resumed when the list
            // settles; the scroll bar is likewise shown only while the list moves.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        GlideUtil.resumeGlideRequests(context);
                        refreshListView.getRefreshableView().setVerticalScrollBarEnabled(false);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        GlideUtil.pauseGlideRequests(context);
                        refreshListView.getRefreshableView().setVerticalScrollBarEnabled(true);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        GlideUtil.pauseGlideRequests(context);
                        refreshListView.getRefreshableView().setVerticalScrollBarEnabled(true);
                        break;
                }
            }
        });

        // Only the new-question tab registers its list for scroll-to-top.
        if (TYPE_NEW.equals(type)) {
            setViewCanScrollTop();
        }
        return root;
    }

    /**
     * Casts the context to QAndAActivity, so this must only run while the fragment is hosted by
     * that activity; before onCreateView has set context and refreshListView it does nothing.
     */
    public void setViewCanScrollTop() {
        if (context != null && refreshListView != null) {
            QAndAActivity qAndAActivity = (QAndAActivity) context;
            qAndAActivity.customActionBar.setViewCanScrollTop(refreshListView.getRefreshableView());
        }
    }

    private void onEvent(String id, String deleteIsHash) {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        request = new QAndAListRequest(context);
        // the tab type stays unchanged; only the request's "cond" value is derived from it
        String cond = TYPE_NEW.equals(type) ? TYPE_LATEST : TYPE_REWARD;
        request.setRequestParams(cond);
        request.setResponseCallback(this);
        // Offline on first show, the empty view is shown and nothing is sent; a tap on it or a
        // pull retries.
        if (NetWorkStatusManager.getInstance().isNotNetworkConnected()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            request.sendRequest(true);
        }
    }

    /**
     * Receives the whole accumulated list, not just the new page, so setDataList is given the same
     * list instance each time and the adapter shows every page loaded so far.
     */
    @Override
    public void onResponseSuccess(List<QAndAInfoResult> items, boolean isRefresh) {
        emptyView.setVisibility(View.GONE);
        if (isRefresh) {
            refreshListView.refreshComplete();
        } else {
            refreshListView.hideRefreshFooter();
        }
        adapter.setDataList(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only the loading indicators are reset; the rows already shown stay and the empty view is
     * left as it is.
     */
    @Override
    public void onResponseFail(String message, boolean isRefresh) {
        if (isRefresh) {
            refreshListView.refreshComplete();
        } else {
            refreshListView.hideRefreshFooter();
        }
    }

    /**
     * Called by the request in place of sending when the device is offline.
     */
    @Override
    public void onNetWorkNotAvailable() {
        emptyView.setVisibility(View.VISIBLE);
    }

}
