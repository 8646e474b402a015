package com.xiaomi.payment.ui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.payment.R;

/**
 * Note: in list item mode, views in item will be reuse! member variable will be
 * point to old reuse views. You need to use findViewById to update views.
 */
public class MenuListItem extends LinearLayout {

    private TextView mTitleView;
    private ImageView mBubbleView;
    private ItemData mItemData;

    public MenuListItem(Context context) {
        super(context);
    }

    public MenuListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * need call rebind after inflate View.
     */
    public void bind() {
        mTitleView = (TextView) findViewById(R.id.title);
        mBubbleView = (ImageView) findViewById(R.id.bubble_image);
    }

    /**
     * need call bind first.
     */
    public void rebind(ItemData item) {
        // Set before the views are updated so getItemData matches what is shown.
        mItemData = item;

        mTitleView.setText(item.mTitle);
        mBubbleView.setVisibility(item.mShowBubble ? View.VISIBLE : View.GONE);
    }

    /**
     * Changes only the stored data; the views keep showing the old title and bubble until rebind
     * is called.
     */
    public void setItemData(ItemData itemData) {
        mItemData = itemData;
    }

    public ItemData getItemData() {
        return mItemData;
    }

    /**
     * Plain holder for one menu row; mTag is not shown on screen.
     */
    public static class ItemData {
        public String mTitle;
        public boolean mShowBubble;
        public String mTag;
    }
}
