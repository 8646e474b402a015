/*
 * Click handler pairing an adapter with the section bound to a cell; on click it hands that
 * section's action to UserCenterRecommendAdapter.dispatchAction, which ignores a null action.
 */
package com.xiaomi.bbs.activity.usercenter.dAdapter;

import android.view.View;

import com.xiaomi.bbs.activity.usercenter.model.UserCenterSection;

final class RecommendClickListener implements View.OnClickListener {
    private final UserCenterRecommendAdapter adapter;
    private final UserCenterSection section;
    private RecommendClickListener(UserCenterRecommendAdapter adapter, UserCenterSection section) {
        this.adapter = adapter;
        this.section = section;
    }

    /**
     * Called on every bind, so a recycled cell always gets a listener for the section it now
     * shows.
     */
    public static View.OnClickListener create(UserCenterRecommendAdapter adapter, UserCenterSection section) {
        return new RecommendClickListener(adapter, section);
    }

    @Override
    public void onClick(View view) {
        adapter.dispatchAction(section.getAction());
    }
}
