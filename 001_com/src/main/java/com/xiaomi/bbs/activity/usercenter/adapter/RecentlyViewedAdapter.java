/*
 * Shows recently viewed threads, one row each with author name, subject, a month-day-time stamp
 * and a small avatar. newView inflates the row and stores a RecentlyViewedViewHolder as its tag;
 * bindView reads that holder back and fills it from a SimpleThreadData item.
 */
package com.xiaomi.bbs.activity.usercenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.model.SimpleThreadData;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RecentlyViewedAdapter extends BaseDataAdapter<SimpleThreadData> {

    private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");
    private SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Avatar size in pixels for 20dp, used as the compression target for avatar URLs.
     */
    private int avatarSize = DensityUtil.dip2px(20f);

    public RecentlyViewedAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(Context context, int i, SimpleThreadData simpleThreadData, ViewGroup viewGroup) {
        // Inflates with the adapter's mContext, not the context passed in.
        View view = View.inflate(mContext, R.layout.simple_thread_layout, null);
        RecentlyViewedViewHolder holder = new RecentlyViewedViewHolder();
        holder.timeView = (TextView) view.findViewById(R.id.timeView);
        holder.nameView = (TextView) view.findViewById(R.id.nameView);
        holder.subjectView = (TextView) view.findViewById(R.id.subjectView);
        holder.avatarView = (SimpleDraweeView) view.findViewById(R.id.avatarView);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int i, SimpleThreadData data) {
        RecentlyViewedViewHolder holder = (RecentlyViewedViewHolder) view.getTag();
        holder.nameView.setText(data.authorName);
        holder.subjectView.setText(data.subject);
        // The time goes straight into Date, so it must already be in milliseconds, and the format
        // never includes the year.
        holder.timeView.setText(timeFormat.format(new Date(data.time)));
        // Only http or https avatars are loaded, compressed to the 20dp display size; for other
        // rows the image is cleared so a recycled row does not keep the previous one.
        if (URLUtil.isNetworkUrl(data.avatar)) {
            holder.avatarView.setImageURI(ImageUtil.xmTFSCompressWithQa(data.avatar,avatarSize,75));
        } else {
            holder.avatarView.setImageURI((String) null);
        }
    }

    /**
     * Holds the row's views so bindView does not look them up again.
     */
    class RecentlyViewedViewHolder {
        public TextView timeView;
        public TextView nameView;
        public TextView subjectView;
        public SimpleDraweeView avatarView;
    }
}
