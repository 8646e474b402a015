/*
 * Fills a hot-board list row from a HotForumInfo. onFinishInflate looks up the icon view and the
 * two text views once, and bind reads them, so bind must only run after inflation has finished.
 * bind then sets the name, a discussion count and an icon loaded through the shared ImageLoader.
 */
package com.xiaomi.bbs.plugin.pandora.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaomi.bbs.model.HotForumInfo;
import com.xiaomi.bbs.plugin.pandora.R;
import com.xiaomi.bbs.ui.BaseListItem;
import com.xiaomi.bbs.util.ImageUtil;

public class BbsHotBoardItem extends BaseListItem<HotForumInfo> {
    private ImageView icon;
    private TextView name;
    private TextView posts;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public BbsHotBoardItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        icon = (ImageView) findViewById(R.id.hot_board_icon);
        name = (TextView) findViewById(R.id.hot_board_name);
        posts = (TextView) findViewById(R.id.hot_board_posts);
    }

    @Override
    public void bind(HotForumInfo data) {
        name.setText(data.name);
        // A count of -1 hides the count text, and INVISIBLE keeps its layout space.
        if (data.threads_total == -1) {
            posts.setVisibility(INVISIBLE);
        } else {
            // The count is divided by ten thousand in float. For example, 25300 gives 2.53, whose
            // integer part is 2, so the row shows "2.5万讨论". A count of 9999 gives 0.9999, which
            // truncates to 0, so the row shows "9999讨论".
            double tenThousand = data.threads_total / 10000.0f;
            if ((int) tenThousand > 0) {
                String s = String.format("%.1f万讨论", tenThousand);
                posts.setText(s);
            } else {
                posts.setText(data.threads_total + "讨论");
            }
            posts.setVisibility(VISIBLE);
        }
        imageLoader.displayImage(data.icon_app, icon, ImageUtil.defaultOptions());
    }
}
