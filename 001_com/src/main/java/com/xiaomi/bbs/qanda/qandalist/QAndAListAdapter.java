/*
 * Turns the question list into rows of four layouts, choosing the layout from each item's
 * recommended answer and binding the item through the row's QAndAItemBaseView. The list is handed
 * in by setDataList and held by reference, so whoever changes it has to call notifyDataSetChanged
 * afterwards. The tab type given at construction is passed to every bound row.
 */
package com.xiaomi.bbs.qanda.qandalist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.xiaomi.bbs.qanda.qandalist.itemview.AdViewItem;
import com.xiaomi.bbs.qanda.qandalist.itemview.MorePicsViewItem;
import com.xiaomi.bbs.qanda.qandalist.itemview.OnlyTitleViewItem;
import com.xiaomi.bbs.qanda.qandalist.itemview.QAndAItemBaseView;
import com.xiaomi.bbs.qanda.qandalist.itemview.RightOnePicViewItem;

import java.util.List;

public class QAndAListAdapter extends BaseAdapter {

    private Context context;
    private List<QAndAInfoResult> items;
    private String type;

    private static final int VIEW_TYPE_RIGHT_ONE_PIC = 0;
    private static final int VIEW_TYPE_MORE_PICS = 1;
    private static final int VIEW_TYPE_AD = 2;
    private static final int VIEW_TYPE_ONLY_TITLE = 3;

    public QAndAListAdapter(Context context, String type) {
        this.context = context;
        this.type = type;
    }

    @Override
    public int getCount() {
        return items == null || items.isEmpty() ? 0 : items.size();
    }

    @Override
    public QAndAInfoResult getItem(int position) {
        return items != null && position >= 0 && items.size() > position  ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside the list fall back to the one-picture type so that getView still gets
        // a valid type.
        return items != null && position >= 0 && items.size() > position  ? getViewTypeFor(items.get(position)) : VIEW_TYPE_RIGHT_ONE_PIC;
    }

    /**
     * Checked in order: an img type is an ad, an empty type is title only, exactly one image URL
     * gives the right-hand picture, and anything else, including a null recommended answer or zero
     * or several URLs, uses the many-pictures layout. For example, two image URLs with a type of
     * text give VIEW_TYPE_MORE_PICS.
     */
    private int getViewTypeFor(QAndAInfoResult data) {
        if(data.isAdType()){
            return VIEW_TYPE_AD;
        } else if(data.isOnlyTitle()){
            return VIEW_TYPE_ONLY_TITLE;
        } else if(data.recommendAnswer != null && data.recommendAnswer.imgUrls != null && data.recommendAnswer.imgUrls.size() == 1){
            return VIEW_TYPE_RIGHT_ONE_PIC;
        } else {
            return VIEW_TYPE_MORE_PICS;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must stay equal to the number of VIEW_TYPE constants, which run from 0 to 3, because
        // ListView recycles views separately per type.
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        // A recycled view already matches this position's type, so only new rows pick a layout
        // class; any type not listed gets the title-only layout.
        if (convertView == null) {
            switch (type) {
                case VIEW_TYPE_RIGHT_ONE_PIC:
                    convertView = new RightOnePicViewItem().newView(context, parent);
                    break;
                case VIEW_TYPE_MORE_PICS:
                    convertView = new MorePicsViewItem().newView(context, parent);
                    break;
                case VIEW_TYPE_AD:
                    convertView = new AdViewItem().newView(context, parent);
                    break;
                default:
                    convertView = new OnlyTitleViewItem().newView(context, parent);
                    break;
            }
        }
        QAndAInfoResult data = getItem(position);
        QAndAItemBaseView viewItem;
        if(data != null) {
            // The row view's tag is cast to QAndAItemBaseView, so each layout's newView must leave
            // its item view there.
            viewItem = (QAndAItemBaseView) convertView.getTag();
            viewItem.setType(this.type);
            viewItem.bindView(context, data);
        }
        return convertView;
    }

    public void setDataList(List<QAndAInfoResult> items) {
        this.items = items;
    }
}
