/*
 * Turns a list of group BoardInfo entries into one flat RecyclerView list of groups followed by
 * their children. A group with more than four children shows only its first four until its header
 * is clicked. updateData builds the flat list and records which groups can collapse, and
 * getItemViewType tells headers from boards by fup. onBindViewHolder routes header clicks through
 * onGroupClick to toggleExpand, and board clicks to onBoardClick, which logs the click and opens
 * the board's thread list.
 */
package com.xiaomi.bbs.activity.board.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.BbsNewsListActivity;
import com.xiaomi.bbs.model.BoardInfo;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.TrackUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoardListAdapter2 extends RecyclerView.Adapter<BoardCellViewHolder> {
    public final int GROUP_TYPE = 1;
    public final int CHILD_TYPE = 2;
    private List<BoardInfo> items;
    /**
     * Only groups with more than four children get an entry: false means collapsed and true means
     * expanded. A missing entry marks a group that cannot be toggled.
     */
    private Map<BoardInfo, Boolean> expandedState;
    private Drawable expandDownIcon;
    private Drawable expandUpIcon;
    private int dividerHeight = DensityUtil.dip2px(0.67f);
    private int imageSize = DensityUtil.dip2px(43f);
    Context context;

    public BoardListAdapter2(Context context) {
        items = new ArrayList<>();
        expandedState = new HashMap<>();
        this.context = context;
        expandDownIcon = this.context.getResources().getDrawable(R.drawable.forum_expand_down);
        expandUpIcon = this.context.getResources().getDrawable(R.drawable.forum_expand_up);
        int iconSize = DensityUtil.dip2px(9f);
        expandDownIcon.setBounds(0, 0, iconSize, iconSize);
        expandUpIcon.setBounds(0, 0, iconSize, iconSize);
    }

    public void updateData(List<BoardInfo> newData) {
        // A null list leaves the current contents untouched. An empty list clears everything.
        if (newData == null) return;
        items.clear();
        expandedState.clear();
        for (int i = 0; i < newData.size(); i++) {
            BoardInfo group = newData.get(i);
            items.add(group);
            List<BoardInfo> children = group.getForumsList();
            if (children != null) {
                // For example, a group with 6 children adds the header plus children 0–3 and
                // stores false. A group with 3 children adds all three and stores nothing.
                if (children.size() > 4) {
                    expandedState.put(group, false);
                    for (int j = 0; j < 4; j++) {
                        items.add(children.get(j));
                    }
                } else {
                    items.addAll(children);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * position must be the header's current index in items. Hidden children are inserted at
     * position + 5, just past the header and its four visible children. For example, a header at
     * 10 with children at 11–14 gets the rest inserted from 15 on.
     */
    final void toggleExpand(BoardInfo group, int position) {
        Boolean expanded = expandedState.get(group);
        // Groups with four or fewer children have no state entry, so clicking their header does
        // nothing.
        if (expanded == null) return;
        List<BoardInfo> children = group.getForumsList();
        // subList is a view over the group's own list covering children 4 and beyond, which are
        // exactly the entries updateData left out.
        List<BoardInfo> toToggle = children.subList(4, children.size());
        if (expanded) {
            items.removeAll(toToggle);
        } else {
            items.addAll(position + 5, toToggle);
        }
        expandedState.put(group, !expanded);
        // A full refresh rebinds every row, so the positions captured by the header click
        // listeners are renewed after the shift.
        notifyDataSetChanged();
    }

    @Override
    public BoardCellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == GROUP_TYPE) {
            View view = View.inflate(context, R.layout.board_list_group_cell_layout, null);
            return new BoardCellViewHolder(view);
        } else if (viewType == CHILD_TYPE) {
            View view = View.inflate(context, R.layout.board_list_child_cell_layout, null);
            return new BoardCellViewHolder(view);
        }
        // Reached for view type 0, which getItemViewType returns for a null item. The bare View
        // has no child views and bind touches none of them.
        return new BoardCellViewHolder(new View(context));
    }

    @Override
    public void onBindViewHolder(BoardCellViewHolder holder, int position) {
        BoardInfo item = items.get(position);
        switch (holder.getItemViewType()) {
            case GROUP_TYPE: {
                if (item != null) {
                    holder.groupNameView.setText(item.getName());
                } else {
                    holder.groupNameView.setText("");
                }
                // The first row gets a zero-height divider; every other header gets dividerHeight.
                int dh = position == 0 ? 0 : dividerHeight;
                Boolean expanded = expandedState.get(item);
                if (expanded == null) {
                    holder.groupNameView.setCompoundDrawables(null, null, null, null);
                } else {
                    // An expanded group shows expandDownIcon and a collapsed group shows
                    // expandUpIcon.
                    Drawable expandIcon = expanded ? expandDownIcon : expandUpIcon;
                    holder.groupNameView.setCompoundDrawables(null, null, expandIcon, null);
                }
                // The listener captures this bind's position, which toggleExpand uses to find
                // where the hidden children belong.
                holder.groupNameView.setOnClickListener(BoardListAdapter2PositionClickListener.create(this, item, position));
                holder.dividerView.getLayoutParams().height = dh;
                holder.dividerView.invalidate();
                break;
            }
            case CHILD_TYPE: {
                if (item != null) {
                    holder.itemView.setVisibility(View.VISIBLE);
                    holder.nameView.setText(item.getName());
                    String icon = item.getIcon();
                    // Only http or https icon strings are loaded, requested at imageSize together
                    // with the value 75.
                    if (URLUtil.isNetworkUrl(icon)) {
                        holder.iconView.setImageURI(ImageUtil.xmTFSCompressWithQa(icon, imageSize, 75));
                    }
                    int status = item.getStatus();
                    int resId = R.color.transparent;
                    // Status 1 and 2 choose the hot and new tags. Any other status uses a
                    // transparent color resource, so no tag is visible.
                    if (status == 1) {
                        // hot
                        resId = R.drawable.board_hot;
                    } else if (status == 2) {
                        //new
                        resId = R.drawable.board_new;
                    }
                    holder.tagView.setImageResource(resId);
                    holder.tagView.setVisibility(View.VISIBLE);
                    holder.itemView.setOnClickListener(BoardListAdapter2InfoClickListener.create(this, item));
                } else {
                    // A null child stays in the list and keeps its slot, but is invisible and does
                    // not respond to clicks.
                    holder.itemView.setVisibility(View.INVISIBLE);
                    holder.itemView.setOnClickListener(null);
                }
                break;
            }
        }
    }

    // Called when a group header is clicked: expands or collapses its boards
    static void onGroupClick(BoardListAdapter2 adapter, BoardInfo info, int position, View view) {
        adapter.toggleExpand(info, position);
    }

    // Called when a board cell is clicked: tracks the click and opens the board's thread list
    static void onBoardClick(BoardListAdapter2 adapter, BoardInfo info, View view) {
        Map param = new HashMap();
        // The "" + concatenation makes a null name go into the tracking map as the text "null"
        // instead of null.
        param.put("boardName", "" + info.getName());
        TrackUtil.track("2_morefourm", param);
        TrackUtil.track2("f", "", info.getFid());
        BbsNewsListActivity.Companion.openThreadListOfBoard(info.getFid(), adapter.context, info.getName(), "0", "0", "0", info.getNavimg());
    }

    @Override
    public int getItemViewType(int position) {
        BoardInfo item = items.get(position);
        // Type 0 matches neither GROUP_TYPE nor CHILD_TYPE, so the row gets the empty placeholder
        // view.
        if (item == null) return 0;
        String fup = item.getFup();
        // A missing or "0" fup marks a top-level group. Any other value marks a board under a
        // group.
        if (TextUtils.isEmpty(fup) || TextUtils.equals("0", fup)) {
            return GROUP_TYPE;
        }
        return CHILD_TYPE;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
