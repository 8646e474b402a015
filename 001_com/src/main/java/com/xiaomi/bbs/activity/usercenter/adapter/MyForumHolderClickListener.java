/*
 * A click handler that captures a MyForumListAdapter, one MyForumListInfo item and the row's
 * ViewHolder at creation. On each click it passes all three, plus the clicked view, to the static
 * MyForumListAdapter.onFollowClick.
 */
package com.xiaomi.bbs.activity.usercenter.adapter;

import android.view.View;

import com.xiaomi.bbs.model.MyForumListInfo;

final class MyForumHolderClickListener implements View.OnClickListener {
  private final MyForumListAdapter adapter;
  private final MyForumListInfo info;
  /**
   * Forwarded exactly as given to create, not looked up from the clicked view at click time.
   */
  private final MyForumListAdapter.ViewHolder holder;

  private MyForumHolderClickListener(
      MyForumListAdapter adapter,
      MyForumListInfo info,
      MyForumListAdapter.ViewHolder holder) {
    this.adapter = adapter;
    this.info = info;
    this.holder = holder;
  }

  public static View.OnClickListener create(
      MyForumListAdapter adapter,
      MyForumListInfo info,
      MyForumListAdapter.ViewHolder holder) {
    return new MyForumHolderClickListener(adapter, info, holder);
  }

  @Override
  public void onClick(View v) {
    MyForumListAdapter.onFollowClick(adapter, info, holder, v);
  }
}
