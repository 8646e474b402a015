/*
 * Binds the paged list of received likes: each SystemMessage row shows the liker's avatar and
 * name, the liked comment's text when there is one, a tip saying what was liked, and a card for
 * the original post as either text or a first-image thumbnail. newView builds a LikeViewHolder and
 * stores it as the view tag; bindView fills it and attaches click listeners built from the
 * adapter, row position, item, extra and holder. The static toggleContent, openLikedPost and
 * openAuthor take those same values as parameters rather than reading instance state. The expanded
 * state lives on each item's isExpand flag, so it survives the row being bound again.
 */
package com.xiaomi.bbs.activity.usercenter.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.activity.forum.model.ImagesBean;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.model.SystemMsgInfo;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.widget.MLLinkMovementMethod;
import com.xiaomi.bbs.widget.smiley.SmileyParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * 收到的赞的分页list的adapter
 */
public class LikeListAdapter extends BaseDataAdapter<SystemMsgInfo.SystemMessage> {

    /**
     * Matches each [attachimg]...[/attachimg] block, non-greedy and across line breaks, so
     * "a[attachimg]12[/attachimg]b" becomes "a" followed by imageLabel and then "b".
     */
    private String attachImgRegex = "(\\[attachimg\\])([\\s\\S]*?)(\\[/attachimg\\])";
    private String imageLabel = "[图片]";

    /**
     * Reference time for formatTime, read once when the adapter is created and not refreshed
     * afterwards.
     */
    private Calendar calendar = Calendar.getInstance();
    private SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    public LikeListAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(Context context, int position, SystemMsgInfo.SystemMessage object, ViewGroup parent) {
        View view = View.inflate(mContext, R.layout.message_like_cell_layout, null);

        LikeViewHolder holder = new LikeViewHolder();
        holder.avatarView = (SimpleDraweeView) view.findViewById(R.id.avatarView);
        holder.nameView = (TextView) view.findViewById(R.id.nameView);

        //回复内容
        holder.contentView = (TextView) view.findViewById(R.id.replyContentView);
        //原帖内容
        holder.cardContentView = (TextView) view.findViewById(R.id.essay_card_content);
        holder.cardLayout = view.findViewById(R.id.card_single_layout);
        holder.showMoreView = (TextView) view.findViewById(R.id.show_more);
        holder.timeView = (TextView) view.findViewById(R.id.timeView);
        holder.likeTipsView = (TextView) view.findViewById(R.id.like_tips);
        holder.cardAvatarView = (SimpleDraweeView) view.findViewById(R.id.avatar);

        holder.contentView.setMovementMethod(MLLinkMovementMethod.getInstance());
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, final int position, final SystemMsgInfo.SystemMessage object) {

        final LikeViewHolder holder = (LikeViewHolder) view.getTag();
        // The line cap and the button label both come from the item's isExpand flag, so a row that
        // was expanded stays expanded when it is bound again.
        holder.contentView.setMaxLines(object.isExpand ? 999 : 5);
        holder.showMoreView.setText(object.isExpand ? "收起" : "全文");
        // 展开/收起全文
        holder.showMoreView.setOnClickListener(LikeMessageClickListener.create(object, holder));
        // 打开被赞的主题或微帖
        view.setOnClickListener(LikePositionClickListener.create(this, position));

        String timeStr = object.createTime;
        // createTime must be a non-empty, all-digit string; it is read as seconds since the epoch,
        // and any other value blanks the time.
        if (!TextUtils.isEmpty(timeStr) && TextUtils.isDigitsOnly(timeStr)) {
            holder.timeView.setText(formatTime(Long.valueOf(timeStr)));
        } else {
            holder.timeView.setText("");
        }

        final SystemMsgInfo.SystemMessageExtra extra = object.systemMsgExtra;
        // Only http or https avatars are loaded, requested at 30dp in pixels with quality 75; any
        // other value sets a null URI so the view does not keep the avatar it showed for an
        // earlier item.
        if (URLUtil.isNetworkUrl(object.avatar)) {
            holder.avatarView.setImageURI(
                    ImageUtil.xmTFSCompressWithQa(object.avatar, DensityUtil.dip2px(30), 75));
        } else {
            holder.avatarView.setImageURI((String) null);
        }
        // extra is captured here; openAuthor ignores a tap on a row without extra.
        holder.avatarView.setOnClickListener(LikeExtraClickListener.create(this, extra));

        if (extra != null) {
            holder.nameView.setText(extra.userName);
            if (!TextUtils.isEmpty(extra.message)) {
                // A negative postType marks the liked comment as deleted, so a fixed placeholder
                // replaces its text.
                if (extra.postType < 0) {
                    holder.contentView.setText("该评论已被删除！");
                } else {
                    // 高亮内容
                    String highLightText = extra.message.replaceAll(attachImgRegex, imageLabel);
                    SpannableStringBuilder span = Utils.Essay.getAtContent(highLightText, mContext);
                    SmileyParser.setText(holder.contentView, span);
                }
                holder.contentView.setVisibility(View.VISIBLE);
                holder.likeTipsView.setText("赞了您的评论");
            } else {
                // Reached only when extra exists but has no message; a missing mCard is treated
                // as a micro-post.
                if (object.mCard != null && TextUtils.equals(object.mCard.getType(), "thread")) {
                    holder.contentView.setVisibility(View.GONE);
                    holder.likeTipsView.setText("赞了您的主题");
                } else {
                    holder.contentView.setVisibility(View.GONE);
                    holder.likeTipsView.setText("赞了您的微帖");
                }
            }

        } else {
            // Without extra there is no liker or comment to show, so the name and both text fields
            // are blanked.
            holder.nameView.setText("");
            holder.cardContentView.setText("");
            holder.contentView.setText("");
        }


        final SystemMsgInfo.Card mCard = object.mCard;
        if (mCard != null) {
            // A deleted card shows its deleted text here; the bindCardContent call further down is
            // skipped for deleted cards, so this text is not overwritten.
            if (TextUtils.equals(object.mCard.getType(), "deleted")) {
                holder.cardContentView.setText(object.mCard.getDeletedText());
            }
            holder.cardAvatarView.setVisibility(View.VISIBLE);
            List<ImagesBean> images = object.mCard.getImages();
            // With at least one image, the card collapses to a thumbnail of the first image and
            // the text layout is hidden; with none, the thumbnail is hidden and the card text
            // layout is shown.
            if (images != null && images.size() != 0) {
                //隐藏原卡片
                holder.cardAvatarView.setVisibility(View.VISIBLE);
                holder.cardAvatarView.setImageURI(images.get(0).getAttachment());
                holder.cardLayout.setVisibility(View.GONE);
            } else {
                //隐藏缩略图
                holder.cardAvatarView.setVisibility(View.GONE);
                holder.cardLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.equals(mCard.getType(), "deleted")) {
                    bindCardContent(holder, mCard);
                }
            }
        } else {
            holder.cardContentView.setText("");
            holder.cardAvatarView.setVisibility(View.GONE);
            //隐藏原始内容文本
            holder.cardLayout.setVisibility(View.GONE);
        }

        /**
         * 判断contentView有没有填满，处理"全文"的展示
         */
        holder.contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed on its first call so the check runs once per binding; the line count is
                // only known after layout, which is why it is read just before drawing.
                holder.contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                // At five lines or fewer the collapsed cap cuts nothing off, so the expand button
                // is hidden; returning true lets this frame draw.
                boolean canShowAll = holder.contentView.getLineCount() <= 5;
                holder.showMoreView.setVisibility(canShowAll ? View.GONE : View.VISIBLE);
                return true;
            }
        });
    }

    /**
     * Passes the card message through Utils.Essay.getAtContent and SmileyParser in the same way as
     * the comment text; a null or empty message clears the field instead.
     */
    private void bindCardContent(LikeViewHolder holder, SystemMsgInfo.Card card) {

        String cardText = card.getMessage();
        if (cardText == null || TextUtils.isEmpty(cardText)) {
            holder.cardContentView.setText("");
            return;
        }

        SpannableStringBuilder sb = Utils.Essay.getAtContent(cardText, mContext);
        SmileyParser.setText(holder.cardContentView, sb);
    }


    /**
     * Converts seconds to milliseconds (3600 becomes 3,600,000 ms) and picks the format by
     * comparing with the adapter's calendar: same year and day of year gives HH:mm, same year on
     * another day gives MM-dd, and any other year gives yyyy-MM-dd.
     */
    private String formatTime(long seconds) {
        long time = seconds * 1000L;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);

        SimpleDateFormat sdf = fullDateFormat;
        if (calendar.get(Calendar.YEAR) == c.get(Calendar.YEAR)) {
            if (calendar.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR)) {
                sdf = timeFormat;
            } else {
                sdf = monthDayFormat;
            }
        }

        return sdf.format(time);
    }

    class LikeViewHolder {
        public SimpleDraweeView avatarView;
        public TextView nameView;
        public TextView contentView;
        public TextView timeView;
        public TextView likeTipsView;
        public SimpleDraweeView cardAvatarView;
        public TextView cardContentView;
        public View cardLayout;
        public TextView showMoreView;
    }

    /**
     * Flips the row between collapsed and expanded and writes the new state back to isExpand, so
     * later bindings keep it; a null item does nothing.
     */
    static void toggleContent(SystemMsgInfo.SystemMessage object, LikeViewHolder holder, View v) {
        if (object != null) {
            // The current max line count decides the toggle, so it must stay in step with the
            // 5/999 values set in bindView.
            if (holder.contentView.getMaxLines() == 5) {
                holder.contentView.setMaxLines(999);
                object.isExpand = true;
                holder.showMoreView.setText("收起");
            } else {
                holder.contentView.setMaxLines(5);
                object.isExpand = false;
                holder.showMoreView.setText("全文");
            }
        }
    }

    /**
     * Opens the thread view with the author id when the card type is "thread", and the micro-post
     * view otherwise; both need extra and mCard to be present. The micro-post path casts the
     * adapter's context to Activity, so the adapter must be created with an Activity.
     */
    static void openLikedPost(LikeListAdapter adapter, int position, View v) {
        SystemMsgInfo.SystemMessage item = adapter.getItem(position);
        SystemMsgInfo.SystemMessageExtra itemExtra = item.systemMsgExtra;
        SystemMsgInfo.Card itemCard = item.mCard;
        if (item != null && itemExtra != null && itemCard != null) {
            if (TextUtils.equals(itemCard.getType(), "thread")) {
                UIHelper.viewThread(adapter.mContext, itemExtra.threadId, null, itemExtra.authorId, 0);
            } else {
                UIHelper.viewEssay((Activity) adapter.mContext, itemExtra.threadId);
            }
        }
    }

    /**
     * Opens the liker's profile using the author id and user name carried in extra.
     */
    static void openAuthor(LikeListAdapter adapter, SystemMsgInfo.SystemMessageExtra extra, View v) {
        if (extra != null) {
            UIHelper.gotoUserInfoActivity(adapter.mContext, extra.authorId, extra.userName);
        }
    }
}
