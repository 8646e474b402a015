/*
 * List row showing a hot forum board: its name, its icon and a discussion count. Child views are
 * looked up once in onFinishInflate, so bind only works on rows inflated from a layout that
 * contains those ids.
 */
package com.xiaomi.bbs.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.HotForumInfo;

public class BbsHotBoardItem extends BaseListItem<HotForumInfo> {

    private TextView nameView;
    private TextView postsView;
    private SimpleDraweeView iconView;

    public BbsHotBoardItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = (SimpleDraweeView) findViewById(R.id.hot_board_icon);
        nameView = (TextView) findViewById(R.id.hot_board_name);
        postsView = (TextView) findViewById(R.id.hot_board_posts);
    }

    @Override
    public void bind(HotForumInfo item) {
        nameView.setText(item.name);
        // A count of -1 hides the count text but keeps its space, because INVISIBLE does not
        // collapse the view.
        if (item.threads_total == -1) {
            postsView.setVisibility(INVISIBLE);
        } else {
            // Counts of 10000 or more are shown in units of ten thousand with one decimal: 12345
            // gives 1.2345 and prints as 1.2. A count of 9999 gives 0.9999, which truncates to 0,
            // so the raw 9999 is printed instead.
            double width = item.threads_total / 10000f;
            if ((int) width > 0) {
                String postStr = String.format("%.1f万讨论", width);
                postsView.setText(postStr);
            } else {
                String postStr = item.threads_total + "讨论";
                postsView.setText(postStr);
            }
            postsView.setVisibility(VISIBLE);
        }
        // An empty icon address leaves the image view unchanged.
        if (!TextUtils.isEmpty(item.icon_app)) {
            iconView.setImageURI(Uri.parse(item.icon_app));
        }
    }
}
