/*
 * Shows a grid of home-page entries, each an icon with a title, and runs the entry's dispatch
 * action on tap. newView inflates a cell and stores its views in a GridViewHolder tag. bindView
 * fills those views and sets a click listener. dispatchAction records two tracking events, then
 * hands the action to Utils.DispatchAction with the stored context cast to AccountActivity.
 * updateAdapter replaces the data through updateData.
 */
package com.xiaomi.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.model.CmsGridEntity;
import com.xiaomi.bbs.model.DispatchActionEntity;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.TrackUtil;
import com.xiaomi.bbs.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeGridAdapter extends ArrayAdapter<CmsGridEntity> {

    private static final String TAG = HomeGridAdapter.class.getSimpleName();

    public HomeGridAdapter(Context context) {
        super(context);
        // Kept for dispatchAction, which casts it to AccountActivity. A context of another type
        // makes that cast throw on tap.
        this.context = context;
    }

    @Override
    public View newView(final Context context, int position, CmsGridEntity item, ViewGroup parent) {
        GridViewHolder holder;
        final View view = LayoutInflater.from(context).inflate(R.layout.home_header_list_item, null);
        holder = new GridViewHolder();
        holder.icon = (SimpleDraweeView) view.findViewById(R.id.home_header_list_item_icon);
        holder.title = (TextView) view.findViewById(R.id.home_header_list_item_title);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int position, final CmsGridEntity entity) {
        GridViewHolder holder = (GridViewHolder) view.getTag();
        // A null entity leaves the cell showing the title and icon from the entity it displayed
        // last.
        if (entity != null) {
            holder.title.setText(entity.getTitle());
            holder.icon.setImageURI(Uri.parse(entity.getIcon()));
        }

        // The listener is replaced on each bind, so a recycled cell acts on the entity it now
        // shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchAction(entity);
            }
        });
    }

    private Context context;

    private void dispatchAction(CmsGridEntity entity) {
        // Both tracking calls run on every tap, before the null and action checks, so taps with no
        // action are still counted.
        TrackUtil.track("1_ad_sixpalace", new HashMap<String, String>());
        TrackUtil.track2("a","","2");
        if (null != entity) {
            DispatchActionEntity actionEntity = entity.getActionEntity();
            // Dispatch needs an action entity with a non-empty action_type. Otherwise a toast is
            // shown instead.
            if (null != actionEntity && !TextUtils.isEmpty(actionEntity.action_type)) {
                Utils.DispatchAction.dispatch(actionEntity, (AccountActivity) context);
            } else {
                ToastUtil.show("DispatchAction Null");
            }
        }
    }

    public void updateAdapter(ArrayList<CmsGridEntity> entities) {
        updateData(entities);
    }

    /**
     * Holds the cell's icon and title views. newView creates it, and bindView reads it back from
     * the view tag.
     */
    static class GridViewHolder {
        SimpleDraweeView icon;
        TextView title;
    }
}
