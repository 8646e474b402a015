/*
 * Contract for list item views built from ForumRowFactory rows.
 */
package com.xiaomi.bbs.activity.forum;

public interface ForumViewItem {
    public void initLayout(int position, ForumRowFactory.ForumRowWrap rowWrap);

    public void bind(ForumRowFactory.ForumRowWrap rowWrap);
}
