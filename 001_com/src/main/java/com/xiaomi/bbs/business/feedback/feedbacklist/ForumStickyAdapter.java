/*
 * Feeds a list of ForumStickyInfo entries to an AdapterView, showing each entry's title in a
 * one-text row. Rows are recycled through a StickyViewHolder kept as the view's tag. The list is
 * held by reference, so changes made to it appear after notifyDataSetChanged.
 */
package com.xiaomi.bbs.business.feedback.feedbacklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xiaomi.bbs.R;

import java.util.List;

public class ForumStickyAdapter extends BaseAdapter {

    private List<SectionInfo.ForumStickyInfo> sections;
    private LayoutInflater inflater;

    public ForumStickyAdapter(Context context, List<SectionInfo.ForumStickyInfo> sections) {
        this.sections = sections;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public Object getItem(int position) {
        return sections.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs move when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StickyViewHolder holder = null;
        // Only new rows inflate and look up the title; recycled rows reuse the holder from the
        // tag.
        if (convertView == null) {
            holder = new StickyViewHolder();
            convertView = inflater.inflate(R.layout.item_forum_view_sticky, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.sticky_title);
            convertView.setTag(holder);
        } else {
            holder = (StickyViewHolder) convertView.getTag();
        }
        holder.titleView.setText(sections.get(position).getTitle());
        return convertView;
    }

    class StickyViewHolder {
        private TextView titleView;
    }
}
