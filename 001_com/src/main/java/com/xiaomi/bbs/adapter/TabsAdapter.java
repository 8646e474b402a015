/*
 * A single-item vlayout section that draws a row of equally weighted tabs and sticks below the
 * status bar and title bar. onBindViewHolder rebuilds every tab inside the item view, marks the
 * tab at currentIndex selected and gives each tab a TabClickListener. That listener reads and
 * updates the package-visible fields currentIndex, titleContainer and tabClickListener. isStickNow
 * depends on onCreateLayoutHelper having run, because stickyHelper is created there.
 */
package com.xiaomi.bbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.StickyLayoutHelper;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.util.Device;

import java.util.ArrayList;
import java.util.List;

public abstract class TabsAdapter extends DelegateAdapter.Adapter
{
  private List<String> tabs = new ArrayList<String>();
  private Context context;
  private LayoutInflater inflater;
  /**
   * Index of the selected tab; it is read while binding and written by TabClickListener, and it is
   * not checked against the size of tabs.
   */
  int currentIndex;
  private StickyLayoutHelper stickyHelper;
  /**
   * The bound item view that holds the tab cells; it is null until the first bind.
   */
  ViewGroup titleContainer;
  OnTabClickListener tabClickListener;
  private boolean underline;
  private boolean topLine;

  public interface OnTabClickListener
  {
    void onTabClick(int index);
  }

  public TabsAdapter(Context context, List<String> tabs)
  {
    this.context = context;
    inflater = LayoutInflater.from(this.context);
    currentIndex = 0;
    // The tab names are copied into this adapter's own list, so later changes to the caller's list
    // are not seen; null gives no tabs.
    if (tabs != null)
    {
      this.tabs.addAll(tabs);
    }
  }

  /**
   * This takes effect only on the next bind and does not change the selection already on screen.
   */
  public void setCurrentIndex(int index)
  {
    currentIndex = index;
  }

  public void hasUnderline(boolean underline)
  {
    this.underline = underline;
  }

  public void hasTopLine(boolean topLine)
  {
    this.topLine = topLine;
  }

  @Override
  public LayoutHelper onCreateLayoutHelper()
  {
    stickyHelper = new StickyLayoutHelper();
    // The row sticks beneath the status bar plus the title bar: for example, 24 px + 48 px places
    // it 72 px from the top.
    stickyHelper.setOffset(Device.STATUS_BAR_HEIGHT + context.getResources().getDimensionPixelSize(R.dimen.title_bar_height));
    return stickyHelper;
  }

  public boolean isStickNow()
  {
    return stickyHelper.isStickyNow();
  }

  public int getTitleHeight()
  {
    // Top of the tab row within its parent, or 0 before any bind.
    return titleContainer != null ? titleContainer.getTop() : 0;
  }

  public void setOnTabClickListener(OnTabClickListener tl)
  {
    tabClickListener = tl;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    // Only a ViewGroup item view can hold tab cells; any other view is left untouched.
    if (holder.itemView instanceof ViewGroup)
    {
      if (underline)
        holder.itemView.setBackgroundResource(R.drawable.tabs_adapter_under_line_bg);
      else
        holder.itemView.setBackgroundResource(R.color.white);

      // This runs after the underline choice, so a top line replaces either background.
      if (topLine)
      {
        holder.itemView.setBackgroundResource(R.drawable.tabs_adapter_top_line_bg);
      }

      titleContainer = (ViewGroup) holder.itemView;

      // The container is cleared first so that rebinding does not add a second set of tabs.
      titleContainer.removeAllViews();

      for (int i = 0; i < tabs.size(); i++)
      {
        String title = tabs.get(i);

        View itemView = inflater.inflate(R.layout.tab_cell, null);
        if (topLine)
        {
          // The 20 is in raw pixels, not dp.
          itemView.setPadding(0, 20, 0, 0);
        }
        else
        {
          itemView.setPadding(0, 0, 0, 0);
        }
        TextView tabTitle = (TextView) itemView.findViewById(R.id.tabTitle);
        // The tag lets TabClickListener reach the title TextView from the clicked cell.
        itemView.setTag(tabTitle);
        tabTitle.setText(title);
        if (currentIndex == i)
        {
          tabTitle.setSelected(true);
        }
        else
        {
          tabTitle.setSelected(false);
        }

        itemView.setOnClickListener(TabClickListener.create(this, i));
        // Zero width with weight 1 splits the row evenly, so four tabs each take a quarter of it.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        titleContainer.addView(itemView, lp);
      }
    }
  }

  @Override
  public int getItemCount()
  {
    // One item: the whole tab row.
    return 1;
  }
}
