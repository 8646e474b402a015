/*
 * Renders the home banner carousel: an auto-scrolling pager over the config entries, a circle
 * indicator, and a gallery whose height is half the display width. Each bind builds a new adapter
 * and starts the pager on a multiple of the real banner count near 250. A page-change listener
 * converts pager positions to 1-based banner numbers counted from the first selected page and
 * records views. It also counts every drag as a slide.
 */
package com.xiaomi.bbs.activity.main.tabfragment.home.item;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.main.tabfragment.home.HomeBannerPagerAdapter;
import com.xiaomi.bbs.activity.main.tabfragment.home.HomeBean;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ScreenInfo;
import com.xiaomi.bbs.util.mistat.BBSMiStatInterface;
import com.xiaomi.bbs.widget.AutoScrollViewPager;
import com.xiaomi.bbs.widget.indicator.BbsCirclePageIndicator;

import java.util.ArrayList;

public class HomeBannerItemView extends BaseHomeItem {

    private AutoScrollViewPager viewPager;

    private View bottomLine;

    private RelativeLayout galleryRoot;

    private HomeBannerPagerAdapter adapter;

    private BbsCirclePageIndicator indicator;

    /**
     * Set by the first onPageSelected only. firstBannerIndex then holds that pager position and is
     * the origin for getRealPosition. Neither field is reset when the view is bound again.
     */
    private boolean firstPageSelected = false;
    private int firstBannerIndex = 0;

    private static final int AUTO_SCROLL_INTERVAL_MS = 4000;

    private int savedPosition = 0;

    public HomeBannerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        viewPager = (AutoScrollViewPager) findViewById(R.id.vpHomeGallery);
        indicator = (BbsCirclePageIndicator) findViewById(R.id.bbsCirclePageIndicator);
        bottomLine = findViewById(R.id.vBottomLine);
        galleryRoot = (RelativeLayout) findViewById(R.id.rlGalleryRoot);
        setupViewPager();
    }

    private void setupViewPager() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (!firstPageSelected) {
                    firstBannerIndex = position;
                    firstPageSelected = true;
                }

                // Views are counted only while the host fragment is visible, so page changes while
                // it is hidden are not recorded.
                if (isFragmentVisible()) {
                    BBSMiStatInterface.recordCountEvent("home_banner", "view_" + getRealPosition(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        BBSMiStatInterface.recordCountEvent("home_banner", "slide");
                        break;

                    default:
                        break;
                }
            }
        });

        viewPager.setStopScrollWhenTouch(true);
    }


    public int getFirstBannerIndex() {
        return firstBannerIndex;
    }

    /**
     * Maps a pager position to a 1-based banner number counted from firstBannerIndex. A real count
     * of zero is treated as 1 so the modulo never divides by zero. Example: with 3 banners and
     * firstBannerIndex 249, position 251 gives (2 % 3) + 1 = 3.
     */
    public int getRealPosition(int position) {
        int realCount = adapter.getReallyCount() == 0 ? 1 : adapter.getReallyCount();
        // 如果是向右滑动
        if (position - firstBannerIndex >= 0) {
            return ((position - firstBannerIndex) % realCount + 1);
            // 如果是向左滑动
        } else {
            // Java's % keeps the sign of a negative operand, and adding realCount brings the
            // result back into 1..realCount. Example: with 3 banners and firstBannerIndex 249,
            // position 248 gives 0 + 2 + 1 = 3, position 247 gives -1 + 3 = 2, and position 246
            // gives -2 + 3 = 1.
            return ((position - firstBannerIndex + 1) % realCount + (realCount - 1) + 1);
        }
    }

    @Override
    public void bind(HomeBean.DataBodyItemBean itemBean) {
        final ArrayList<HomeBean.ConfigItem> configItems = itemBean.config;
        if (configItems == null || configItems.isEmpty()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            adapter = new HomeBannerPagerAdapter(getContext(), this);
            adapter.updateData(itemBean.config);
            viewPager.setAdapter(adapter);
            setupIndicator();
            // setupIndicator always makes the indicator visible, so this check must come after it.
            // The indicator is hidden when there is only one banner.
            if (itemBean.config.size() > 1) {
                indicator.setVisibility(VISIBLE);
            } else {
                indicator.setVisibility(GONE);
            }
            viewPager.startAutoScroll(AUTO_SCROLL_INTERVAL_MS);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) galleryRoot.getLayoutParams();
            params.width = Device.DISPLAY_WIDTH;
            // Height is half the width, for example 540 pixels on a 1080-pixel display.
            params.height = Device.DISPLAY_WIDTH / 2;
            galleryRoot.setLayoutParams(params);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                galleryRoot.setTransitionName(null);
            }
        }
    }

    private void setupIndicator() {
        int realcount = adapter.getReallyCount();
        indicator.setVisibility(VISIBLE);
        indicator.setViewPager(viewPager);
        indicator.setRealCount(realcount);
        indicator.setSnap(true);
        indicator.setCentered(true);
        // A 3 dp radius converted to pixels by the screen density, for example 9 pixels at density
        // 3.0.
        indicator.setRadius(3.0f * ScreenInfo.getInstance().getScreenDensity());
        indicator.setPageColor(Color.TRANSPARENT);
        indicator.setFillColor(Color.WHITE);
        indicator.setStrokeColor(Color.WHITE);
        indicator.setStrokeWidth(2);
        if (savedPosition != 0 && savedPosition < 500) {
            viewPager.setCurrentItem(savedPosition);
        } else {
            // Starts at the largest multiple of the real count not above 250, for example 249 for
            // 3 banners or 248 for 4.
            viewPager.setCurrentItem(250 - (250 % realcount));
        }
    }
}
