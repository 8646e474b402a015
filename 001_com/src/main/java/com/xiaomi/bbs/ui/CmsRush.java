/*
 * A list item for CmsMainEntity whose bind ignores the entity, so only the inflated layout is
 * shown.
 */
package com.xiaomi.bbs.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.xiaomi.bbs.model.CmsMainEntity;

public class CmsRush extends BaseListItem<CmsMainEntity> {
    public CmsRush(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bind(CmsMainEntity entity) {
    }
}
