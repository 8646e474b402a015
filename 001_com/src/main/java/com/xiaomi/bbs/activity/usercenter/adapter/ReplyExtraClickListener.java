/*
 * A click handler bound to a ReplyListAdapter and one message extra. When clicked, it forwards
 * both and the clicked view to the static ReplyListAdapter.openAvatarUser. It differs from
 * ReplyExtraActionClickListener only in the method it calls.
 */
package com.xiaomi.bbs.activity.usercenter.adapter;

import android.view.View;

import com.xiaomi.bbs.model.SystemMsgInfo;

final class ReplyExtraClickListener implements View.OnClickListener {
  private final ReplyListAdapter adapter;
  private final SystemMsgInfo.SystemMessageExtra extra;

  private ReplyExtraClickListener(
      ReplyListAdapter adapter,
      SystemMsgInfo.SystemMessageExtra extra) {
    this.adapter = adapter;
    this.extra = extra;
  }

  public static View.OnClickListener create(
      ReplyListAdapter adapter,
      SystemMsgInfo.SystemMessageExtra extra) {
    return new ReplyExtraClickListener(adapter, extra);
  }

  @Override
  public void onClick(View v) {
    ReplyListAdapter.openAvatarUser(adapter, extra, v);
  }
}
