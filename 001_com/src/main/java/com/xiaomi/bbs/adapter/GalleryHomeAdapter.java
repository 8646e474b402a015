/*
 * Backs a gallery home list that mixes photo entries with activity, thread and forum entries. Each
 * item's type string picks one of four view types. Photo rows use their own layout, and the other
 * three types share one layout. Binding casts every row to BaseListItem and passes it the item.
 * Photo rows also get a shop URL, looked up by the item's phone value in a map that callers fill
 * through putShopUrl.
 */
package com.xiaomi.bbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.GalleryInfo;
import com.xiaomi.bbs.ui.BaseListItem;
import com.xiaomi.bbs.ui.GalleryPhotoView;
import com.xiaomi.bbs.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class GalleryHomeAdapter extends BaseDataAdapter<GalleryInfo> {

    private LayoutInflater inflater;
    /**
     * Maps a phone value to a shop URL. Entries accumulate across putShopUrl calls, and a repeated
     * key overwrites the earlier URL.
     */
    private Map<String, String> shopUrls = new HashMap<String, String>();

    public GalleryHomeAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Merges the given map into shopUrls and ignores a null map. Rows already on screen pick up
     * new URLs only when they are bound again.
     */
    public void putShopUrl(Map<String, String> map) {
        if (null != shopUrls && null != map) {
            this.shopUrls.putAll(map);
        }
    }

    public static final int PHOTO_TYPE = 0;
    public static final int ACTIVITY_TYPE = 1;
    public static final int THREAD_TYPE = 2;
    public static final int FORUM_TYPE = 3;

    @Override
    public int getViewTypeCount() {
        // Matches the four type constants 0..3 that getItemViewType returns for known type
        // strings.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        String idType = getItem(position).getType();
        if ("photo".equals(idType)) {
            return PHOTO_TYPE;
        } else if ("activity".equals(idType)) {
            return ACTIVITY_TYPE;
        } else if ("thread".equals(idType)) {
            return THREAD_TYPE;
        } else if ("forum".equals(idType)) {
            return FORUM_TYPE;
        } else {
            // Any other or null type string falls back to the base adapter's view type.
            return super.getItemViewType(position);
        }
    }

    @Override
    public void bindView(View view, int position, GalleryInfo item) {
        if(item == null || view == null){
            LogUtil.d(GalleryHomeAdapter.class.getSimpleName(),"Gallery view or data null!");
            return;
        }
        BaseListItem galleryItemView = (BaseListItem) view;
        if (galleryItemView instanceof GalleryPhotoView) {
            ((GalleryPhotoView) galleryItemView).setShopUrl(shopUrls.get(item.getPhone()));
        }
        galleryItemView.bind(item);
    }

    @Override
    public View newView(Context context, int position, GalleryInfo item, ViewGroup parent) {
        // A type outside the switch, such as the base fallback for an unknown string, leaves view
        // null and only logs a warning.
        int type = getItemViewType(position);
        View view = null;
        switch (type) {
            case PHOTO_TYPE:
                view = inflater.inflate(R.layout.gallery_photo_view, null);
                break;
            case ACTIVITY_TYPE:
            case THREAD_TYPE:
            case FORUM_TYPE:
                view = inflater.inflate(R.layout.gallery_activity_view, null);
                break;
        }
        if (view == null) {
            LogUtil.w("GalleryHomeAdapter", "view is null");
        }
        return view;
    }
}
