/*
 * Holds the views of one board list cell, looked up once when the holder is built.
 * BoardListAdapter2 uses it for both group and child layouts, and also for a bare View. A field
 * whose id is missing from the inflated view is therefore null, so callers must touch only the
 * fields their layout provides.
 */
package com.xiaomi.bbs.activity.board.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;

public class BoardCellViewHolder extends RecyclerView.ViewHolder {
    public SimpleDraweeView iconView;
    public ImageView tagView;
    public TextView nameView;
    public TextView groupNameView;
    public View dividerView;

    public BoardCellViewHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.boardNameView);
        iconView = (SimpleDraweeView) itemView.findViewById(R.id.boardIconView);
        tagView = (ImageView) itemView.findViewById(R.id.boardTagView);
        groupNameView = (TextView) itemView.findViewById(R.id.boardGroupNameView);
        dividerView = itemView.findViewById(R.id.divider);
    }
}
