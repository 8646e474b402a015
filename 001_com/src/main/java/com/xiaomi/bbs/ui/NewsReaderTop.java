/*
 * List row for a post whose bind sets nothing, so its views keep whatever the layout inflated.
 */
package com.xiaomi.bbs.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.xiaomi.bbs.model.BbsPostInfo;

public class NewsReaderTop extends BaseListItem<BbsPostInfo> {

    public NewsReaderTop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bind(BbsPostInfo item) {
    }

}
