/*
 * Narrows BaseDataAdapter so that a subclass creates and binds one concrete view type V; bindView
 * casts the generic view and forwards it to bindView2.
 */
package com.xiaomi.bbs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class SimpleDataAdapter<T, V extends View> extends BaseDataAdapter<T>
{
  public SimpleDataAdapter(Context context)
  {
    super(context);
  }

  @Override
  public abstract V newView(Context context, int position, T data, ViewGroup parent);

  public abstract void bindView2(V view, int position, T data);

  @Override
  public void bindView(View view, int position, T data)
  {
    // The cast to V is not checked here, so the view must be one that newView returned.
    bindView2((V) view, position, data);
  }
}
