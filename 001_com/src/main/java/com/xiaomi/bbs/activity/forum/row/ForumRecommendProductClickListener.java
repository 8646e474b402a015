/*
 * Dispatches a recommended product's action on tap. create pairs the row with one
 * ForumRecommendProduct, and onClick passes that product to dispatchAction, so each listener acts
 * on exactly one product and ignores the tapped view.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.view.View;

import com.xiaomi.bbs.activity.forum.model.ForumRecommendProduct;

final class ForumRecommendProductClickListener implements View.OnClickListener {

    private final ForumRecommendProductRow row;
    private final ForumRecommendProduct product;

    private ForumRecommendProductClickListener(ForumRecommendProductRow row, ForumRecommendProduct product){
        this.row = row;
        this.product = product;
    }

    public static View.OnClickListener create(ForumRecommendProductRow row, ForumRecommendProduct product){
        return new ForumRecommendProductClickListener(row, product);
    }

    @Override
    public void onClick(View view) {
        this.row.dispatchAction(this.product);
    }
}
