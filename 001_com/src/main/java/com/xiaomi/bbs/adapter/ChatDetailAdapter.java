/*
 * Chat message section for vlayout: each item's type picks the layout, with type 1 inflating
 * chat_detail_item_other and type 2 inflating chat_detail_item_my. Binding fills the avatar, the
 * message text and a relative time label. The LinearLayoutHelper stacks the items in one column.
 */
package com.xiaomi.bbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.ChatDetailInfo;
import com.xiaomi.bbs.util.TimeUtil;

import java.util.ArrayList;

public class ChatDetailAdapter extends BaseDelegateDataAdapter<ChatDetailInfo, ChatDetailAdapter.ViewHolder> {

    public ChatDetailAdapter(Context context, ArrayList<ChatDetailInfo> dataList) {
        super(context, dataList);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    private void bindTime(ChatDetailInfo item, TextView textView) {

        // A time of 0 hides the label; its text is still set below, but it is not shown.
        if (item.getTime() == 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
        }

        // The current time in milliseconds is divided by 1000 before getTime() is subtracted, so
        // getTime() is treated as seconds. A message 90 seconds old passes 90.
        textView.setText(TimeUtil.computeFromNowStr(System.currentTimeMillis() / 1000 - item.getTime()));

    }

    @Override
    public RecyclerView.ViewHolder customNewViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 1 or 2, including the -1 that getItemViewType returns for a bad
        // position, leaves layoutId at 0 when inflate is called.
        int layoutId = 0;
        switch (viewType) {
            case 1:
                layoutId = R.layout.chat_detail_item_other;
                break;
            case 2:
                layoutId = R.layout.chat_detail_item_my;
                break;
        }

        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void customBindViewHolder(ViewHolder holder, int position) {
        View view = holder.itemView;
        ChatDetailInfo item = getItem(position);

        // Skips binding when getItem returns null for an out-of-range position.
        if (view == null || item == null) {
            return;
        }

        SimpleDraweeView avatar = (SimpleDraweeView) view.findViewById(R.id.chat_detail_item_avatar);
        avatar.setImageURI(item.getAvatar());

        TextView content = (TextView) view.findViewById(R.id.chat_detail_item_msg);
        content.setText(item.getMsg());

        TextView time = (TextView) view.findViewById(R.id.chat_detail_item_tip);
        bindTime(item, time);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns -1 for a null or empty list or an out-of-range position, and otherwise the
        // item's own type.
        return mData == null || mData.isEmpty() || position < 0 || position >= mData.size() ? -1 : mData.get(position).getType();
    }

    static public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
