/*
 * Shows a thread header: the title, an info line of author, post time and channel, and a read
 * count. initLayout pads only the row at position 0 by the title bar height. bind fills the three
 * TextViews found at construction. Nothing is written when the wrap's content is null, so a
 * recycled view then keeps its previous text.
 */
package com.xiaomi.bbs.activity.forum;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.forum.model.BbsThreadDetailInfo;
import com.xiaomi.bbs.activity.forum.model.ThreadContent;

import java.text.SimpleDateFormat;

public class ForumTitleRow extends RelativeLayout implements ForumViewItem {

  private TextView titleView;
  private TextView infoView;
  private TextView readCountView;

  public ForumTitleRow(Context context) {
    this(context, null);
  }

  public ForumTitleRow(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ForumTitleRow(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    inflate(context, R.layout.forum_title_row_layout, this);
    titleView = (TextView) findViewById(R.id.mainTitle);
    infoView = (TextView) findViewById(R.id.info);
    readCountView = (TextView) findViewById(R.id.read_count);
  }

  @Override public void initLayout(int position, ForumRowFactory.ForumRowWrap wrap) {
    if (position == 0) {
      final int titleBarHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
      setPadding(0, titleBarHeight, 0, 0);
    }
  }

  @Override public void bind(ForumRowFactory.ForumRowWrap wrap) {
    final BbsThreadDetailInfo threadInfo = wrap.detailInfo;
    final ThreadContent content = wrap.content;
    if (content != null) {
      titleView.setText(content.getTxt());
      final long dateLineLong = threadInfo.getDateline() * 1000L;      // seconds to milliseconds
      // Uses the default locale and time zone and drops the year, so 14:20 on 5 March shows as
      // 03-05 14:20.
      SimpleDateFormat sf = new SimpleDateFormat("MM-dd HH:mm");
      String dateTimeString = sf.format(dateLineLong);
      String channel = threadInfo.getChannelId();
      boolean hasChannel = !TextUtils.isEmpty(channel);
      // A null or empty channel becomes "", so the info line then ends in two trailing spaces,
      // e.g. "author  03-05 14:20  ".
      if (!hasChannel) {
        channel = "";
      }
      String fmt = "%s  %s  %s";
      String info = String.format(fmt, threadInfo.getAuthor(), dateTimeString, channel);
      infoView.setText(info);
      Integer views = threadInfo.getViews();
      // A missing view count is shown as "0  阅读" (reads) rather than as "null".
      if (views == null) {
        views = 0;
      }
      readCountView.setText(String.format("%d  阅读", views));
    }
  }

}
