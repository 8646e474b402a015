/*
 * A click handler that fixes a LikeListAdapter and a row position at creation. When clicked, it
 * forwards them with the clicked view to the static LikeListAdapter.openLikedPost.
 */
package com.xiaomi.bbs.activity.usercenter.adapter;

import android.view.View;

final class LikePositionClickListener implements View.OnClickListener {
  private final LikeListAdapter adapter;
  private final int position;

  private LikePositionClickListener(
      LikeListAdapter adapter, int position) {
    this.adapter = adapter;
    this.position = position;
  }

  public static View.OnClickListener create(
      LikeListAdapter adapter, int position) {
    return new LikePositionClickListener(adapter, position);
  }

  @Override
  public void onClick(View v) {
    LikeListAdapter.openLikedPost(adapter, position, v);
  }
}
