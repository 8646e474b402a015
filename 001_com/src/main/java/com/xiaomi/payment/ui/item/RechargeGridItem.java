/*
 * Grid cell for a recharge method, showing its title and an icon. The constructor prepares the
 * icon size and the fallback drawable once. bind caches the child views, and rebind chooses the
 * icon in this order: a remote URL loaded over HTTP, then a local resource, then the default
 * drawable.
 */
package com.xiaomi.payment.ui.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.payment.R;
import com.xiaomi.payment.data.Image;
import com.xiaomi.payment.recharge.RechargeType;

import braneto.util.async.TaskManager;
import braneto.util.async.tasks.HttpBitmapTask;
import braneto.util.async.tasks.listeners.ImageViewBindingListener;

/**
 * Note: in list item mode, views in item will be reuse!
 * member variable will be point to old reuse views.
 * You need to use findViewById to update views.
 */
public class RechargeGridItem extends LinearLayout {

    private Drawable mDefaultIcon;
    private Image.ThumbnailFormat mFormat;

    private ImageView mIconView;
    private TextView mLabel;

    private RechargeType mItemData;

    public RechargeGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        initIconFormat();
    }

    /**
     * Sizes thumbnails to the recharge grid icon width and loads the fallback drawable once for
     * reuse.
     */
    private void initIconFormat() {
        mFormat = Image.ThumbnailFormat.getMaxWidthThumnail(
                getResources().getDimensionPixelSize(R.dimen.mibi_recharge_grid_item_icon_width),
                1);
        mDefaultIcon = getResources().getDrawable(R.drawable.mibi_ic_recharge_item_default);
    }

    /**
     * need call rebind after inflate View.
     */
    public void bind() {
        // Must run after inflation and before rebind, which writes to these views.
        mIconView = (ImageView) findViewById(R.id.icon);
        mLabel = (TextView) findViewById(R.id.label);
    }

    /**
     * need call bind first. 
     */
    public void rebind(RechargeType item) {
        // The item is kept so that getRechargeType can return what was last shown.
        mItemData = item;

        mLabel.setText(item.mTitle);
        if (TextUtils.isEmpty(mItemData.mIcon)) {
            // -1 marks that there is no local icon resource, so the default drawable is shown
            // instead.
            if (mItemData.mLocalIconRes != -1) {
                mIconView.setImageDrawable(getResources().getDrawable(mItemData.mLocalIconRes));
            } else {
                mIconView.setImageDrawable(mDefaultIcon);
            }
        } else {
            String iconUrl = Image.getIconImage(item.mIcon, mFormat).getUrl();
            // If the sized URL is empty, nothing is queued and the icon view keeps its earlier
            // image.
            if (!TextUtils.isEmpty(iconUrl)) {
                // The download runs on the shared default TaskManager, and the default icon serves
                // as placeholder until the bitmap arrives.
                TaskManager.getDefault().add(new HttpBitmapTask(iconUrl)
                        .addListener(new ImageViewBindingListener(mIconView)
                        .setPlaceHolderDrawable(mDefaultIcon)));
            }
        }
    }

    public RechargeType getRechargeType() {
        return mItemData;
    }

}
