/*
 * List adapter for BbsBoardInfo rows in the board_list_cell layout. newView inflates a row, looks
 * up its child views once and stores them in a ViewHolder set as the row's tag. bindView reads
 * that holder back and fills in the icon, the name and a tag image chosen from the board's status.
 * bindView therefore works only on views that came from newView.
 */
package com.xiaomi.bbs.activity.board.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.forum.widget.FollowBtn;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.model.BbsBoardInfo;

public class BoardListAdapter4 extends BaseDataAdapter<BbsBoardInfo> {

    private Context context;

    public BoardListAdapter4(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View newView(Context context, int position, BbsBoardInfo viewInfo, ViewGroup parent) {
        // The row is inflated with no parent and is returned to the base adapter to place.
        View view = View.inflate(context, R.layout.board_list_cell, null);
        ViewHolder holder = new ViewHolder();
        holder.avatar = (SimpleDraweeView) view.findViewById(R.id.avatar);
        holder.title = (TextView) view.findViewById(R.id.title_view);
        holder.postNumber = (TextView) view.findViewById(R.id.post_number_view);
        holder.followerNumber = (TextView) view.findViewById(R.id.follower_number_view);
        holder.followBtn = (FollowBtn) view.findViewById(R.id.followBtn);
        holder.tagView = (ImageView) view.findViewById(R.id.boardTagView);
        // bindView gets the holder back through getTag and casts it, so this tag must be the
        // ViewHolder.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int position, BbsBoardInfo viewInfo) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // A null entry skips every setter, so the row keeps whatever an earlier bind put in it.
        if (viewInfo != null) {
            holder.avatar.setImageURI(viewInfo.getIcon());
            holder.title.setText(viewInfo.getName());
            // Integer.parseInt throws NumberFormatException when status is null or not a whole
            // number, such as "abc", and that exception leaves bindView.
            int status = Integer.parseInt(viewInfo.getStatus());
            int bgId = R.color.transparent;
            // Status 1 picks board_hot and 2 picks board_new. Any other value, such as 0 or 3,
            // keeps the transparent color resource, so no tag shows.
            if (status == 1) {
                bgId = R.drawable.board_hot;
            } else if (status == 2) {
                bgId = R.drawable.board_new;
            }

            holder.tagView.setImageResource(bgId);
        }

    }

    public class ViewHolder {

        private SimpleDraweeView avatar;
        private TextView title;
        private TextView postNumber;
        private TextView followerNumber;
        private FollowBtn followBtn;
        private ImageView tagView;
    }
}
