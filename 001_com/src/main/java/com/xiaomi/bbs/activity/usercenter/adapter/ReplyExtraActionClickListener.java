/*
 * A click handler bound to a ReplyListAdapter and one message extra. On each click it passes both,
 * with the clicked view, to the static ReplyListAdapter.openNameUser. Instances are made only
 * through create.
 */
package com.xiaomi.bbs.activity.usercenter.adapter;

import android.view.View;

import com.xiaomi.bbs.model.SystemMsgInfo;

final class ReplyExtraActionClickListener implements View.OnClickListener {
  private final ReplyListAdapter adapter;
  private final SystemMsgInfo.SystemMessageExtra extra;

  private ReplyExtraActionClickListener(
      ReplyListAdapter adapter, SystemMsgInfo.SystemMessageExtra extra) {
    this.adapter = adapter;
    this.extra = extra;
  }

  public static View.OnClickListener create(
      ReplyListAdapter adapter,
      SystemMsgInfo.SystemMessageExtra extra) {
    return new ReplyExtraActionClickListener(adapter, extra);
  }

  @Override
  public void onClick(View v) {
    ReplyListAdapter.openNameUser(adapter, extra, v);
  }
}
