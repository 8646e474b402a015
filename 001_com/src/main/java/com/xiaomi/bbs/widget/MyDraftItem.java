/*
 * Fills a user-centre list row, whose layout comes from the base class, with a saved draft's title
 * and save time, and hides the read and reply counters that drafts do not use.
 */
package com.xiaomi.bbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.xiaomi.bbs.model.EditorDraft;
import com.xiaomi.bbs.util.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 我的草稿详情视图
 */
public class MyDraftItem extends BaseUserCentralMessageItem<EditorDraft> {

    public MyDraftItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyDraftItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyDraftItem(Context context) {
        super(context);
    }

    @Override
    public void bind(EditorDraft mData) {
        title.setText(mData.title);

        readNumIcon.setVisibility(View.GONE);
        postNumIcon.setVisibility(View.GONE);

        // dateline is used directly as milliseconds, with no seconds-to-milliseconds scaling.
        Date date = new Date(Long.valueOf(mData.dateline));
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Drafts from the current year show "MM-dd HH:mm"; older ones include the year, for
        // example "2019-03-04 10:20".
        SimpleDateFormat format = Calendar.getInstance().get(Calendar.YEAR) == c
                .get(Calendar.YEAR) ? new SimpleDateFormat("MM-dd HH:mm")
                : new SimpleDateFormat("yyyy-MM-dd HH:mm");
        postDateTv.setText(format.format(date));
        color.setImageBitmap(ImageUtil.drawCirclePoint(null, colorImageRadius));
    }

}
