/*
 * Keeps a horizontally scrolling row of tab views in step with a ViewPager. setViewPager registers
 * the indicator as the pager's listener and builds the tabs from the pager's adapter;
 * notifyDataSetChanged rebuilds them and reads that adapter, so it needs a pager set first. Both a
 * tab tap and a page change reach setCurrentItem, which marks the one selected tab and scrolls it
 * towards the middle. Every pager event is also passed to the listener given by
 * setOnPageChangeListener.
 */
package com.xiaomi.bbs.widget.indicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling row of tabs, one per page titled by the adapter's page title (with its icon when
 * the adapter is an IconPagerAdapter). A tap on a tab turns the pager to it; the tab of the
 * current page is selected and scrolled into view.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

    /**
     * Sole child of the scroll view; it holds the tabs in page order, so a child's index is its
     * page.
     */
    private final LinearLayout mTabLayout;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Kept across rebuilds so that the same tab is selected again after notifyDataSetChanged.
     */
    private int mSelectedTabIndex;

    private final OnClickListener mTabClickListener = new OnClickListener() {
        public void onClick(View view) {
            // The tag holds the tab's page index, set when the tab is built.
            mViewPager.setCurrentItem((Integer) view.getTag());
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabLayout = new LinearLayout(context);
        addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds every tab from scratch, so any change in the page count or titles shows.
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        int count = adapter.getCount();
        // 16 dp of side padding, turned into pixels with the screen density.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            // The page index is stored on the tab for the shared click listener.
            tab.setTag(i);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, 0, pad, 0);
            tab.setFocusable(true);
            tab.setOnClickListener(mTabClickListener);
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            if (adapter instanceof IconPagerAdapter) {
                tab.setCompoundDrawablesWithIntrinsicBounds(((IconPagerAdapter) adapter).getIconResId(i), 0, 0, 0);
            }
            // Width 0 with weight 1 makes the tabs share the row equally when the viewport is
            // filled.
            mTabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Keeps the selection inside the new page count: 5 pages with tab 6 selected falls back to
        // tab 4.
        if (mSelectedTabIndex >= count) {
            mSelectedTabIndex = count - 1;
        }
        // Marks and scrolls to the selected tab again, since the old tab views are gone.
        setCurrentItem(mSelectedTabIndex);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The tabs share the full width when they fit in it.
        setFillViewport(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        view.addOnPageChangeListener(this);
        // Builds the tabs at once from the new pager's adapter.
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Also drives the pager, so it fails if called before setViewPager.
        mSelectedTabIndex = item;
        mViewPager.setCurrentItem(item);
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            View child = mTabLayout.getChildAt(i);
            child.setSelected(i == item);
            if (i == item) {
                // Scrolls so the tab sits in the middle: a tab at left 300 and 100 px wide in a
                // 400 px view scrolls to 150, placing it at 150 to 250.
                smoothScrollTo(child.getLeft() - (getWidth() - child.getWidth()) / 2, 0);
            }
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Routes the pager's own selection through setCurrentItem so the tab highlight and scroll
        // follow swipes as well as taps.
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
