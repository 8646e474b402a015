/*
 * Lays out one bare TextView per entry of a copied string list, in a three-column vlayout grid.
 * Binding does not touch the views; only the list's size is used, as the item count.
 */
package com.xiaomi.bbs.activity.product.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;

import java.util.ArrayList;
import java.util.List;

public class ProductJoinListAdapter extends DelegateAdapter.Adapter<ProductViewHolder> {

    private Context context;
    private ArrayList<String> joinList = new ArrayList<>();

    public ProductJoinListAdapter(Context context, List<String> joinList) {
        this.context = context;
        if (joinList != null) this.joinList.addAll(joinList);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // Three cells per row, so seven entries fill three rows, with the last row holding one
        // cell.
        GridLayoutHelper helper = new GridLayoutHelper(3);
        return helper;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(context);
        return new ProductViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return joinList.size();
    }
}
