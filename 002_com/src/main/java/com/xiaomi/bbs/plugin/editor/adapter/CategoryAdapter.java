/*
 * Renders thread-type entries in a list and marks the entry whose name matches selectedTypeName.
 * newView inflates a row layout, and bindView fills it in. A matching row gets one text color and
 * a visible hook icon; every other row gets a second color and a hidden hook.
 */
package com.xiaomi.bbs.plugin.editor.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.model.ThreadTypeInfo;
import com.xiaomi.bbs.plugin.editor.R;

public class CategoryAdapter extends BaseDataAdapter<ThreadTypeInfo>{

    /**
     * These fields hold only the views of the row bound last. bindView looks them up again for
     * each row, so they carry no state between rows.
     */
    private TextView mCategoryName;
    private ImageView mCategoryHook;
    private String selectedTypeName;
    public CategoryAdapter(Context context) {
        super(context);
    }
    public String getSelectedTypeName() {
        return selectedTypeName;
    }
    public void setSelectedTypeName(String selectedTypeName) {
        this.selectedTypeName = selectedTypeName;
    }
    @Override
    public void bindView(View view, int index, ThreadTypeInfo data) {
        mCategoryName = (TextView)view.findViewById(R.id.editor_item_title);
        mCategoryHook = (ImageView)view.findViewById(R.id.editor_item_hook);
        mCategoryName.setText(data.getName());
        // TextUtils.equals treats two nulls as equal, so when no selection is set, an entry whose
        // name is null is shown as selected.
        if(TextUtils.equals(selectedTypeName, data.getName())){
            mCategoryName.setTextColor(ColorStateList.valueOf(0xFFFF6600));
            mCategoryHook.setVisibility(View.VISIBLE);
        } else {
            mCategoryName.setTextColor(ColorStateList.valueOf(0xFF9D9D9D));
            mCategoryHook.setVisibility(View.GONE);
        }
    }

    @Override
    public View newView(Context context, int index, ThreadTypeInfo data, ViewGroup parent) {
        // The row is inflated with the adapter's stored context rather than the context argument.
        // It is not attached to parent, which leaves attaching to the list.
        return LayoutInflater.from(mContext).inflate(R.layout.editor_category_item, parent, false);
    }

}
