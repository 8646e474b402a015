/*
 * Shows the goods' trade rule text in a single full-width TextView section. The view gets a
 * minimum height so that it at least fills the screen below the status bar and title bar, less a
 * further 42 and 40 dp. Its text is read from the Goods object passed in at construction.
 */
package com.xiaomi.bbs.activity.product.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.Goods;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.Device;

public class ProductInfoAdapter extends DelegateAdapter.Adapter<ProductViewHolder> {

    private Context context;
    private Goods goods;

    public ProductInfoAdapter(Context context, Goods goods) {
        this.context = context;
        this.goods = goods;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        LinearLayoutHelper helper = new LinearLayoutHelper();
        return helper;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(context);
        // The available height starts as the display height minus the status bar and title bar;
        // the next line removes 42dp and 40dp more.
        int maxHeight = Device.DISPLAY_HEIGHT - Device.STATUS_BAR_HEIGHT - context.getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        maxHeight -= (DensityUtil.dip2px(42) + DensityUtil.dip2px(40));
        textView.setBackgroundResource(R.color.white);
        textView.setTextColor(context.getResources().getColor(R.color.forum_main_black2));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_medium));
        int padding = context.getResources().getDimensionPixelSize(R.dimen.padding_medium);
        // The top and sides use padding_medium; there is no bottom padding.
        textView.setPadding(padding, padding, padding, 0);
        final VirtualLayoutManager.LayoutParams params = new VirtualLayoutManager.LayoutParams(Device.DISPLAY_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        // This is a minimum, not a fixed height: a long rule still grows the view through its
        // WRAP_CONTENT height.
        textView.setMinHeight(maxHeight);
        // Adds 10dp of extra spacing between lines, keeping the line-height multiplier at 1.
        textView.setLineSpacing(DensityUtil.dip2px(10), 1);
        return new ProductViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        if (holder.itemView instanceof TextView) {
            TextView textView = (TextView) holder.itemView;
            // The text is read on every bind, so changes made to the shared Goods object show
            // after a rebind.
            textView.setText(goods.getTradeRule());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 5;
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
