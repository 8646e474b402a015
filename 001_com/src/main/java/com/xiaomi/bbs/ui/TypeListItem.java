/*
 * Grid item that shows a thread type's name, drawing the all-posts entry in orange-red and every
 * other name in light grey.
 */
package com.xiaomi.bbs.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.ThreadTypeInfo;

public class TypeListItem extends BaseGridItem<ThreadTypeInfo> {
    private TextView titleView;
    private ImageView iconView;

    public TypeListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bind(ThreadTypeInfo data) {
        titleView.setText(data.getName());
        // The name is trimmed only for this comparison, so an entry with surrounding spaces still
        // matches while the shown text keeps them. A null name throws here.
        if (TextUtils.equals(data.getName().trim(), "全部帖子")){
            titleView.setTextColor(Color.rgb(255,61,0));
        } else {
            // The color is set on both branches, so a recycled item never keeps the highlight from
            // an earlier bind.
            titleView.setTextColor(Color.rgb(189,189,189));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.type_title);
        iconView = (ImageView) findViewById(R.id.type_icon);
    }
}
