/*
 * Expandable list of forum boards. Each group is a BoardInfo whose forums list appears as a single
 * child row: a FlowLayout grid of cells, each a third of the usable width. getGroupView expands
 * its group every time it binds, so any group with forums is shown open. Child rows are reused by
 * adding or removing cells until their count matches the group's forum count. Each cell then gets
 * its title and a click listener that sends tracking events and opens that board's thread list.
 */
package com.xiaomi.bbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.BbsNewsListActivity;
import com.xiaomi.bbs.model.BoardInfo;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.TrackUtil;
import com.xiaomi.bbs.widget.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoardListAdapter extends BaseExpandableListAdapter {
	/**
	 * Owned by the adapter: updateData copies entries into it rather than keeping the caller's
	 * list.
	 */
	List<BoardInfo> boardList = new ArrayList<BoardInfo>();
	private Context context;
	private LayoutInflater inflater;
	private int itemWidth;
	int verticalPadding = 0;
	int horizontalPadding = Coder.dip2px(6);
	private int dotSize  = Coder.dip2px(8);

	
	public BoardListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		// Three cells per row: 15dp is taken from the display width and the rest is split in
		// three. At a density where 15dp is 45 px, (1080 - 45) / 3 = 345 px.
		this.itemWidth = (Device.DISPLAY_WIDTH - Coder.dip2px(15)) / 3;
	}

	@Override
	public BoardInfo getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).getForumsList().get(childPosition);
	}
	
	@Override
	public int getGroupCount() {
		return boardList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<BoardInfo> list = getGroup(groupPosition).getForumsList();
		// A group gets one child row that holds all its forums, or no child if the list is null or
		// empty.
		if (list != null && list.size() > 0) {
			return 1;
		}
		return 0;
	}

	@Override
	public BoardInfo getGroup(int groupPosition) {
		return boardList.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.board_fragment_group_item, null, false);
			holder.groupNameView = (TextView) convertView.findViewById(R.id.bbs_group_category_list_groupname);
			holder.iconView = (ImageView) convertView.findViewById(R.id.bbs_group_category_list_icon);
			holder.expandedTipsView = convertView.findViewById(R.id.expanded_tips);
			holder.indicatorView  = (ImageView) convertView.findViewById(R.id.indicator);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		// The tips view and arrow icon are first set from the expanded state, but the next two
		// lines hide both, so neither is visible.
		if(!isExpanded){
			holder.expandedTipsView.setVisibility(View.GONE);
			holder.indicatorView.setImageResource(R.drawable.list_fold_down);
		}else {
			holder.expandedTipsView.setVisibility(View.VISIBLE);
			holder.indicatorView.setImageResource(R.drawable.list_fold_up);
		}

		holder.expandedTipsView.setVisibility(View.GONE);
		holder.indicatorView.setVisibility(View.GONE);

		holder.iconView.setImageBitmap(ImageUtil.drawCirclePoint(getGroup(groupPosition).getDotColor(), dotSize));
		// After the name is set, the group is forced open on the parent, which is cast to
		// ExpandableListView.
		holder.groupNameView.setText(getGroup(groupPosition).getName());
		((ExpandableListView) parent).expandGroup(groupPosition);

		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		FlowLayout childContainer = null;
		List<BoardInfo> list = getGroup(groupPosition).getForumsList();
		// Reached only for groups whose forums list is non-empty, since getChildrenCount returns 0
		// otherwise.
		int childCount = list.size();
		if (convertView == null) {
			childContainer = new FlowLayout(this.context);
			// A new container gets exactly one cell per forum, with 6dp padding left and right and
			// none at top and bottom.
			addChildViews(childContainer, childCount);
			childContainer.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
		} else {
			childContainer = (FlowLayout) convertView;
			int childViewCount = childContainer.getChildCount();
			// A reused container may come from a group with a different forum count. For example,
			// 4 cells for 6 forums gains 2 cells, and 8 cells for 6 forums loses the last 2.
			if (childViewCount < childCount) {
				// 没有足够的view，装填view
				addChildViews(childContainer, childCount - childViewCount);
			} else if (childViewCount > childCount) {
				// 多余的view，取消view
				// 一般不会出现，万一有了，不能影响程序运行
				if (childViewCount > 0) {
					removeExtraViews(childContainer, childCount);
				}
			}
		}

        // After the adjustment the cell count equals list.size(), so list.get(i) stays in range.
        int count = childContainer.getChildCount();
        for(int i = 0; i < count; i++){
            View childView = childContainer.getChildAt(i);
            final BoardInfo board = list.get(i);
            TextView tvTitle = (TextView) childView.findViewById(R.id.child_category_title);
            tvTitle.setText(board.getName());
            // A new listener replaces the one left from the cell's previous group, so a click
            // opens the board the cell now shows.
            childView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, String> properties = new HashMap<>();
					properties.put("boardName", ""+board.getName());
					TrackUtil.track("2_morefourm", properties);
					TrackUtil.track2("f", "", board.getFid());
					BbsNewsListActivity.Companion.openThreadListOfBoard(board.getFid(), context, board.getName(), "0", "0", "0", board.getNavimg());
				}
			});
        }

		return childContainer;
	}

	private void addChildViews(FlowLayout layout, int count) {
		for (int i = 0; i < count; i++) {
			// Inflated without a parent, so the root's layout_ attributes are dropped, and the
			// params built below decide the cell's size.
			View childView = inflater.inflate(R.layout.board_fragment_child_item, null);
			// Each cell is itemWidth wide and wraps its content in height.
			FlowLayout.LayoutParams childParams = new FlowLayout.LayoutParams(this.itemWidth, FlowLayout.LayoutParams.WRAP_CONTENT);
			layout.addView(childView, childParams);
		}
	}

	private void removeExtraViews(FlowLayout childContainer, int newChildCount) {
		// Removes cells from the end, so 8 cells down to 6 removes index 7 and then index 6, and
		// the remaining cells keep their positions.
		for (int i = childContainer.getChildCount(); i > newChildCount; i--) {
			childContainer.removeViewAt(i - 1);
		}
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	public void updateData(ArrayList<BoardInfo> list) {
		if (list != null) {
			this.boardList.clear();
			this.boardList.addAll(list);
			this.notifyDataSetChanged();
		} else {
			// A null list keeps the current boards and only invalidates the views.
			notifyDataSetInvalidated();
		}
	}
	
	public void updateData(List<BoardInfo> list) {
		if (list != null) {
			this.boardList.clear();
			this.boardList.addAll(list);
			this.notifyDataSetChanged();
		} else {
			notifyDataSetInvalidated();
		}
	}

	/**
	 * Stored as the row's tag so that a reused group row skips the findViewById lookups.
	 */
	class GroupViewHolder {
		TextView groupNameView;
		ImageView iconView;
		View expandedTipsView;
		ImageView indicatorView;
	}
}
