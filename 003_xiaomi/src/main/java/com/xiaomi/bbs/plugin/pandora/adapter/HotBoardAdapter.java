/*
 * Feeds hot-forum entries into list item views inflated from one layout. Each view is bound
 * through BaseListItem and gets a click handler that opens that forum's thread list, passing its
 * id, name and nav image plus three fixed "0" arguments.
 */
package com.xiaomi.bbs.plugin.pandora.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.bbs.activity.BbsNewsListActivity;
import com.xiaomi.bbs.adapter.ArrayAdapter;
import com.xiaomi.bbs.model.HotForumInfo;
import com.xiaomi.bbs.plugin.pandora.R;
import com.xiaomi.bbs.ui.BaseListItem;

public class HotBoardAdapter extends ArrayAdapter<HotForumInfo> {

    private LayoutInflater mLayoutInflater;

    public HotBoardAdapter(Context context) {
        super(context);
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, int position, final HotForumInfo data, ViewGroup parent) {
        // With a null parent, the item's root layout attributes from XML are not applied; the grid
        // gives it default layout params.
        return mLayoutInflater.inflate(R.layout.bbs_hot_board_item, null, false);
    }

    @Override
    public void bindView(View view, int position, final HotForumInfo data) {
        // Views of any other type are left unbound and get no click handler.
        if (view instanceof BaseListItem) {
            ((BaseListItem)view).bind(data);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHotBoardClicked(data);
                }
            });
        }
    }


    private void onHotBoardClicked(HotForumInfo data) {
        // mContext comes from the base adapter and must be an Activity here, or the cast throws
        // ClassCastException.
        BbsNewsListActivity.Companion.openThreadListOfBoard(data.forumId, (Activity) mContext,
                data.name, "0", "0", "0", data.navimg);
    }


}
