package com.xiaomi.bbs.ui;

import android.view.View;

import com.xiaomi.bbs.activity.forum.widget.VerticalIndicator;

/**
 * Forwards indicator selection with its view and position to the fragment's accessor method.
 */
final class CategorySelectListener implements VerticalIndicator.OnItemSelectedListener {
    private final BbsPublishCategoryFragment fragment;

    private CategorySelectListener(BbsPublishCategoryFragment fragment) {
        this.fragment = fragment;
    }

    public static VerticalIndicator.OnItemSelectedListener create(BbsPublishCategoryFragment fragment) {
        return new CategorySelectListener(fragment);
    }

    @Override
    public void onItemSelected(View view, int position) {
        BbsPublishCategoryFragment.access$8500(fragment, view, position);
    }
}
