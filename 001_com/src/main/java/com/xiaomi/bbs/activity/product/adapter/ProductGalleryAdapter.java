/*
 * Supplies a vlayout section with a single item: an auto-scrolling image carousel inflated from a
 * banner layout that holds an AutoScrollViewPager and a circle indicator. Pages come from the
 * nested ImagePagerAdapter, a RecyclablePagerAdapter that creates page holders through this outer
 * adapter with view type 0 and draws on the shared RecycledViewPool. Binding the banner attaches
 * the pager adapter, configures the indicator and starts auto scrolling.
 */
package com.xiaomi.bbs.activity.product.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.RecyclablePagerAdapter;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.ScreenInfo;
import com.xiaomi.bbs.widget.AutoScrollViewPager;
import com.xiaomi.bbs.widget.indicator.BbsCirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ProductGalleryAdapter extends DelegateAdapter.Adapter<ProductViewHolder> {

    private Context context;
    /**
     * One pager adapter is built at construction and reused for every bind of the banner item.
     */
    private ImagePagerAdapter pagerAdapter;

    public ProductGalleryAdapter(Context context, List<String> imageList, RecyclerView.RecycledViewPool pool) {
        this.context = context;
        pagerAdapter = new ImagePagerAdapter(this, pool, imageList);
    }

    @Override
    public void onViewRecycled(ProductViewHolder holder) {
        // Acts only when the holder's root view is itself a ViewPager; other item views are left
        // untouched.
        if (holder.itemView instanceof ViewPager) {
            ViewPager vp = (ViewPager) holder.itemView;
            vp.setAdapter(null);
        }
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ProductViewHolder viewHolder;
        // Type 1 is the banner item returned by getItemViewType below. Any other type, such as the
        // pager adapter's 0, becomes a screen-width square image page.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.product_banner_layout, parent, false);
            viewHolder = new ProductViewHolder(view);
        } else {
            SimpleDraweeView imageView = new SimpleDraweeView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(Device.DISPLAY_WIDTH, Device.DISPLAY_WIDTH));
            viewHolder = new ProductViewHolder(imageView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        // The banner layout's root is expected to be a RelativeLayout; any other view is not
        // bound.
        if (holder.itemView instanceof RelativeLayout) {
            RelativeLayout view = (RelativeLayout) holder.itemView;
            AutoScrollViewPager viewPager = (AutoScrollViewPager) view.findViewById(R.id.gallery_viewpager);
            viewPager.setStopScrollWhenTouch(true);
            viewPager.setStopScrollWhenTouched(false);
            BbsCirclePageIndicator indicator = (BbsCirclePageIndicator) view.findViewById(R.id.gallery_indicator);
            // The pager is forced to a screen-width square, replacing whatever size the inflated
            // layout gave it.
            viewPager.setLayoutParams(new RelativeLayout.LayoutParams(Device.DISPLAY_WIDTH, Device.DISPLAY_WIDTH));
            viewPager.setAdapter(pagerAdapter);
            setupIndicator(viewPager, pagerAdapter, indicator);
            // Auto scrolling starts on each bind, after the adapter and indicator are in place.
            viewPager.startAutoScroll();
        }
    }

    private void setupIndicator(ViewPager pager, ImagePagerAdapter adapter, BbsCirclePageIndicator indicator) {
        int count = adapter.getCount();
        indicator.setViewPager(pager);
        indicator.setRealCount(count);
        indicator.setSnap(true);
        indicator.setCentered(true);
        // The dot radius is 3 units scaled by the screen density.
        indicator.setRadius(3 * ScreenInfo.getInstance().getScreenDensity());
        indicator.setPageColor(Color.TRANSPARENT);
        indicator.setFillColor(Color.WHITE);
        indicator.setStrokeColor(Color.WHITE);
        indicator.setStrokeWidth(2);
        // With zero or one image there is nothing to page through. The indicator is made INVISIBLE
        // rather than GONE, so it still keeps its space.
        if (count <= 1) {
            indicator.setVisibility(View.INVISIBLE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }
    }

    static class ImagePagerAdapter extends RecyclablePagerAdapter<ProductViewHolder> {

        /**
         * Copy of the image URLs; a null input list leaves it empty, so getCount returns 0.
         */
        private ArrayList<String> imageUrls = new ArrayList<>();

        @Override
        public void onBindViewHolder(ProductViewHolder holder, int position) {
            bindImage(holder, position);
        }

        public ImagePagerAdapter(RecyclerView.Adapter<ProductViewHolder> adapter, RecyclerView.RecycledViewPool pool, List<String> imageList) {
            super(adapter, pool);
            if (imageList != null) imageUrls.addAll(imageList);
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        public void bindImage(ProductViewHolder holder, int position) {
            if (holder.itemView instanceof SimpleDraweeView) {
                SimpleDraweeView view = (SimpleDraweeView) holder.itemView;
                // Each page loads its URL compressed to screen width at quality 75, the same
                // request the description adapter uses when it has no size hints.
                view.setImageURI(ImageUtil.xmTFSCompressWithQa(imageUrls.get(position), Device.DISPLAY_WIDTH, 75));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // All pages share type 0, which the outer onCreateViewHolder turns into an image view
            // and the pool uses as its recycling key.
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getItemCount() {
        // The whole gallery is a single item; the paging happens inside it.
        return 1;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        LinearLayoutHelper helper = new LinearLayoutHelper();
        return helper;
    }
}
