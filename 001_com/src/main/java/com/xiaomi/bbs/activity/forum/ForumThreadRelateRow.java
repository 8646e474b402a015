/*
 * Builds a vertical list of related-thread links inside a forum detail row. Construction inflates
 * forum_relate_row, pads the row horizontally and keeps its relateContainer. bind rebuilds that
 * container from the wrap's content, adding one single-line, end-ellipsized TextView with a small
 * leading icon for each related thread. Tapping an entry passes that thread's URL to
 * ForumViewerActivity.onUrlClick. initLayout does nothing, so all padding is fixed at
 * construction.
 */
package com.xiaomi.bbs.activity.forum;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.ForumViewerActivity;
import com.xiaomi.bbs.activity.forum.model.ForumRelateThreadData;
import com.xiaomi.bbs.util.Coder;

import java.util.List;

public class ForumThreadRelateRow extends LinearLayout implements ForumViewItem {

  LinearLayout relateContainer;

  public ForumThreadRelateRow(Context context) {
    this(context, null);
  }

  public ForumThreadRelateRow(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ForumThreadRelateRow(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    int padding = getResources().getDimensionPixelOffset(R.dimen.padding40px);
    setPadding(padding, 0, padding, 0);
    inflate(context, R.layout.forum_relate_row, this);
    relateContainer = (LinearLayout) findViewById(R.id.relateContainer);
    setOrientation(VERTICAL);
  }

  @Override public void initLayout(int position, ForumRowFactory.ForumRowWrap wrap) {
  }

  @Override public void bind(ForumRowFactory.ForumRowWrap wrap) {
    // Cleared first so a recycled row never keeps entries from an earlier bind, including when
    // content or its related list is null and the method returns early.
    relateContainer.removeAllViews();
    if (wrap.content == null) {
      return;
    }
    List<ForumRelateThreadData> relateList = wrap.content.getRelateThreads();
    if (relateList == null) {
      return;
    }
    Context context = getContext();
    // Both sizes are converted once per bind. 6.67dp serves as the icon's width and height and as
    // the gap between icon and text. 13.33dp is bottom padding that spaces the stacked entries.
    int iconPadding = Coder.dip2px(6.67f);
    int verticalGap = Coder.dip2px(13.33f);
    for (ForumRelateThreadData relateData : relateList) {
      TextView textView = new TextView(context);
      textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.33f);
      textView.setTextColor(getResources().getColor(R.color.all6));
      textView.setMaxLines(1);
      textView.setText(relateData.getTitle());
      Drawable iconDrawable = getResources().getDrawable(
        R.drawable.relate_thread_icon);
      // A drawable from getDrawable starts with empty bounds, and setCompoundDrawables uses the
      // bounds as given, so without this the icon would not show.
      iconDrawable.setBounds(0, 0, iconPadding, iconPadding);
      textView.setCompoundDrawables(iconDrawable, null, null, null);
      textView.setCompoundDrawablePadding(iconPadding);
      textView.setPadding(0, 0, 0, verticalGap);
      textView.setEllipsize(TextUtils.TruncateAt.END);
      // The lambda captures this loop's entry, so each TextView opens its own thread's URL.
      textView.setOnClickListener(view -> openRelateThread(context, relateData, view));
      relateContainer.addView(textView);
    }
  }

  private static void openRelateThread(Context context, ForumRelateThreadData relateThreadData, View view) {
    ForumViewerActivity.onUrlClick(context, relateThreadData.getUrl());
  }

}
