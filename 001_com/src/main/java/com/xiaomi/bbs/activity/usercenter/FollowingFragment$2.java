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
 * Pager for the following list: 1-based page, 10 rows per request, advancing only after a full
 * page.
 */
class FollowingFragment$2 implements SimpleListFragmentPresenter {
    private MyStuffListAdapter adapter;
    final Context context;
    final FollowingFragment fragment;
    private boolean hasMore;
    int page;
    private final int pageSize = 10;

    FollowingFragment$2(FollowingFragment followingFragment, Context context) {
        this.fragment = followingFragment;
        this.context = context;
        this.hasMore = true;
        this.adapter = new MyStuffListAdapter(this.context);
    }

    @Override
    public void loadData() {
        // Dropped while a request is running instead of being queued.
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

    void requestData() {
        if (Utils.Network.isNetWorkConnected(this.context)) {
            // Loading is flagged on subscribe and cleared after termination, on success or error
            // alike.
            FansApi.getFollowing(this.fragment.targetUserId, this.page, 10).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(() -> this.fragment.beginLoading(this.page != 1)).doAfterTerminate(() -> this.fragment.loadComplete(this.page != 1)).subscribe(new FollowingFragment$2$1(this));
        } else {
            ToastUtil.show(R.string.network_error);
        }
    }

    final void onDataLoaded(ArrayList<MyStuffListInfo> data) {
        boolean fullPage = true;
        if (data != null) {
            // The empty branch is reached only with zero rows and hasMore already false; otherwise
            // a short page just clears hasMore.
            if (data.size() != 0 || this.hasMore) {
                // Under 10 rows ends paging: 10 rows keeps going, 4 rows stops.
                if (data.size() < 10) {
                    fullPage = false;
                }
                this.hasMore = fullPage;
                if (this.page == 1) {
                    this.adapter.updateData(data);
                } else {
                    // Later pages extend the adapter's current list.
                    ArrayList<MyStuffListInfo> list = this.adapter.getData();
                    list.addAll(data);
                    this.adapter.updateData(list);
                }
            } else {
                this.adapter.updateData(data);
                TextView tv = this.fragment.getEmptyView();
                tv.setText("暂时还没有关注");
                this.fragment.getListView().setEmptyView(tv);
            }
        } else {
            this.hasMore = false;
        }
        // page holds the next page to request, so a full page 1 moves it to 2.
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
