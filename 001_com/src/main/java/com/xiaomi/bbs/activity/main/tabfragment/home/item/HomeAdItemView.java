/*
 * Renders one full-width advertisement image from the first entry of the item's config list. The
 * image is sized to the display width with a fixed aspect ratio. A click dispatches the entry's
 * action when the host is an AccountActivity, and the click is counted as an event. A view event
 * is counted on every bind, including binds with no config or no image URL.
 */
package com.xiaomi.bbs.activity.main.tabfragment.home.item;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.main.tabfragment.home.HomeBean;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.util.mistat.BBSMiStatInterface;

import java.util.ArrayList;

public class HomeAdItemView extends BaseHomeItem {

    private SimpleDraweeView adImage;

    public HomeAdItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        adImage = (SimpleDraweeView) findViewById(R.id.cms_ad_iv);
    }

    @Override
    public void bind(HomeBean.DataBodyItemBean itemBean) {
        final ArrayList<HomeBean.ConfigItem> configItems = itemBean.config;
        if (configItems != null && !configItems.isEmpty()) {
            final HomeBean.ConfigItem item = configItems.get(0);
            final String imageUrl = item.img_url;
            if (!TextUtils.isEmpty(imageUrl)) {
                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adImage.getLayoutParams();
                params.width = Device.DISPLAY_WIDTH;
                // Height keeps a 1080:390 ratio to the width, using integer division. A 1080-pixel
                // display gives 390 pixels; a 720-pixel display gives 720*390/1080 = 260.
                params.height = Device.DISPLAY_WIDTH * 390 / 1080;
                adImage.setLayoutParams(params);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // setTransitionName exists only from Lollipop on, hence the version check. The
                    // image is left without a shared-element transition name.
                    adImage.setTransitionName(null);
                }
                adImage.setImageURI(Uri.parse(imageUrl));
                adImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The action is dispatched only when it has a non-empty type and the
                        // context is an AccountActivity. The click is counted either way.
                        if (item.action != null && !TextUtils.isEmpty(item.action.type) && getContext() instanceof AccountActivity) {
                            Utils.DispatchAction.dispatch(item, ((AccountActivity) getContext()));
                        }
                        BBSMiStatInterface.recordCountEvent("home_ad", "click");
                    }
                });
            }
        }
        // This sits outside the config and URL checks, so a view is counted even when nothing was
        // loaded.
        BBSMiStatInterface.recordCountEvent("home_ad", "view");
    }
}
