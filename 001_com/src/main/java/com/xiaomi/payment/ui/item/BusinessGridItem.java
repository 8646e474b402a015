/*
 * Grid cell that shows a business entry's market name, an optional tip badge and an icon. The
 * constructor prepares the icon size and the fallback drawable once. bind caches the child views
 * after inflation, and rebind fills them from a BusinessType, either showing the default drawable
 * or queueing an HTTP bitmap load into the icon view.
 */
package com.xiaomi.payment.ui.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.payment.R;
import com.xiaomi.payment.data.Image;
import com.xiaomi.payment.model.BusinessType;

import braneto.util.async.TaskManager;
import braneto.util.async.tasks.HttpBitmapTask;
import braneto.util.async.tasks.listeners.ImageViewBindingListener;

/**
 * Note: in list item mode, views in item will be reuse!
 * member variable will be point to old reuse views.
 * You need to use findViewById to update views.
 */
public class BusinessGridItem extends LinearLayout {

    private Drawable mDefaultIcon;
    /**
     * Thumbnail format capped at the grid icon width in pixels; getIconImage uses it to pick the
     * icon URL for that size.
     */
    private Image.ThumbnailFormat mFormat;

    private ImageView mIconView;
    private ImageView mIconTip;
    private TextView mLabel;

    private BusinessType mItemData;

    public BusinessGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        initIconFormat();
    }

    private void initIconFormat() {
        mFormat = Image.ThumbnailFormat.getMaxWidthThumnail(
                getResources().getDimensionPixelSize(R.dimen.mibi_business_grid_item_icon_width),
                1);
        mDefaultIcon = getResources().getDrawable(R.drawable.mibi_ic_business_item_default);
    }

    /**
     * need call rebind after inflate View.
     */
    public void bind() {
        // The cached views belong to whichever inflated layout this item currently holds, so bind
        // must run before rebind.
        mIconView = (ImageView) findViewById(R.id.icon);
        mIconTip = (ImageView) findViewById(R.id.tip);
        mLabel = (TextView) findViewById(R.id.label);
    }

    /**
     * need call bind first. 
     */
    public void rebind(BusinessType item, boolean tip) {
        // The item is kept so that getBusinessType can return what was last shown.
        mItemData = item;

        mLabel.setText(item.mMarketName);
        mIconTip.setVisibility(tip ? View.VISIBLE : View.GONE);
        // An item without an icon URL shows the default drawable directly.
        if (TextUtils.isEmpty(mItemData.mIconUrl)) {
            mIconView.setImageDrawable(mDefaultIcon);
        } else {
            // If the sized URL turns out empty, no load is queued and the icon view keeps whatever
            // it showed before.
            String iconUrl = Image.getIconImage(item.mIconUrl, mFormat).getUrl();
            if (!TextUtils.isEmpty(iconUrl)) {
                // The download runs on the shared default TaskManager, and the default icon serves
                // as placeholder until the bitmap arrives.
                TaskManager.getDefault().add(new HttpBitmapTask(iconUrl)
                        .addListener(new ImageViewBindingListener(mIconView)
                        .setPlaceHolderDrawable(mDefaultIcon)));
            }
        }
    }

    public BusinessType getBusinessType() {
        return mItemData;
    }

}
