/*
 * Supplies one image cell per medal for a GridView on the user profile page. getCount and getItem
 * read straight from the list given to the constructor. getView reuses a recycled ImageView when
 * the grid passes one, then asks the shared ImageLoader to load that medal's image URL into it.
 */
package com.xiaomi.bbs.plugin.user.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.UIAdapter;

import java.util.List;

/**
 * Function: 用户信息页徽章网格视图的 adapter
 */
public class MedalListAdapter extends BaseAdapter {

    private Context mContext;

    private ImageLoader mImageLoader;
    private List<BbsUserInfoDetail.Medal> data;

    public MedalListAdapter(Context context, List<BbsUserInfoDetail.Medal> data, ImageLoader imageLoader) {
        this.mContext = context;
        this.data = data;
        this.mImageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public BbsUserInfoDetail.Medal getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Each position doubles as its own id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is built only when the grid has none to recycle. Each gets a fixed 33 by 46
        // dip size converted to pixels, so every medal occupies the same box.
        if (convertView == null) {
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            int width = UIAdapter.getInstance().getHeightPixelFromDip(33);
            int height = UIAdapter.getInstance().getHeightPixelFromDip(46);

            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, height);
            imageView.setLayoutParams(lp);
            convertView = imageView;
        }
        mImageLoader.displayImage(getItem(position).image, (ImageView) convertView, ImageUtil.defaultOptions());
        return convertView;
    }
}
