package com.xiaomi.bbs.activity.usercenter;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.activity.usercenter.adapter.MyStuffListAdapter;
import com.xiaomi.bbs.fragment.SimpleListFragmentPresenter;
import com.xiaomi.bbs.model.MyStuffListInfo;
import com.xiaomi.bbs.model.api.FansApi;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Pager for the followers list: page is 1-based, 10 rows per request, and page advances only after
 * a full page.
 */
class FollowerFragment$2 implements SimpleListFragmentPresenter {
    private MyStuffListAdapter adapter;
    final Context context;
    final FollowerFragment fragment;
    private boolean hasMore = true;
    int page;
    private final int pageSize = 10;

    FollowerFragment$2(FollowerFragment followerFragment, Context context) {
        this.fragment = followerFragment;
        this.context = context;
        this.adapter = new MyStuffListAdapter(this.context);
    }

    @Override
    public void loadData() {
        // Skipped while a request is running, so a pull-to-refresh during a load-more is dropped
        // rather than queued.
        if (!this.fragment.loading) {
            this.page = 1;
            requestData();
        }
    }

    @Override
    public void loadMore() {
        if (!(this.fragment.loading || !this.hasMore)) {
            requestData();
        }
    }

    public void requestData() {
        if (Utils.Network.isNetWorkConnected(this.context)) {
            // Subscribing flags loading; termination (success or error) clears it and refreshes
            // the empty view. The page argument tells the fragment whether this is a first-page
            // load.
            FansApi.getFollowers(this.fragment.targetUserId, this.page, 10).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(() -> this.fragment.beginLoading(this.page != 1)).doAfterTerminate(() -> this.fragment.loadComplete(this.page != 1)).subscribe(new FollowerFragment$2$1(this));
        } else {
            ToastUtil.show(R.string.network_error);
        }
    }

    final void onDataLoaded(ArrayList<MyStuffListInfo> data) {
        boolean fullPage = true;
        if (data != null) {
            // An empty page with hasMore still true counts as a normal page and clears hasMore;
            // only an empty page after hasMore is already false goes to the empty branch.
            if (data.size() != 0 || this.hasMore) {
                // Fewer than 10 rows means the last page: 10 rows keeps paging, 7 rows stops it.
                if (data.size() < 10) {
                    fullPage = false;
                }
                this.hasMore = fullPage;
                if (this.page == 1) {
                    this.adapter.updateData(data);
                } else {
                    // Later pages are appended to the adapter's own list before it is handed back
                    // to updateData.
                    ArrayList<MyStuffListInfo> list = this.adapter.getData();
                    list.addAll(data);
                    this.adapter.updateData(list);
                }
            } else {
                this.adapter.updateData(data);
                TextView tv = this.fragment.getEmptyView();
                tv.setText(this.fragment.getString(R.string.no_fans_hint));
                this.fragment.getListView().setEmptyView(tv);
            }
        } else {
            this.hasMore = false;
        }
        // page names the next page to fetch; after page 1 returns 10 rows it becomes 2.
        if (this.hasMore) {
            this.page++;
        }
    }

    @Override
    public void onItemClick(ListView l, View v, int position, long id) {
        MyStuffListInfo info = this.adapter.getItem(position);
        if (info != null) {
            UIHelper.gotoUserInfoActivity(this.context, info.getMiid(), info.getUserName());
        }
    }

    @Override
    public ListAdapter getAdapter() {
        return this.adapter;
    }
}
