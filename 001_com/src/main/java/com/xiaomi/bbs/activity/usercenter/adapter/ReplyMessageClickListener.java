/*
 * A click handler keeping one system message and the ReplyListAdapter.ReplyViewHolder given at
 * creation. Each click passes both, plus the clicked view, to the static
 * ReplyListAdapter.toggleContent, mirroring the like-list version but with the reply holder type.
 */
package com.xiaomi.bbs.activity.usercenter.adapter;

import android.view.View;

import com.xiaomi.bbs.model.SystemMsgInfo;

final class ReplyMessageClickListener implements View.OnClickListener {
  private final SystemMsgInfo.SystemMessage message;
  private final ReplyListAdapter.ReplyViewHolder holder;

  private ReplyMessageClickListener(
      SystemMsgInfo.SystemMessage message,
      ReplyListAdapter.ReplyViewHolder holder) {
    this.message = message;
    this.holder = holder;
  }

  public static View.OnClickListener create(
      SystemMsgInfo.SystemMessage message,
      ReplyListAdapter.ReplyViewHolder holder) {
    return new ReplyMessageClickListener(message, holder);
  }

  @Override
  public void onClick(View v) {
    ReplyListAdapter.toggleContent(message, holder, v);
  }
}
