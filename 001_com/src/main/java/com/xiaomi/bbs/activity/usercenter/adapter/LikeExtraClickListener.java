/*
 * A click handler bound to one LikeListAdapter and one message extra. Each click passes both, with
 * the clicked view, to the static LikeListAdapter.openAuthor. The constructor is private, so
 * instances come only from create.
 */
package com.xiaomi.bbs.activity.usercenter.adapter;

import android.view.View;

import com.xiaomi.bbs.model.SystemMsgInfo;

final class LikeExtraClickListener implements View.OnClickListener {
  private final LikeListAdapter adapter;
  private final SystemMsgInfo.SystemMessageExtra extra;

  private LikeExtraClickListener(
      LikeListAdapter adapter,
      SystemMsgInfo.SystemMessageExtra extra) {
    this.adapter = adapter;
    this.extra = extra;
  }

  public static View.OnClickListener create(
      LikeListAdapter adapter,
      SystemMsgInfo.SystemMessageExtra extra) {
    return new LikeExtraClickListener(adapter, extra);
  }

  @Override
  public void onClick(View v) {
    LikeListAdapter.openAuthor(adapter, extra, v);
  }
}
