/*
 * Supplies banner pages of HomeBean.ConfigItem entries to a paging indicator adapter. newView
 * builds an empty container sized from UIAdapter values, and bindView fills it with a
 * center-cropped image loaded from img_url and attaches a click listener. On click, an item with
 * an action is copied into a HomePageDispatchActionEntity and handed to Utils.DispatchAction, but
 * only when the adapter's context is an AccountActivity. Every click then records a "home_banner"
 * count event whose label depends on the banner item view, which is held weakly so the adapter
 * does not keep it from being collected.
 */
package com.xiaomi.bbs.activity.main.tabfragment.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.main.tabfragment.home.item.HomeBannerItemView;
import com.xiaomi.bbs.adapter.BasePageIndicatorAdapter;
import com.xiaomi.bbs.model.HomePageDispatchActionEntity;
import com.xiaomi.bbs.qanda.util.FormatUtil;
import com.xiaomi.bbs.util.UIAdapter;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.util.mistat.BBSMiStatInterface;
import com.xiaomi.bbs.widget.ResponsiveRelativeLayout;

import java.lang.ref.WeakReference;

public class HomeBannerPagerAdapter extends BasePageIndicatorAdapter<HomeBean.ConfigItem> {
    /**
     * Overwritten on every bindView call, so it refers only to the image of the most recently
     * bound page.
     */
    private SimpleDraweeView bannerImage;
    /**
     * May be cleared at any time, so the click handler checks it before each use.
     */
    private WeakReference<HomeBannerItemView> itemViewRef;

    public HomeBannerPagerAdapter(Context context, HomeBannerItemView itemView) {
        super(context);
        this.itemViewRef = new WeakReference<>(itemView);
    }

    @Override
    public View newView(Context context, final HomeBean.ConfigItem item, ViewGroup viewGroup) {
        View layout = new ResponsiveRelativeLayout(context);
        // Banner size comes from UIAdapter widget slots 19 and 20 in pixels; the MATCH_PARENT values passed
        // to the constructor are overwritten here.
        int bannerWidth = UIAdapter.getInstance().getWidgetPxValue(19);
        int bannerHeight = UIAdapter.getInstance().getWidgetPxValue(20);
        RelativeLayout.LayoutParams paramsBanner = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        paramsBanner.height = bannerHeight;
        paramsBanner.width = bannerWidth;
        layout.setMinimumHeight(bannerHeight);
        layout.setLayoutParams(paramsBanner);
        return layout;
    }

    @Override
    public void bindView(View itemView, final int position, final HomeBean.ConfigItem item) {
        // A null item leaves the page as an empty container with no image and no click listener.
        if (item != null) {
            // A fresh image view is created for each bind rather than reused from the field.
            this.bannerImage = new SimpleDraweeView(this.mContext);
            this.bannerImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            this.bannerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The check guards against an item view that is not a ViewGroup; in that case the
            // image is configured but never attached.
            if (itemView instanceof ViewGroup) {
                ((ViewGroup) itemView).addView(this.bannerImage);
            }
            this.bannerImage.setImageURI(item.img_url);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dispatch takes an AccountActivity, so in any other context the click is only
                    // counted, not acted on.
                    if (item.action != null && (HomeBannerPagerAdapter.this.mContext instanceof AccountActivity)) {
                        HomePageDispatchActionEntity.ExtraBean extraBean;
                        HomePageDispatchActionEntity entity = new HomePageDispatchActionEntity();
                        HomePageDispatchActionEntity.ExtraBean bean = new HomePageDispatchActionEntity.ExtraBean();
                        // With no extra, the entity still receives an empty ExtraBean rather than
                        // null.
                        if (item.action.extra != null) {
                            bean.setId(item.action.extra.id);
                            // Both the plugin id and the id strings are converted to ints through
                            // FormatUtil; the id is kept as a string and also as the parsed fid.
                            bean.setPluginId(FormatUtil.parseInt(item.action.extra.plugin_id));
                            bean.setFid(FormatUtil.parseInt(item.action.extra.id));
                            bean.setUrl(item.action.extra.url);
                            extraBean = bean;
                        } else {
                            extraBean = bean;
                        }
                        entity.setExtra(extraBean);
                        entity.setType(item.action.type);
                        entity.setNeedLogin(item.action.need_login);
                        entity.setPath(item.action.path);
                        Utils.DispatchAction.dispatch(entity, "", (AccountActivity) HomeBannerPagerAdapter.this.mContext);
                    }
                    // With no live item view, the event label is plain "click".
                    if (HomeBannerPagerAdapter.this.itemViewRef == null || HomeBannerPagerAdapter.this.itemViewRef.get() == null) {
                        BBSMiStatInterface.recordCountEvent("home_banner", "click");
                    } else {
                        // The label is "click_1" when the first banner index is 0; otherwise it is
                        // "click_" plus the item view's real position, e.g. getRealPosition
                        // returning 3 gives "click_3".
                        BBSMiStatInterface.recordCountEvent("home_banner", "click_" + String.valueOf(HomeBannerPagerAdapter.this.itemViewRef.get().getFirstBannerIndex() == 0 ? 1 : HomeBannerPagerAdapter.this.itemViewRef.get().getRealPosition(position)));
                    }
                }
            });
        }
    }

    /**
     * Delegates unchanged to the base adapter.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
