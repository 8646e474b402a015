/*
 * Binds a content list entry to a title and an author line. The title is shown as plain text or
 * through the smiley parser depending on the view type, and it is colored from the entry's color
 * string. The author line is built from the author name and VIP type and level.
 */
package com.xiaomi.bbs.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.CmsMainEntity;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.widget.richtext.RichTextUtil;
import com.xiaomi.bbs.widget.smiley.SmileyParser;

public class CmsActivity extends BaseListItem<CmsMainEntity> {

    private static final int TYPE_ONE = 1;
    private static final int TYPE_TWO = 2;
    private static final int TYPE_THREE = 3;

    private TextView titleView;
    private TextView authorView;
    private Context context;

    public CmsActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.cms_title);
        authorView = (TextView) findViewById(R.id.poster_name);
    }

    @Override
    public void bind(CmsMainEntity post) {

        // An empty or null subject leaves the title text as it was.
        if (!TextUtils.isEmpty(post.getSubject())) {
            // View type 3 shows the subject untouched; any other type trims it and passes it
            // through SmileyParser.
            if (post.getView_type() == TYPE_THREE) {
                titleView.setText(post.getSubject());
            } else {
                SmileyParser.setText(titleView, post.getSubject().trim());
            }
        }
        String bg_color = post.getColor();
        // Only strings starting with "#" are parsed. A malformed one such as "#12" makes
        // parseColor throw, which is logged and leaves the previous color in place.
        if (!TextUtils.isEmpty(bg_color) && bg_color.startsWith("#")) {
            try {
                titleView.setTextColor(Color.parseColor(bg_color));
            } catch (Exception e) {
                LogUtil.d(getClass().getSimpleName(), "error bg_color!");
            }
        } else {
            // 默认颜色
            titleView.setTextColor(Color.parseColor("#FF444444"));
        }

        authorView.setText(RichTextUtil.getNewsListItemAuthor(context, post.getAuthor(), post.getUviptype(), post.getUviplevel()));
    }
}
