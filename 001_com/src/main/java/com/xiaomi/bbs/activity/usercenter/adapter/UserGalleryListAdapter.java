/*
 * Shows a user's gallery photos, one row each, with a screen-wide image and a description. newView
 * inflates the row and keeps a holder in its tag. bindView sets the image view to the display
 * width minus padding and scales its height by the photo's aspect ratio. It then loads the image
 * and sets a click that opens the photo in GalleryPhotoDetailActivity.
 */
package com.xiaomi.bbs.activity.usercenter.adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.GalleryPhotoDetailActivity;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.model.GalleryPhoto;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ImageUtil;

public class UserGalleryListAdapter extends BaseDataAdapter<GalleryPhoto> {

    LayoutInflater inflater;

    public UserGalleryListAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    /**
     * 33 dp converted to pixels, then subtracted from the display width to give the image width.
     */
    private int padding = Coder.dip2px(33.0F);

    /**
     * 子类重写此方法，将数据项绑定到View上
     */
    @Override
    public void bindView(final View v, int position, final GalleryPhoto photo) {
        GalleryViewHolder viewHolder = (GalleryViewHolder) v.getTag();
        SimpleDraweeView imageView = viewHolder.imageView;
        float width = Device.DISPLAY_WIDTH - padding;
        imageView.getLayoutParams().width = (int) width;
        // scale the height to keep the photo's aspect ratio
        float ratio = width / photo.getWidth();
        imageView.getLayoutParams().height = (int) (ratio * photo.getHeight());
        // The image URL is built from the full display width, not the padded width used for the
        // view.
        imageView.setImageURI(Uri.parse(ImageUtil.xmTFSCompressWithQa(photo.getPic(), Device.DISPLAY_WIDTH, 75)));

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                Activity activity = (Activity)clickedView.getContext();
                Bundle options = null;
                // On Lollipop and later, the row's image is named "photo" and passed as a shared
                // element for the scene transition. On older versions, options stays null and
                // false is passed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    View sharedView = v.findViewById(R.id.image);
                    sharedView.setTransitionName("photo");
                    options = ActivityOptions.makeSceneTransitionAnimation(activity, new Pair<View, String>(sharedView, "photo")).toBundle();
                }
                GalleryPhotoDetailActivity.showDetail(activity, photo.getPic(), photo.getWidth(), photo.getHeight(),
                        photo.getPid(), null, options, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
            }
        });
        viewHolder.descView.setText(photo.getDesc());
    }


    /**
     * 子类覆盖此方法，新建view对象
     */
    @Override
    public View newView(Context context, int position, GalleryPhoto photo, ViewGroup parent) {
        // Inflated without a parent; the holder is kept as the view's tag so bindView can read it
        // back.
        View v = inflater.inflate(R.layout.gallery_author_item, null);
        GalleryViewHolder viewHolder = new GalleryViewHolder();
        viewHolder.imageView = (SimpleDraweeView) v.findViewById(R.id.image);
        viewHolder.descView = (TextView) v.findViewById(R.id.desc);
        v.setTag(viewHolder);
        return v;
    }

    class GalleryViewHolder {
        SimpleDraweeView imageView;
        TextView descView;
    }
}
