/*
 * A plain RecyclerView holder shared by the product section adapters, adding nothing to its base
 * class.
 */
package com.xiaomi.bbs.activity.product.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ProductViewHolder extends RecyclerView.ViewHolder {

    public ProductViewHolder(View itemView) {
        super(itemView);
    }

}
