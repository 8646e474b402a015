/*
 * Compound product cell: on construction it inflates new_sign_recommend_product_cell into itself
 * and keeps the root, name, tag, limit, price, exchange and icon views in public fields, which
 * callers fill in directly. Every constructor chains to the three-argument one, so initView runs
 * exactly once per instance.
 */
package com.xiaomi.bbs.activity.usercenter.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;

public class GoodsCellView extends LinearLayout {

    public View                rootView;
    public TextView            productNameView;
    public TextView            productTagView;
    public TextView            productLimitView;
    public TextView            priceView;
    public TextView            exchangeView;
    public SimpleDraweeView    iconView;


    public GoodsCellView(Context context) {
        this(context, null);
    }

    public GoodsCellView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoodsCellView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as the root attaches the layout's views under this LinearLayout,
        // which is why the findViewById calls below can reach them.
        View.inflate(context, R.layout.new_sign_recommend_product_cell, this);
        rootView = findViewById(R.id.rootView);
        productNameView = (TextView) findViewById(R.id.productName);
        productTagView = (TextView) findViewById(R.id.productTags);
        productLimitView = (TextView) findViewById(R.id.productLimit);
        priceView = (TextView) findViewById(R.id.price);
        exchangeView = (TextView) findViewById(R.id.buy);
        iconView = (SimpleDraweeView) findViewById(R.id.iconView);
    }

    /**
     * Colors only rootView, the inner view looked up by id, not this LinearLayout itself. It
     * relies on initView having set rootView, which every constructor does.
     */
    public void setCustomColor(int color) {
        rootView.setBackgroundColor(color);
    }
}
