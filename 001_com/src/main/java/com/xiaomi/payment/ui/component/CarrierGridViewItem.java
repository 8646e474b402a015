package com.xiaomi.payment.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.xiaomi.payment.R;
import com.xiaomi.payment.component.CommonGridViewItem;

/**
 * A cell of the prepaid card carrier grid: the carrier's title, the carrier's name as its tag.
 */
public class CarrierGridViewItem extends CommonGridViewItem {

    private TextView mTitleView;

    public CarrierGridViewItem(Context context) {
        super(context);
    }

    public CarrierGridViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The title view exists only after inflation, so setCarrierInfo must not be called before
        // this.
        mTitleView = (TextView) findViewById(R.id.item_value);
    }

    public void setCarrierInfo(String name, String title) {
        // The tag holds the carrier's name, so a handler can tell the carrier apart from the title
        // shown.
        setTag(name);
        mTitleView.setText(title);
    }
}
