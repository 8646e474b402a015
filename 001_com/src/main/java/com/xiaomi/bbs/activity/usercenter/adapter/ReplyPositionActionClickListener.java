/*
 * A click handler that fixes a ReplyListAdapter and a row position when created. On click, it
 * forwards them with the clicked view to the static ReplyListAdapter.openContentDetail.
 */
package com.xiaomi.bbs.activity.usercenter.adapter;

import android.view.View;

final class ReplyPositionActionClickListener implements View.OnClickListener {
  private final ReplyListAdapter adapter;
  private final int position;

  private ReplyPositionActionClickListener(
      ReplyListAdapter adapter,
      int position) {
    this.adapter = adapter;
    this.position = position;
  }

  public static View.OnClickListener create(
      ReplyListAdapter adapter,
      int position) {
    return new ReplyPositionActionClickListener(adapter, position);
  }

  @Override
  public void onClick(View v) {
    ReplyListAdapter.openContentDetail(adapter, position, v);
  }
}
