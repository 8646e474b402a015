/*
 * Feeds UVip medals into a GridView on the user profile page, typed to
 * BbsUserInfoDetail.UvipMedal. The count and items come directly from the constructor's list.
 * getView fills either a recycled or a newly built ImageView by handing the medal's image URL to
 * the shared ImageLoader with the default display options.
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
 * Function: 用户信息页 UVip 用户徽章网格视图的 adapter
 */
public class UVipMedalListAdapter extends BaseAdapter {

    private Context mContext;

    private ImageLoader mImageLoader;
    private List<BbsUserInfoDetail.UvipMedal> data;

    public UVipMedalListAdapter(Context context, List<BbsUserInfoDetail.UvipMedal> data, ImageLoader imageLoader) {
        this.mContext = context;
        this.data = data;
        this.mImageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public BbsUserInfoDetail.UvipMedal getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is only created when none is recycled. The fixed 33 by 46 dip LayoutParams keep
        // every badge cell the same size within the grid.
        if (convertView == null) {
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            int width = UIAdapter.getInstance().getHeightPixelFromDip(33);
            int height = UIAdapter.getInstance().getHeightPixelFromDip(46);

            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, height);
            imageView.setLayoutParams(lp);
            convertView = imageView;
        }
        // The load runs for recycled views too, so a reused cell is repointed at the current
        // position's image.
        mImageLoader.displayImage(getItem(position).image, (ImageView) convertView, ImageUtil.defaultOptions());
        return convertView;
    }
}
