/*
 * Drives the gallery home list: load fetches a page, handleGalleryInfoList puts its items into the
 * adapter and moves page and pageCount on, and onLoadComplete ends the loading guard and the
 * pull-to-refresh indicator. The first view and pull to refresh start at page 1; reaching the last
 * row while idle asks for the next. A local broadcast receiver, registered in onViewCreated and
 * removed in onDestroyView, edits the shown items in place.
 */
package com.xiaomi.bbs.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.GalleryUploadActivity;
import com.xiaomi.bbs.adapter.GalleryHomeAdapter;
import com.xiaomi.bbs.model.GalleryInfo;
import com.xiaomi.bbs.model.GalleryInfoList;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.GalleryApi;

import java.util.ArrayList;
import java.util.Iterator;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The gallery tab: the photo stream of the gallery's home page, page by page, with pull to
 * refresh, load more at the bottom and the upload button. Like counts and removed activities come
 * back from other screens by local broadcast.
 */
public class GalleryFragment extends SimpleFragment implements AbsListView.OnScrollListener {
    public static final String UPDATE_LIKE_COUNT = "com.xiaomi.bbs.gallery.UPDATE_LIKE_COUNT";
    public static final String GALLERY_PID = "pid";
    public static final String REMOVE_ACTIVITY_ACTION = "com.xiaomi.bbs.gallery.REMOVE_ACTIVITY";
    public static final String GALLERY_AID = "aid";

    private PtrClassicFrameLayout ptrLayout;
    private ListView listView;
    private GalleryHomeAdapter adapter;
    /**
     * page is the last page shown, pageCount the server's count of pages, loadingPage the page in
     * flight; page only moves when a page's items arrive.
     */
    private int page;
    private int pageCount;
    private int loadingPage;
    /**
     * True from load until the request ends; while set, further load calls are dropped.
     */
    private boolean loading;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<GalleryInfo> data = adapter.getData();
            if (UPDATE_LIKE_COUNT.equals(intent.getAction())) {
                int pid = intent.getIntExtra(GALLERY_PID, -1);
                for (GalleryInfo info : data) {
                    if (info.getPid() == pid) {
                        // The new count comes in the extra keyed by the action name itself, 0 when
                        // absent; every item with the same pid is updated.
                        info.setLike("" + intent.getIntExtra(UPDATE_LIKE_COUNT, 0));
                    }
                }
            } else {
                // Any action other than the like update is taken as a removal; every item whose
                // aid matches is dropped, and an intent without the extra matches aid -1.
                int aid = intent.getIntExtra(GALLERY_AID, -1);
                for (Iterator<GalleryInfo> it = data.iterator(); it.hasNext(); ) {
                    if (it.next().getAid() == aid) {
                        it.remove();
                    }
                }
            }
            // The edited list is handed back so the adapter redraws with it.
            adapter.updateData(data);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gallery_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ptrLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptrLayout);
        listView = (ListView) view.findViewById(R.id.list_view);
        adapter = new GalleryHomeAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        view.findViewById(R.id.gallery_upload).setOnClickListener(GalleryViewClickListener.create(this));
        ptrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                load(1);
            }
        });
        IntentFilter filter = new IntentFilter(UPDATE_LIKE_COUNT);
        filter.addAction(REMOVE_ACTIVITY_ACTION);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        load(1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    /**
     * Page 1 starts the list anew; a later page is added after the items shown.
     */
    void load(int requested) {
        if (loading) {
            // A pull to refresh during a load-more is dropped here; the running load's
            // onLoadComplete still ends the refresh indicator.
            return;
        }
        loading = true;
        loadingPage = requested;
        // Page 1 fills a fresh list, so the old items stay shown until the new page arrives; a
        // later page adds to the adapter's current list.
        ArrayList<GalleryInfo> list = requested == 1 ? new ArrayList<>() : adapter.getData();
        GalleryApi.galleryHome(requested)
                .map(GalleryResultFunc.getInstance())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(GalleryAction.create(this))
                .subscribe(GalleryListAction.create(this, list), e -> ((Throwable) e).printStackTrace());
    }

    static GalleryInfoList toGalleryInfoList(BaseResult result) {
        if (result != null && result.data instanceof GalleryInfoList) {
            return (GalleryInfoList) result.data;
        }
        return null;
    }

    void handleGalleryInfoList(ArrayList<GalleryInfo> list, GalleryInfoList infoList) {
        // A null answer or item list leaves the list, page and pageCount unchanged, so the same
        // page can be asked for again.
        if (infoList == null || infoList.getGalleryInfoList() == null) {
            return;
        }
        list.addAll(infoList.getGalleryInfoList());
        adapter.putShopUrl(infoList.getShopUrl());
        adapter.updateData(list);
        page = loadingPage;
        pageCount = infoList.getPageCount();
    }

    void onLoadComplete() {
        loading = false;
        // Clears the guard and stops the pull-to-refresh indicator; it must run after every
        // request, failed ones too, or loading stays true and no page loads again.
        ptrLayout.refreshComplete();
    }

    void onClick(View view) {
        // The host must be an AccountActivity; the upload screen opens only when checkLogin
        // returns true.
        if (((AccountActivity) getActivity()).checkLogin()) {
            startActivity(new Intent(getActivity(), GalleryUploadActivity.class));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example: with page 2 of pageCount 5, stopping on the last row calls load(3); before any
        // answer both are 0, so scrolling loads nothing.
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == adapter.getCount() - 1
                && page < pageCount) {
            load(page + 1);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
