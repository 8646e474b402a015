package com.xiaomi.bbs.ui;

import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.bbs.activity.forum.widget.VerticalIndicator;

/**
 * Selects the chosen category view in the fragment, as the fragment's own indicator listener does.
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
        fragment.selectCategory((ViewGroup) view);
    }
}
