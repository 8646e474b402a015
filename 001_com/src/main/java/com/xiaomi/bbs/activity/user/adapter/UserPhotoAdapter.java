/*
 * Shows a user's gallery photos page by page in a vlayout DelegateAdapter. loadData resets pageNum
 * to 1, loadMore asks for the current pageNum while hasMore is true, and both paths go through
 * requestPhotos, which calls GalleryApi.authorDetail with helper actions wired to the stream. The
 * static startLoading, stopLoading, handleResult and handleError take the adapter as a parameter
 * and change its loading, photos, pageNum and hasMore fields. An empty first page is replaced by
 * one placeholder GalleryPhoto, which binds to a UserCenterEmptyView.
 */
package com.xiaomi.bbs.activity.user.adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.GalleryPhotoDetailActivity;
import com.xiaomi.bbs.activity.user.UserFragment;
import com.xiaomi.bbs.model.GalleryPhoto;
import com.xiaomi.bbs.model.GalleryUserInfo;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.GalleryApi;
import com.xiaomi.bbs.ui.UserCenterEmptyView;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

public class UserPhotoAdapter extends DelegateAdapter.Adapter<UserViewHolder> {
    /**
     * View types for a real photo row and for the empty placeholder.
     */
    public final int TYPE_NORMAL = 400;
    public final int TYPE_EMPTY = 401;
    /**
     * Subtracted from the display width to get the photo width.
     */
    private int sidePadding = Coder.dip2px(33f);

    private Context context;
    private UserFragment userFragment;
    /**
     * Package-private so the static handlers can change it; it may hold only the single empty
     * placeholder.
     */
    ArrayList<GalleryPhoto> photos;
    /**
     * The next page to fetch. It starts at 1 and goes up by one after each non-empty page.
     */
    int pageNum;
    boolean hasMore = false;
    boolean loading = false;
    private String userId;

    public UserPhotoAdapter(UserFragment mUserFragment, Context context, String userId) {
        this.userFragment = mUserFragment;
        this.context = context;
        this.userId = userId;
        photos = new ArrayList<>();

    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    public void loadData() {
        if (loading) {
            return;
        }
        // Resetting to 1 makes handleResult replace the list instead of appending to it.
        pageNum = 1;
        requestPhotos(pageNum);
    }

    public void updateData(List<GalleryPhoto> data) {
        if (data != null) {
            // Copies the incoming list, so the caller's list and photos are separate objects
            // afterwards.
            photos = new ArrayList<>(data);
        } else {
            photos.clear();
            // A null argument stands for "no photos" and becomes a single placeholder row.
            GalleryPhoto empty = new GalleryPhoto().setEmptyType();
            photos.add(empty);
        }
        notifyDataSetChanged();
    }

    private void requestPhotos(final int pageNum) {
        if (loading)
            return;

        // Returns before subscribing, so loading is never set and a later call can retry.
        if (!Utils.Network.isNetWorkConnected(context)) {
            ToastUtil.show(R.string.network_error);
            return;
        }


        // userId must parse as a long, or this throws NumberFormatException. The loading flag is
        // set on subscribe and cleared on the main thread once the result has been handled.
        GalleryApi.authorDetail(Long.parseLong(userId), pageNum)
                .doOnSubscribe(UserPhotoLoadAction.create(this))
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(UserPhotoRefreshAction.create(this))
                .subscribe(UserPhotoResultAction.create(this), UserPhotoErrorAction.getInstance());
    }

    static void startLoading(UserPhotoAdapter adapter) {
        adapter.loading = true;
    }

    static void stopLoading(UserPhotoAdapter adapter) {
        adapter.loading = false;
    }

    static void handleResult(UserPhotoAdapter adapter, BaseResult result) {
        // Requires result.data to be a GalleryUserInfo; any other type throws ClassCastException.
        List<GalleryPhoto> newPhotos = ((GalleryUserInfo) result.data).getPhotos();
        if (newPhotos != null && !newPhotos.isEmpty()) {
            // Page 1 replaces the list; later pages append into photos and then pass that same
            // list back through updateData to refresh.
            if (adapter.pageNum == 1) {
                adapter.photos.clear();
                adapter.updateData(newPhotos);
            } else {
                adapter.photos.addAll(newPhotos);
                adapter.updateData(adapter.photos);
            }
            // For example, a first page of 10 photos leaves 10 rows, hasMore true and pageNum 2,
            // so the next loadMore requests page 2.
            adapter.hasMore = true;
            adapter.pageNum++;
        } else if (newPhotos != null && !newPhotos.isEmpty()) {
            adapter.hasMore = true;
            adapter.pageNum++;
        } else {
            // The first branch sets hasMore and advances pageNum; an empty page means no more
            // pages, so loadMore does not fire from here.
            adapter.hasMore = false;
            // The placeholder appears only for an empty first page; an empty later page keeps the
            // rows already shown and just stops paging.
            if (adapter.pageNum == 1) {
                adapter.updateData(null);
            }
        }
    }

    static void handleError(Throwable e) {
        // Only prints the trace; the list and paging state stay as they were.
        e.printStackTrace();
    }

    public void loadMore() {
        if(hasMore && !loading){
            // Uses pageNum as handleResult already advanced it, so this fetches the page after the
            // last one received.
            requestPhotos(pageNum);
        }
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        UserViewHolder holder = null;
        // Placeholder rows get a UserCenterEmptyView; any other type inflates the photo item
        // layout and caches its image and desc views.
        if (viewType == TYPE_EMPTY) {
            UserCenterEmptyView emptyview = new UserCenterEmptyView(context);
            holder = new UserViewHolder(emptyview);
        } else {
            View itemView = View.inflate(context, R.layout.gallery_author_item, null);
            holder = new UserViewHolder(itemView);
            holder.image = (SimpleDraweeView) itemView.findViewById(R.id.image);
            holder.desc = (TextView) itemView.findViewById(R.id.desc);

        }
        return holder;
    }


    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        // A position past the end of photos hides the row instead of throwing.
        if(position < photos.size()) {
            final GalleryPhoto photo = photos.get(position);
            if (photo != null) {
                if (photo.isEmptyType()) {
                    if (holder.itemView instanceof UserCenterEmptyView) {
                        UserCenterEmptyView emptyView = (UserCenterEmptyView) holder.itemView;
                        emptyView.setEmptyTips(context.getString(R.string.no_photo));
                    }
                } else {
                    // Resets visibility, because a recycled holder may have been hidden by an
                    // earlier bind.
                    holder.itemView.setVisibility(View.VISIBLE);
                    SimpleDraweeView imageView = holder.image;
                    int imageViewWidth = Device.DISPLAY_WIDTH - sidePadding;
                    imageView.getLayoutParams().width = imageViewWidth;
                    // Keeps the photo's aspect ratio. On a 1080px display with a 99px side padding
                    // the width is 981; a 1000x750 photo then gets 981 / 1000 * 750 = 735.75, cast
                    // to 735.
                    imageView.getLayoutParams().height = (int )(imageViewWidth / (float)photo.getWidth() * photo.getHeight());
                    String imgUrl;
                    // The image is requested at full display width, not at the narrower view
                    // width.
                    imgUrl = ImageUtil.xmTFSCompressWithQa(photo.getPic(), Device.DISPLAY_WIDTH, 75);
                    imageView.setImageURI(Uri.parse(imgUrl));
                    imageView.setOnClickListener(UserPhotoItemClickListener.create(holder, photo));
                    holder.desc.setText(photo.getDesc());
                }
            } else {
                holder.itemView.setVisibility(View.INVISIBLE);
            }
        }else{
            holder.itemView.setVisibility(View.INVISIBLE);
        }
    }

    // Opens the photo detail page, with a shared element transition on API 21+
    static void openPhotoDetail(UserViewHolder holder, GalleryPhoto photo, View view) {
        // Requires the clicked view's context to be an Activity.
        Activity activity = (Activity) view.getContext();
        Bundle bundle;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View sharedView = holder.itemView.findViewById(R.id.image);
            // Names the image "photo" so the detail screen can match the shared element; below API
            // 21 no transition bundle is sent.
            sharedView.setTransitionName("photo");
            bundle = ActivityOptions.makeSceneTransitionAnimation(activity, new Pair<View, String>(sharedView, "photo"))
                    .toBundle();
        } else {
            bundle = null;
        }
        // The last argument tells the detail screen whether a shared element transition was used.
        GalleryPhotoDetailActivity.showDetail(activity, photo.getPic(), photo.getWidth(), photo.getHeight(),
                photo.getPid(), null, bundle, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    @Override
    public int getItemViewType(int position) {
        // No bounds check here, so position must be within photos.
        GalleryPhoto photo = photos.get(position);
        if (photo != null && photo.isEmptyType()) {
            return TYPE_EMPTY;
        } else {
            return TYPE_NORMAL;
        }
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }
}
