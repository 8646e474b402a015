/*
 * Shows the photos for the activity id in argument "aid" in a ListView, asking GalleryApi for one
 * page at a time. load() does nothing until onCreateView has built the adapter, and it sends at
 * most one request at a time. onResult runs on the main thread, appends the page to the adapter
 * and moves the page counter on. Stopping at the bottom of the list calls load() again, and an
 * empty page ends paging for good. The page, loading and hasMore fields carry this state between
 * calls.
 */
package com.xiaomi.bbs.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.GalleryPhotoDetailActivity;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.model.GalleryPhoto;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.GalleryApi;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The photos entered in a gallery activity (argument "aid"), page by page; a tap opens a photo's
 * detail. The activity's screen calls load once its details have come.
 */
public class GalleryPhotoFragment extends Fragment implements AbsListView.OnScrollListener {

    private ListView listView;
    private View emptyView;
    private PhotoAdapter adapter;
    /**
     * Next page to request; it starts at 1 and advances after every list result, whether the page
     * is empty or not.
     */
    private int page = 1;
    /**
     * True while a request is in flight. doAfterTerminate clears it on success and on error alike,
     * so the next scroll to the bottom can retry a failed page.
     */
    private boolean loading;
    /**
     * Set to false by the first empty page; after that load() sends nothing.
     */
    private boolean hasMore = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_photo_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.list_view);
        emptyView = view.findViewById(R.id.empty_view);
        adapter = new PhotoAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(GalleryPhotoItemClickListener.create(this));
        listView.setOnScrollListener(this);
        return view;
    }

    public void load() {
        Bundle args = getArguments();
        // args is null until arguments are set, and adapter is null until onCreateView, so an
        // early call is dropped instead of failing.
        if (loading || !hasMore || args == null || adapter == null) {
            return;
        }
        loading = true;
        // A missing "aid" sends -1.
        GalleryApi.activityPhoto(args.getInt("aid", -1), page)
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(() -> loading = false)
                .subscribe(GalleryPhotoResultAction.create(this), Throwable::printStackTrace);
    }

    @SuppressWarnings("unchecked")
    void onResult(BaseResult result) {
        // An answer without a list leaves page and hasMore as they were, so the same page is
        // requested again.
        if (result == null || !(result.data instanceof List)) {
            return;
        }
        List<GalleryPhoto> photos = (List<GalleryPhoto>) result.data;
        hasMore = !photos.isEmpty();
        page++;
        ArrayList<GalleryPhoto> data = adapter.getData();
        data.addAll(photos);
        adapter.updateData(data);
        // The empty view shows only when nothing has been loaded at all, not merely when this page
        // was empty.
        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GalleryPhoto item = adapter.getItem(position);
        GalleryPhotoDetailActivity.showDetail(getActivity(), item.getPic(), item.getWidth(),
                item.getHeight(), item.getPid(), null, null);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // This fires when scrolling stops with the last row visible. With 20 rows, for example,
        // last visible position 19 equals 20 - 1.
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == adapter.getCount() - 1) {
            load();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    class PhotoAdapter extends BaseDataAdapter<GalleryPhoto> {
        private final int marginWidth = Coder.dip2px(33);

        PhotoAdapter() {
            super(getActivity());
        }

        @Override
        public void bindView(View view, int position, GalleryPhoto data) {
            SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.image);
            // Rows span the display width less a 33dp margin and keep the photo's aspect ratio. On
            // a 1080px display with a 99px margin the image is 981px wide, and an 800x600 photo
            // gets a height of 600 * 981/800 = 735px.
            float width = Device.DISPLAY_WIDTH - marginWidth;
            image.getLayoutParams().width = (int) width;
            image.getLayoutParams().height = (int) (data.getHeight() * (width / data.getWidth()));
            image.setImageURI(Uri.parse(ImageUtil.xmTFSCompressWithQa(data.getPic(), Device.DISPLAY_WIDTH, 75)));
            ((TextView) view.findViewById(R.id.desc)).setText(data.getDesc());
        }

        @Override
        public View newView(android.content.Context context, int position, GalleryPhoto data, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.gallery_author_item, null);
        }
    }
}
