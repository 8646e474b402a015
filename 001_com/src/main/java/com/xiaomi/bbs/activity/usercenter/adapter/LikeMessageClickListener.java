/*
 * A click handler that keeps one system message and the LikeListAdapter.LikeViewHolder it was
 * created with. On every click it hands both, plus the clicked view, to the static
 * LikeListAdapter.toggleContent. It holds no adapter reference.
 */
package com.xiaomi.bbs.activity.usercenter.adapter;

import android.view.View;

import com.xiaomi.bbs.model.SystemMsgInfo;

final class LikeMessageClickListener implements View.OnClickListener {
  private final SystemMsgInfo.SystemMessage message;
  private final LikeListAdapter.LikeViewHolder holder;

  private LikeMessageClickListener(
      SystemMsgInfo.SystemMessage message, LikeListAdapter.LikeViewHolder holder) {
    this.message = message;
    this.holder = holder;
  }

  public static View.OnClickListener create(
      SystemMsgInfo.SystemMessage message, LikeListAdapter.LikeViewHolder holder) {
    return new LikeMessageClickListener(message, holder);
  }

  @Override
  public void onClick(View v) {
    LikeListAdapter.toggleContent(message, holder, v);
  }
}
