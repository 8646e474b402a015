/*
 * Binds filtered reply records into list rows of three layouts, chosen by each record's status: 6
 * gives the heimingdan layout, 7 the jubao layout, and any other status the baimingdan layout.
 * newView inflates a layout and bindView fills it through the same status switch, so the two must
 * agree for a recycled row to contain the views its bind method looks up. All three row kinds
 * share bindCommon for the avatar, name, relative time and floor label. Only the baimingdan row
 * adds a quoted block and a message body. Tapping the avatar or the name opens a plugin screen
 * that is given the author's id and name.
 */
package com.xiaomi.bbs.plugin.reply.hide.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.model.BbsThreadDetailInfo;
import com.xiaomi.bbs.plugin.reply.hide.R;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.TimeUtil;
import com.xiaomi.bbs.widget.richtext.RichTextUtil;

public class ReplyHideAdapter extends BaseDataAdapter<BbsThreadDetailInfo> {
    private ImageLoader mImageLoader;
    private Context context;

    /**
     * ListView keeps one recycle pool per view type index, so every status returned by
     * getItemViewType has to fall in the range 0 to 7.
     */
    public int getViewTypeCount() {
        return 8;
    }


    /**
     * The record's status doubles as the view type, so rows with equal status reuse each other's
     * inflated views.
     */
    public int getItemViewType(int position) {
        return mData.get(position).getStatus();
    }

    public ReplyHideAdapter(Context ctx, ImageLoader imageLoader) {
        super(ctx);
        context = ctx;
        mImageLoader = imageLoader;
    }

    @Override
    public void bindView(View view, int position, final BbsThreadDetailInfo detailInfo) {
        // This mirrors the switch in newView, and ListView hands back only a view of the same
        // type, so the ids looked up by each bind method exist in the view it receives.
        switch (getItemViewType(position)) {
            case 6:
                bindHeimingdan(view, detailInfo);
                break;
            case 7:
                bindJubao(view, detailInfo);
                break;
            default:
                bindBaimingdan(view, detailInfo);
                break;
        }

    }

    /**
     * Fills the header present in every layout. With a null record nothing is set, and the views
     * keep whatever a recycled row left in them.
     */
    private void bindCommon(View view, final BbsThreadDetailInfo detailInfo) {
        ImageView avatarIv = (ImageView) view.findViewById(R.id.forum_viewer_reply_item_avatar);
        TextView nameTv = (TextView) view.findViewById(R.id.forum_viewer_reply_item_username);
        TextView floorTv = (TextView) view.findViewById(R.id.forum_viewer_reply_item_floor);
        final TextView timeTv = (TextView) view.findViewById(R.id.forum_viewer_reply_time_tv);
        if (detailInfo != null) {
            final String author = detailInfo.getAuthor();
            final String authorId = detailInfo.getAuthorid();

            bindAvatar(detailInfo.getAuthorAvtarUrl(), authorId, author, avatarIv);

            // A null or empty author shows a fixed fallback name, while the click listener still
            // passes the empty author values on.
            if (!TextUtils.isEmpty(author)) {
                CharSequence text = RichTextUtil.getReplyItemUserName(context, author, detailInfo.getVipLevel(), detailInfo.getUvipLevel(), detailInfo.getAuthorgroup());
                nameTv.setText(text);
            } else {
                nameTv.setText("匿名");
            }
            nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoUserInfoActivity(authorId,author);
                }
            });

            setTimeTv(detailInfo, timeTv);
            // The floor label is the record's position followed by '#', for example position 12
            // shows "12#", drawn in a fixed translucent black.
            floorTv.setText(String.format("%d#", detailInfo.getPosition()));

            floorTv.setTextColor(Color.parseColor("#44000000"));
        }
    }

    private void bindJubao(View view, final BbsThreadDetailInfo detailInfo) {
        bindCommon(view, detailInfo);
    }

    private void bindHeimingdan(View view, final BbsThreadDetailInfo detailInfo) {
        bindCommon(view, detailInfo);
    }

    /**
     * Only this layout has quote and body views. Line spacing is set again on every bind because
     * the view may be recycled.
     */
    private void bindBaimingdan(View view, final BbsThreadDetailInfo detailInfo) {
        bindCommon(view, detailInfo);
        TextView subTitleTv = (TextView) view.findViewById(R.id.forum_viewer_reply_sub_title_tv);
        TextView subContentTv = (TextView) view.findViewById(R.id.forum_viewer_reply_sub_content_tv);
        LinearLayout subContentContainer = (LinearLayout) view.findViewById(R.id.forum_viewer_reply_sub_content_container);
        TextView bodyContentTv = (TextView) view.findViewById(R.id.forum_viewer_reply_content_tv);

        subTitleTv.setLineSpacing(Coder.px2dip(60), 1.0f);
        subContentTv.setLineSpacing(Coder.px2dip(60), 1.0f);
        bodyContentTv.setLineSpacing(Coder.px2dip(60), 1.0f);
        if (detailInfo != null) {
            String subTitle = detailInfo.getQuiteSubject();
            String subContent = detailInfo.getQuiteContent();
            // The quote container appears only when there is a quoted subject. Its content line is
            // hidden on its own when empty, so a subject without content shows a single line.
            if (!TextUtils.isEmpty(subTitle)) {
                subTitleTv.setText(String.format("引用: %s", subTitle.trim()));
                if (!TextUtils.isEmpty(subContent)) {
                    subContentTv.setVisibility(View.VISIBLE);
                    subContentTv.setText(subContent.trim());
                } else {
                    subContentTv.setVisibility(View.GONE);
                }
                subContentContainer.setVisibility(View.VISIBLE);
            } else {
                subContentContainer.setVisibility(View.GONE);
            }
            String message = detailInfo.getMessage();
            // Trimming only non-empty text avoids calling trim on null; a null message is passed
            // to setText unchanged.
            if (!TextUtils.isEmpty(message)) {
                message = message.trim();
            }
            bodyContentTv.setText(message);
        }
    }

    private void bindAvatar(String url, final String authorId, final String author, ImageView iv) {
        // With no URL, the image is cleared, and the click target always follows this author.
        if (!TextUtils.isEmpty(url)) {
            mImageLoader.displayImage(url, iv, ImageUtil.bbsAvatarOptions());
        } else {
            // Cancelling the pending task stops an image still loading for an earlier row on this
            // recycled view from appearing after the view is cleared.
            mImageLoader.cancelDisplayTask(iv);
            iv.setImageDrawable(null);
        }
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoUserInfoActivity(authorId, author);
            }
        });
    }

    @Override
    public View newView(Context context, int position, BbsThreadDetailInfo data, ViewGroup parent) {
        View v = null;
        switch (getItemViewType(position)) {
            case 6:
                // Inflating with a null parent means the layout root's own layout_ attributes are
                // not applied.
                v = LayoutInflater.from(mContext).inflate(R.layout.reply_list_view_heimingdan, null, false);
                break;
            case 7:
                v = LayoutInflater.from(mContext).inflate(R.layout.reply_list_view_jubao, null, false);
                break;
            default:
                v = LayoutInflater.from(mContext).inflate(R.layout.reply_list_view_baimingdan, null, false);
                break;
        }
        return v;
    }

    private void setTimeTv(BbsThreadDetailInfo detail, TextView tv) {
        // The dateline is compared in seconds, hence the division by 1000. For example, now = 1000
        // s and dateline = 940 s gives a gap of 60 that TimeUtil formats, followed by a space and
        // the device string.
        long gap = System.currentTimeMillis() / 1000 - detail.getDateline();
        tv.setText(String.format("%s %s", TimeUtil.computeFromNowStr(gap), detail.getDevice()));
    }

    /**
     * Used by both the avatar and the name listeners. The author id and name travel in an extra
     * bundle under the keys AuthorId and AuthorName, and the screen opens without a header.
     */
    public void gotoUserInfoActivity(String authorId, String authorName) {
        Bundle bundle = new Bundle();
        bundle.putString("AuthorId", authorId);
        bundle.putString("AuthorName", authorName);

        new UIHelper.PluginBuilder("200001", 2).noHeader().withExtBundle(bundle).startActivity(context);
    }
}
