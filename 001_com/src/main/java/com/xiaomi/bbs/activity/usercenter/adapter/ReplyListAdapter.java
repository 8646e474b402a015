/*
 * Adapts reply messages into rows with the replier's avatar, name and time, the reply text, and an
 * optional card for the content that was replied to. newView caches the row's views in a
 * ReplyViewHolder tag. bindView fills them, restores the expanded state stored on the item, and
 * attaches click listeners built by factory classes from the adapter, the holder, the position or
 * the message extra. The static methods at the end take the adapter or holder as a parameter.
 * toggleContent switches between 5 lines and the full text, openRowDetail and openContentDetail
 * both go to openDetail, and openAvatarUser and openNameUser open the author's profile.
 */
package com.xiaomi.bbs.activity.usercenter.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.xiaomi.bbs.widget.richtext.CustomAtSpan;
import com.xiaomi.bbs.widget.smiley.SmileyParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class ReplyListAdapter extends BaseDataAdapter<SystemMsgInfo.SystemMessage> {

    /**
     * Matches each [attachimg]...[/attachimg] block non-greedily, with [\s\S] letting the body
     * span lines; for example, hi[attachimg]12[/attachimg] becomes hi[图片] after replaceAll.
     */
    private String attachImgPattern = "(\\[attachimg\\])([\\s\\S]*?)(\\[/attachimg\\])";

    /**
     * Captured at construction; formatTime compares each message's year and day of year against
     * this instant.
     */
    private Calendar now = Calendar.getInstance();
    private SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    private String imagePlaceholder = "[图片]";

    public ReplyListAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(Context context, int position, SystemMsgInfo.SystemMessage info, ViewGroup viewGroup) {
        View view = View.inflate(mContext, R.layout.message_reply_cell_layout, null);
        ReplyViewHolder holder = new ReplyViewHolder();
        holder.avatarView = (SimpleDraweeView) view.findViewById(R.id.avatarView);
        holder.nameView = (TextView) view.findViewById(R.id.nameView);
        holder.contentView = (TextView) view.findViewById(R.id.replyContentView);
        holder.cardContentView = (TextView) view.findViewById(R.id.essay_card_content);
        holder.showMoreView = (TextView) view.findViewById(R.id.show_more);
        holder.timeView = (TextView) view.findViewById(R.id.timeView);
        holder.cardAvatarView = (SimpleDraweeView) view.findViewById(R.id.avatar);
        holder.cardLayout = view.findViewById(R.id.card_single_layout);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, final int position, SystemMsgInfo.SystemMessage info) {
        final ReplyViewHolder holder = (ReplyViewHolder) view.getTag();
        holder.contentView.setMovementMethod(MLLinkMovementMethod.getInstance());
        // The expanded state lives on the item, so a recycled row shows the right state for its
        // new message; 999 lines serves as no practical limit.
        holder.contentView.setMaxLines(info.isExpand ? 999 : 5);
        holder.showMoreView.setText(info.isExpand ? "收起" : "全文");
        // 展开或收起全文
        holder.showMoreView.setOnClickListener(ReplyMessageClickListener.create(info, holder));
        //点击事件，打开详情页面
        view.setOnClickListener(ReplyPositionClickListener.create(this, position));

        // Only http or https avatars are loaded, compressed for 30dp at quality 75. Otherwise the
        // image is cleared so a recycled row does not keep the previous one.
        if (URLUtil.isNetworkUrl(info.avatar)) {
            int size = DensityUtil.dip2px(30f);
            holder.avatarView.setImageURI(ImageUtil.xmTFSCompressWithQa(info.avatar, size, 75));
        } else {
            holder.avatarView.setImageURI((String) null);
        }
        String time = info.createTime;
        // createTime must be a non-empty string of digits, read as seconds. A value of 123 is
        // formatted, while an empty string or -5 leaves the time empty.
        if (!TextUtils.isEmpty(time) && TextUtils.isDigitsOnly(time)) {
            holder.timeView.setText(formatTime(Long.valueOf(time)));
        } else {
            holder.timeView.setText("");
        }

        SystemMsgInfo.SystemMessageExtra systemMsgExtra = info.systemMsgExtra;
        //点击事件，打开用户
        holder.avatarView.setOnClickListener(ReplyExtraClickListener.create(this, systemMsgExtra));

        //点击事件，打开用户
        holder.nameView.setOnClickListener(ReplyExtraActionClickListener.create(this, systemMsgExtra));

        //点击事件，打开详情页面
        holder.contentView.setOnClickListener(ReplyPositionActionClickListener.create(this, position));

        // Without the extra there is no name or reply text, so both are cleared.
        if (systemMsgExtra != null) {
            holder.nameView.setText(systemMsgExtra.userName);
            // A negative post type marks a deleted comment, which is shown as fixed grey text.
            if (systemMsgExtra.getPostType() < 0) {
                holder.contentView.setTextColor(mContext.getResources().getColorStateList(R.color.all9));
                holder.contentView.setText("该评论已被删除！");
            } else {
                String message = systemMsgExtra.message;
                if (message != null) {
                    holder.contentView.setTextColor(mContext.getResources().getColorStateList(R.color.forum_main_black2));
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    if (systemMsgExtra.getPostType() == 1) {    // 将 attachimg 替换为图片占位文字
                        String content = message.replaceAll(attachImgPattern, imagePlaceholder);
                        builder.append(Utils.Essay.getAtContent(content, mContext));
                    } else {
                        // For other post types, a non-null replied name puts 回复 and a mention
                        // token before the message. The token is built from the name and replied
                        // id and covered end to end by a CustomAtSpan. Both the token and the
                        // message go through getAtContent.
                        String repliedName = systemMsgExtra.getRepliedName();
                        if (repliedName != null) {
                            builder.append("回复");
                            String reply = String.format("\u270f\ufe0e\u231c%s|%s\u231f", repliedName, systemMsgExtra.getRepliedId());
                            SpannableString spannableString = new SpannableString(reply);
                            spannableString.setSpan(new CustomAtSpan(repliedName), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            builder.append(Utils.Essay.getAtContent(spannableString, mContext));
                            builder.append(Utils.Essay.getAtContent(message, mContext));
                        } else {
                            builder.append(Utils.Essay.getAtContent(new SpannableString(message), mContext));
                        }
                    }
                    // SmileyParser renders the combined builder into the content view.
                    SmileyParser.setText(holder.contentView, builder);
                } else {
                    holder.contentView.setText("");
                }
            }
        } else {
            holder.nameView.setText("");
            holder.contentView.setText("");
        }
        SystemMsgInfo.Card mCard = info.mCard;
        // A card shows its layout by default. A deleted card shows its deleted text without a
        // thumbnail, and one without images goes to setCardContent, which may still hide the
        // layout when its text is null.
        if (mCard != null) {
            holder.cardLayout.setVisibility(View.VISIBLE);
            if (TextUtils.equals(mCard.getType(), "deleted")) {
                holder.cardContentView.setText(mCard.getDeletedText());
                holder.cardAvatarView.setVisibility(View.GONE);
            } else {
                List<ImagesBean> images = mCard.getImages();
                if (images == null || images.size() == 0) {
                    holder.cardAvatarView.setVisibility(View.GONE);
                    setCardContent(holder, mCard);
                } else {
                    holder.cardAvatarView.setVisibility(View.VISIBLE);
                    holder.cardAvatarView.setImageURI(images.get(0).getAttachment());
                    // A card with images shows its first image as a thumbnail in place of the
                    // text card, as in the likes list.
                    holder.cardLayout.setVisibility(View.GONE);
                }
            }
        } else {
            holder.cardLayout.setVisibility(View.GONE);
        }
        // 获取展开“全文”按钮是否显示
        holder.contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                holder.contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                boolean hideShowMore = holder.contentView.getLineCount() <= 5;
                holder.showMoreView.setVisibility(hideShowMore ? View.GONE : View.VISIBLE);
                return true;
            }
        });
    }

    /**
     * A card of type thread shows its title, and any other type shows its message. Null text
     * clears the content and hides the card; otherwise the text goes through getAtContent and
     * SmileyParser.
     */
    private void setCardContent(ReplyViewHolder holder, SystemMsgInfo.Card mCard) {
        String text;
        if (TextUtils.equals(mCard.getType(),"thread")) {
            text = mCard.getTitle();
        } else {
            text = mCard.getMessage();
        }
        if (text != null) {
            SpannableStringBuilder builder = Utils.Essay.getAtContent(text, mContext);
            holder.cardLayout.setVisibility(View.VISIBLE);
            SmileyParser.getInstance().setText(holder.cardContentView, builder);
        } else {
            holder.cardContentView.setText("");
            holder.cardLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens nothing unless the item's extra and card are both present. A thread card opens the
     * thread with the extra's threadId and authorId. Any other type opens an essay, which requires
     * mContext to be an Activity.
     */
    private void openDetail(int position) {
        SystemMsgInfo.SystemMessage item = getItem(position);
        SystemMsgInfo.SystemMessageExtra extra = item.systemMsgExtra;
        SystemMsgInfo.Card mCard = item.mCard;
        if (item != null && extra != null && mCard != null) {
            if (TextUtils.equals(mCard.getType(), "thread")) {
                UIHelper.viewThread(mContext, extra.threadId, null, extra.authorId, 0);
            }else {
                UIHelper.viewEssay((Activity) mContext, extra.threadId);
            }
        }
    }

    /**
     * time is in seconds and is turned into milliseconds first. The same year and day of year as
     * now gives HH:mm, the same year on another day gives MM-dd, and a different year gives
     * yyyy-MM-dd. A message from earlier today therefore shows only hours and minutes.
     */
    private String formatTime(long time) {
        time *= 1000;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        // 同一年
        if (now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
            if (now.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
                return timeFormat.format(time);
            } else {
                return monthDayFormat.format(time);
            }
        } else {
            return fullDateFormat.format(time);
        }
    }

    /**
     * Child views of one row, looked up once in newView and kept as the row's tag.
     */
    class ReplyViewHolder {
        public TextView contentView;
        public TextView cardContentView;
        public TextView nameView;
        public SimpleDraweeView avatarView;
        public SimpleDraweeView cardAvatarView;
        public TextView timeView;
        public TextView showMoreView;
        public View cardLayout;
    }

    /**
     * Decides from the view's current max lines, not from info.isExpand: exactly 5 expands, and
     * any other value collapses. The item flag and button text follow, so the next bind restores
     * the same state. A null info changes nothing.
     */
    static void toggleContent(SystemMsgInfo.SystemMessage info, ReplyViewHolder holder, View v) {
        if (info != null) {
            if (holder.contentView.getMaxLines() == 5) {
                holder.contentView.setMaxLines(999);
                info.isExpand = true;
                holder.showMoreView.setText("收起");
            } else {
                holder.contentView.setMaxLines(5);
                info.isExpand = false;
                holder.showMoreView.setText("全文");
            }
        }
    }

    static void openRowDetail(ReplyListAdapter adapter, int position, View v) {
        adapter.openDetail(position);
    }

    static void openContentDetail(ReplyListAdapter adapter, int position, View v) {
        adapter.openDetail(position);
    }

    /**
     * Opens the profile of the extra's author using its authorId and userName; a null extra is
     * ignored.
     */
    static void openAvatarUser(ReplyListAdapter adapter, SystemMsgInfo.SystemMessageExtra extra, View v) {
        if (extra != null) {
            UIHelper.gotoUserInfoActivity(adapter.mContext, extra.authorId, extra.userName);
        }
    }

    /**
     * Same as openAvatarUser, for a tap on the name.
     */
    static void openNameUser(ReplyListAdapter adapter, SystemMsgInfo.SystemMessageExtra extra, View v) {
        if (extra != null) {
            UIHelper.gotoUserInfoActivity(adapter.mContext, extra.authorId, extra.userName);
        }
    }
}
