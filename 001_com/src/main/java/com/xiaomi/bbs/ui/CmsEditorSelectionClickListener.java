/*
 * A stateless singleton click listener that passes each clicked view to
 * CmsEditorSelection.access$5800, so one shared instance can serve every view it is set on.
 */
package com.xiaomi.bbs.ui;

import android.view.View;

final class CmsEditorSelectionClickListener implements View.OnClickListener {
    private static final CmsEditorSelectionClickListener INSTANCE = new CmsEditorSelectionClickListener();

    private CmsEditorSelectionClickListener() {
    }

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View view) {
        CmsEditorSelection.access$5800(view);
    }
}
