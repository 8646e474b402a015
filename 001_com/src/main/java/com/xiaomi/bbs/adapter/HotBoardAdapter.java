/*
 * Lists hot forums. Each row is inflated from one layout and bound as a BaseListItem. A tap
 * records two tracking events and opens that forum's thread list.
 */
package com.xiaomi.bbs.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.BbsNewsListActivity;
import com.xiaomi.bbs.model.HotForumInfo;
import com.xiaomi.bbs.ui.BaseListItem;
import com.xiaomi.bbs.util.TrackUtil;

import java.util.HashMap;
import java.util.Map;

public class HotBoardAdapter extends ArrayAdapter<HotForumInfo> {

    private LayoutInflater inflater;

    public HotBoardAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, int position, HotForumInfo item, ViewGroup parent) {
        // With a null parent and attachToRoot false, the row is returned unattached for the list
        // to place.
        return inflater.inflate(R.layout.bbs_hot_board_item, null, false);
    }

    @Override
    public void bindView(View view, int position, final HotForumInfo info) {
        // Rows whose root is not a BaseListItem are neither bound nor given a click handler.
        if (view instanceof BaseListItem) {
            ((BaseListItem) view).bind(info);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBoard(info);
                }
            });
        }
    }

    /**
     * Sends the forum id to both tracking calls, then opens the board with its name and navimg.
     */
    private void openBoard(HotForumInfo hotForumInfo) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("forumId", hotForumInfo.forumId);
        TrackUtil.track("2_hotfourm", map);
        TrackUtil.track2("f", "", hotForumInfo.forumId);
        // Needs the adapter's context to be an Activity; any other context type throws
        // ClassCastException on tap.
        BbsNewsListActivity.Companion.openThreadListOfBoard(hotForumInfo.forumId, (Activity) mContext, hotForumInfo.name,"0", "0", "0", hotForumInfo.navimg);
    }
}
