/*
 * List adapter for thread-type choices: newView inflates news_publish_category_item, and bindView
 * passes each ThreadTypeInfo together with the stored selectedTypeName to that row's bind.
 */
package com.xiaomi.bbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.ThreadTypeInfo;
import com.xiaomi.bbs.ui.NewsPublishCategoryListItem;

/**
 * 主题类型列表
 *
 */

public class CategoryAdapter extends BaseDataAdapter<ThreadTypeInfo> {

    private String selectedTypeName;

    public CategoryAdapter(Context context) {
        super(context);
    }

    public String getSelectedTypeName() {
        return selectedTypeName;
    }

    public void setSelectedTypeName(String selectedTypeName) {
        // Does not refresh the list; rows receive the new name only when they are next bound.
        this.selectedTypeName = selectedTypeName;
    }

    @Override
    public void bindView(final View view, int i, ThreadTypeInfo categories) {
        ((NewsPublishCategoryListItem) view).bind(categories, selectedTypeName);
    }

    @Override
    public View newView(final Context context, int i, ThreadTypeInfo categories, ViewGroup viewGroup) {
        // Inflated with attachToRoot false, so the list attaches the row itself. bindView casts
        // the row, so the layout's root must be a NewsPublishCategoryListItem.
        return LayoutInflater.from(mContext).inflate(R.layout.news_publish_category_item,
                viewGroup, false);
    }

}
