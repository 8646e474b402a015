/*
 * Wraps a context and a gallery comment into a click handler, so that a tap on a view hands all
 * three to a static routine on GalleryCommentsAdapter.
 */
package com.xiaomi.bbs.adapter;

import android.content.Context;
import android.view.View;

import com.xiaomi.bbs.model.GalleryPhotoDetail;

final class CommentClickListener implements View.OnClickListener
{
  private final Context context;

  private final GalleryPhotoDetail.Comment comment;

  private CommentClickListener(Context context, GalleryPhotoDetail.Comment comment)
  {
    this.context = context;
    this.comment = comment;
  }

  /**
   * Use this factory, since the constructor is private; each call returns a new listener.
   */
  public static View.OnClickListener create(Context context, GalleryPhotoDetail.Comment comment)
  {
    return new CommentClickListener(context, comment);
  }

  @Override
  public void onClick(View view)
  {
    GalleryCommentsAdapter.access$5800(context, comment, view);
  }
}
