/*
 * Binds the private message dialog list: the first row is always drawn as the system message
 * entry, and every other row as a conversation with one user. newView builds a MessageViewHolder
 * and stores it as the view tag; bindView reads it back and fills either the system row from the
 * item's count, or a dialog row from avatar, name, update time, last message and new flag. Dialog
 * times go through formatTime, which compares them with a calendar captured when the adapter was
 * created.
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
import com.xiaomi.bbs.model.PrivateMsgInfo;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MessageListAdapter extends BaseDataAdapter<PrivateMsgInfo.DialogMsgInfo> {

    /**
     * Avatar request size: 40dp converted to pixels once, when the adapter is constructed.
     */
    private int avatarSize = DensityUtil.dip2px(40);
    /**
     * Captured at construction and never updated, so "today" in formatTime means the day the
     * adapter was created.
     */
    private Calendar calendar = Calendar.getInstance();
    private SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    public MessageListAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(Context context, int position, PrivateMsgInfo.DialogMsgInfo object, ViewGroup parent) {
        View view = View.inflate(mContext, R.layout.simple_msg_item, null);

        MessageViewHolder holder = new MessageViewHolder();
        holder.avatarView = (SimpleDraweeView) view.findViewById(R.id.simple_msg_item_avatar);
        holder.nameView = (TextView) view.findViewById(R.id.simple_msg_item_name);
        holder.msgView = (TextView) view.findViewById(R.id.simple_msg_item_msg);
        holder.unreadView = (TextView) view.findViewById(R.id.simple_msg_item_unread);
        holder.timeView = (TextView) view.findViewById(R.id.simple_msg_item_time);
        holder.dotView = view.findViewById(R.id.simple_msg_item_dot);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int position, PrivateMsgInfo.DialogMsgInfo object) {

        MessageViewHolder holder = (MessageViewHolder) view.getTag();
        // The system row is chosen by index alone, so the data list must hold the system entry
        // first; only its count field is read.
        if (position == 0) {
            holder.msgView.setText("");
            holder.nameView.setText("系统消息");
            holder.timeView.setText("");
            holder.avatarView.setImageURI(Utils.Resources.getDrawableUri(R.drawable.message_system_icon));
            // A count of zero hides the badge with INVISIBLE, which keeps its space in the layout;
            // counts above 99 are capped, so 150 shows "99+" while 42 shows "42".
            if (object.count == 0) {
                holder.unreadView.setVisibility(View.INVISIBLE);
            } else {
                holder.unreadView.setVisibility(View.VISIBLE);
                if (object.count > 99) {
                    holder.unreadView.setText("99+");
                } else {
                    holder.unreadView.setText(String.valueOf(object.count));
                }
            }
        } else {
            // A non-network avatar clears the image, so a recycled row does not keep the previous
            // one (or the system row's icon).
            if (URLUtil.isNetworkUrl(object.getTargetAvatar())) {
                holder.avatarView.setImageURI(
                        ImageUtil.xmTFSCompressWithQa(object.getTargetAvatar(), avatarSize, 75));
            } else {
                holder.avatarView.setImageURI((String) null);
            }
            holder.timeView.setText(formatTime(object.getUpdateTime()));
            holder.nameView.setText(object.getTargetName());
            // Dialog rows reuse the badge as a "NEW" marker, shown whenever getIsNew returns a
            // non-zero value.
            holder.unreadView.setText("NEW");
            if (object.getIsNew() != 0) {
                holder.unreadView.setVisibility(View.VISIBLE);
            } else {
                holder.unreadView.setVisibility(View.INVISIBLE);
            }

            PrivateMsgInfo.LastPrivateMsg msg = object.getmLastMsg();
            if (msg != null) {
                holder.msgView.setText(msg.getMessage());
            } else {
                holder.msgView.setText("");
            }
        }

    }

    /**
     * Takes epoch seconds, so 7200 becomes 7,200,000 ms. Times on the same year and day of year
     * print as HH:mm, other days of the same year as MM-dd, and other years as yyyy-MM-dd, all
     * compared against the construction-time calendar.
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

    class MessageViewHolder {
        public SimpleDraweeView avatarView;
        public TextView nameView;
        public TextView msgView;
        public TextView timeView;
        public TextView unreadView;
        public View dotView;

    }
}
