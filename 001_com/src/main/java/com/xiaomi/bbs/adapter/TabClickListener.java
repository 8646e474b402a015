/*
 * Click handler for one tab of TabsAdapter. It moves the selected state from the current tab's
 * title to the clicked one, records the new index on the adapter and notifies the adapter's tab
 * listener, if one is set.
 */
package com.xiaomi.bbs.adapter;

import android.view.View;

final class TabClickListener implements View.OnClickListener
{
  private final TabsAdapter adapter;
  private final int index;

  private TabClickListener(TabsAdapter adapter, int index)
  {
    this.adapter = adapter;
    this.index = index;
  }

  public static View.OnClickListener create(TabsAdapter adapter, int index)
  {
    return new TabClickListener(adapter, index);
  }

  /**
   * Each tab cell's tag holds its title TextView, set in onBindViewHolder, so selection is toggled
   * on the titles. currentIndex must name an existing child of titleContainer.
   */
  @Override
  public void onClick(View view)
  {
    ((View) adapter.titleContainer.getChildAt(adapter.currentIndex).getTag()).setSelected(false);
    ((View) view.getTag()).setSelected(true);
    adapter.currentIndex = index;
    if (adapter.tabClickListener != null)
    {
      adapter.tabClickListener.onTabClick(adapter.currentIndex);
    }
  }
}
