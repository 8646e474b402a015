/*
 * List adapter for thread type entries. newView inflates filter_ui_item without attaching it, and
 * bindView casts the view to TypeListItem and passes it the ThreadTypeInfo, so that layout's root
 * must be a TypeListItem.
 */
package com.xiaomi.bbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.ThreadTypeInfo;
import com.xiaomi.bbs.ui.TypeListItem;

public class TypeAdapter extends BaseDataAdapter<ThreadTypeInfo>
{

  public TypeAdapter(Context context)
  {
    super(context);
  }

  @Override
  public void bindView(View view, int position, ThreadTypeInfo data)
  {
    ((TypeListItem) view).bind(data);
  }

  @Override
  public View newView(Context context, int position, ThreadTypeInfo data, ViewGroup parent)
  {
    // This inflates with the adapter's mContext, not with the context argument.
    return LayoutInflater.from(mContext).inflate(R.layout.filter_ui_item, parent, false);
  }
}
