/*
 * A click handler tied to one MyForumListAdapter and one MyForumListInfo item. Each click forwards
 * both, along with the clicked view, to the static MyForumListAdapter.openBoard. Instances are
 * built only through create.
 */
package com.xiaomi.bbs.activity.usercenter.adapter;

import android.view.View;

import com.xiaomi.bbs.model.MyForumListInfo;

final class MyForumClickListener implements View.OnClickListener {
  private final MyForumListAdapter adapter;
  private final MyForumListInfo info;

  private MyForumClickListener(
      MyForumListAdapter adapter,
      MyForumListInfo info) {
    this.adapter = adapter;
    this.info = info;
  }

  public static View.OnClickListener create(
      MyForumListAdapter adapter,
      MyForumListInfo info) {
    return new MyForumClickListener(adapter, info);
  }

  @Override
  public void onClick(View v) {
    MyForumListAdapter.openBoard(adapter, info, v);
  }
}
