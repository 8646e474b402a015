/*
 * Binds forum thread data into rows showing title, author, avatar, abstract, read, reply and like
 * counts, device text, creation time and optional images. newView inflates the row and caches its
 * views in a ThreadViewHolder tag, and bindView resets and fills them for each item. The time
 * format depends on whether the thread's year is before the year read when the adapter was built.
 * The image area shows one thumbnail for exactly one image, a row of three for exactly three, and
 * nothing otherwise.
 */
package com.xiaomi.bbs.activity.usercenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.model.ImageItem;
import com.xiaomi.bbs.model.NewsThreadData;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NewsThreadAdapter extends BaseDataAdapter<NewsThreadData> {

    private class ThreadViewHolder {
        private TextView yearView;
        private TextView titleView;
        private SimpleDraweeView avatarView;
        private TextView contentView;
        private TextView nameView;
        private TextView createTimeView;

        private SimpleDraweeView singleImageView;

        private TextView readCountView;
        private TextView replyCountView;
        private TextView likeCountView;
        private LinearLayout imageContainer;
        private TextView deviceView;
    }

    /**
     * shortDateFormat is used for threads from the current year, and fullDateFormat, which
     * includes the year, for earlier ones.
     */
    private SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    private SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Target size in pixels passed to the image URL compressor for the single thumbnail.
     */
    private int thumbSize = DensityUtil.dip2px(100f);

    private int gapSize = DensityUtil.dip2px(6.67f);
    /**
     * Each of the three images gets a third of the screen width minus 40dp, with a 4:3 height.
     * With 1080 px of display width and 120 px for 40dp, that is (1080 - 120) / 3 = 320 px wide
     * and 320 * 3 / 4 = 240 px high.
     */
    private int imageWidth = (Device.DISPLAY_WIDTH - DensityUtil.dip2px(40f)) / 3;
    private int imageHeight = imageWidth * 3 / 4;

    /**
     * Read once at construction, so every bind compares against this year and not the year at bind
     * time.
     */
    private int currentYear = Calendar.getInstance().get(Calendar.YEAR);

    public NewsThreadAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(Context context, int i, NewsThreadData data, ViewGroup viewGroup) {

        View view = View.inflate(context, R.layout.news_thread_row_layout, null);
        ThreadViewHolder holder = new ThreadViewHolder();
        holder.yearView = (TextView) view.findViewById(R.id.thread_year);
        holder.titleView = (TextView) view.findViewById(R.id.thread_title);
        holder.avatarView = (SimpleDraweeView) view.findViewById(R.id.avatar);
        holder.contentView = (TextView) view.findViewById(R.id.thread_content);
        holder.nameView = (TextView) view.findViewById(R.id.userName);
        holder.createTimeView = (TextView) view.findViewById(R.id.thread_create_time);
        holder.singleImageView = (SimpleDraweeView) view.findViewById(R.id.thread_single_img);
        holder.readCountView = (TextView) view.findViewById(R.id.thread_read_count);
        holder.replyCountView = (TextView) view.findViewById(R.id.thread_reply_count);
        holder.likeCountView = (TextView) view.findViewById(R.id.thread_like_count);
        holder.imageContainer = (LinearLayout) view.findViewById(R.id.imgContainer);
        holder.deviceView = (TextView) view.findViewById(R.id.deviceView);

        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int i, NewsThreadData data) {
        ThreadViewHolder holder = (ThreadViewHolder) view.getTag();

        // getDateline is in seconds, and the long literal keeps the product in long arithmetic
        // when converting to milliseconds.
        Date threadDate = new Date(data.getDateline() * 1000L);
        Calendar c = Calendar.getInstance();
        c.setTime(threadDate);
        int year = c.get(Calendar.YEAR);

        holder.yearView.setVisibility(View.GONE);
        holder.yearView.setVisibility(View.GONE);
        // Only a year strictly before currentYear gets the full format; the current year, and any
        // later year, gets the short one.
        if (currentYear > year) {
            holder.createTimeView.setText(fullDateFormat.format(threadDate));
        } else {
            holder.createTimeView.setText(shortDateFormat.format(threadDate));
        }

        holder.titleView.setText(data.getSubject());
        holder.nameView.setText(data.getAuthorname());

        // The avatar is only set for http or https URLs; otherwise it is cleared so a recycled
        // row does not keep the previous image.
        if (URLUtil.isNetworkUrl(data.getAvatar())) {
            holder.avatarView.setImageURI(data.getAvatar());
        } else {
            holder.avatarView.setImageURI((String) null);
        }
        holder.contentView.setText(data.getAbstract());
        holder.readCountView.setText(data.getViews() + " 阅读");
        holder.replyCountView.setText(String.valueOf(data.getReplies()));
        holder.likeCountView.setText(String.valueOf(data.getLikeCount()));

        holder.deviceView.setText(data.getDevice());

        // Rows are recycled, so the single image is hidden and the container is emptied before
        // either image layout is rebuilt.
        holder.singleImageView.setVisibility(View.GONE);
        holder.imageContainer.removeAllViews();

        List<ImageItem> images = data.getImages();
        if (images != null) {
            // A null list, or any size other than 1 or 3, leaves both image areas empty.
            if (images.size() == 1) {
                holder.singleImageView.setImageURI(ImageUtil.xmTFSCompressWithQa(images.get(0).getUrl(), thumbSize, 75));
                holder.singleImageView.setVisibility(View.VISIBLE);
            } else if (images.size() == 3) {
                // New image views are created on every bind, one per image. The first two get a
                // right margin of gapSize, so the row takes 3 * imageWidth + 2 * gapSize pixels.
                for (int j = 0; j < images.size(); j++) {
                    ImageItem image = images.get(j);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageWidth,
                            imageHeight);
                    if (j != 2) {
                        lp.setMargins(0, 0, gapSize, 0);
                    }
                    SimpleDraweeView simpleDraweeView = new SimpleDraweeView(mContext);
                    // The URL is compressed to imageWidth at quality 75 to match the view's size.
                    simpleDraweeView.setImageURI(ImageUtil.xmTFSCompressWithQa(image.getUrl(), imageWidth, 75));
                    simpleDraweeView.setLayoutParams(lp);
                    holder.imageContainer.addView(simpleDraweeView);
                }
            }
        }
    }
}
