/*
 * A click handler holding one MyStuffListAdapter and one MyStuffListInfo item. Each click forwards
 * both, with the clicked view, to the static MyStuffListAdapter.onFollowClick, which, unlike the
 * forum variant, receives no view holder.
 */
package com.xiaomi.bbs.activity.usercenter.adapter;

import android.view.View;

import com.xiaomi.bbs.model.MyStuffListInfo;

final class MyStuffClickListener implements View.OnClickListener {
  private final MyStuffListAdapter adapter;
  private final MyStuffListInfo info;

  private MyStuffClickListener(
      MyStuffListAdapter adapter,
      MyStuffListInfo info) {
    this.adapter = adapter;
    this.info = info;
  }

  public static View.OnClickListener create(
      MyStuffListAdapter adapter,
      MyStuffListInfo info) {
    return new MyStuffClickListener(adapter, info);
  }

  @Override
  public void onClick(View v) {
    MyStuffListAdapter.onFollowClick(adapter, info, v);
  }
}
