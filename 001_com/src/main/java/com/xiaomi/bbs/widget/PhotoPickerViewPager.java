/*
 * Pairs a row of title tabs with an MLViewPager, so tapping a tab or swiping a page keeps both on
 * the same index. addPage appends pages one at a time: it adds a weighted tab view to tabWidget
 * and the content view to mViewList, which the inner adapter serves. When the pager reports a page
 * change, onPageSelected updates the tab selection through switchTab and then tells every
 * registered OnPageSelectedListener.
 */
package com.xiaomi.bbs.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.util.Device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PhotoPickerViewPager extends LinearLayout implements NoEdgeEffectViewPager.OnPageChangeListener {
    private MLViewPager viewPager;

    private int tabWidth = 0;
    private int tabCount = 0;
    /**
     * Index of the selected tab, -1 until a selection happens; switchTab and setCurrentTab do
     * nothing when the index already matches.
     */
    private int currentTab = -1;
    private ArrayList<View> mViewList = new ArrayList<>();
    private MLTabPageAdapter mMLTabPageAdapter = new MLTabPageAdapter();

    /**
     * A set, so registering the same listener twice keeps one entry and it is called once per
     * selection.
     */
    private Set<OnPageSelectedListener> mListeners = Collections.synchronizedSet(new HashSet<OnPageSelectedListener>());

    private LinearLayout tabWidget;

    public void registerPageSelListener(OnPageSelectedListener mListener) {
        mListeners.add(mListener);
    }

    public void unRegisterPageSelListener(OnPageSelectedListener mListener) {
        mListeners.remove(mListener);
    }

    /**
     * Set true by a tab tap and cleared once the pager's scroll state returns to idle.
     */
    private boolean mIsClick = false;

    public PhotoPickerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        View root = inflate(getContext(), R.layout.photo_tab_host, this);
        viewPager = (MLViewPager) root.findViewById(R.id.xm_tab_content);
        // Keeps up to three pages on each side of the current one attached, so nearby views in
        // mViewList are not removed and re-added while swiping.
        viewPager.setOffscreenPageLimit(3);
        tabWidget = (LinearLayout) root.findViewById(R.id.xm_tab_widget);
        viewPager.setAdapter(mMLTabPageAdapter);
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // 0: scroll idle
        if (state == 0) {
            mIsClick = false;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    public void addPage(String title, View content) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.photo_picker_tab, null);
        TextView btnText = (TextView) view.findViewById(R.id.btn_text);
        TextPaint textPaint = btnText.getPaint();
        textPaint.setFakeBoldText(true);
        btnText.setText(title);

        LayoutParams params = new LayoutParams(0,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        view.setLayoutParams(params);
        tabWidget.addView(view);

        // Captured before tabCount grows, so the first page's tab selects index 0, the second
        // index 1, and so on.
        final int index = tabCount;

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsClick = true;
                setCurrentTab(index);
            }
        });
        tabCount += 1;

        // The display width, less the padding on both sides, is split evenly; with a 1080-pixel
        // display, 24-pixel padding and three tabs it is (1080 - 48) / 3 = 344.
        tabWidth = (Device.DISPLAY_WIDTH - getResources().getDimensionPixelSize(
                R.dimen.tab_host_padding) * 2) / tabCount;
        // Marks the first tab selected on every call, so it looks selected before any page change
        // is reported, while currentTab is still -1.
        tabWidget.getChildAt(0).setSelected(true);
        mViewList.add(content);
        // Lets the pager see the larger getCount so it can create the new page.
        mMLTabPageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPageSelected(int position) {
        switchTab(position);
        for (OnPageSelectedListener listener : mListeners) {
            listener.onPageSelected(position);
        }

    }

    private void switchTab(int curTab) {
        if (currentTab != curTab) {
            // Walks every tab so that only the one at curTab ends up selected; an index outside
            // 0..tabCount-1 leaves all of them unselected.
            for (int i = 0; i < tabCount; i++) {
                if (i == curTab) {
                    tabWidget.getChildAt(i).setSelected(true);
                } else {
                    tabWidget.getChildAt(i).setSelected(false);
                }
            }
            currentTab = curTab;
        }
    }

    public void setCurrentTab(int index) {
        if (currentTab != index) {
            // switchTab updates the tab row and currentTab directly, so both match the index even
            // if the pager reports no change.
            viewPager.setCurrentItem(index);
            switchTab(index);
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setScrollable(boolean scrollable) {
        viewPager.setScrollable(scrollable);
    }

    public interface OnPageSelectedListener {
        void onPageSelected(int curPage);
    }

    private class MLTabPageAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only removes a view for a position still inside mViewList.
            if (position < mViewList.size()) {
                View view = mViewList.get(position);
                container.removeView(view);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mViewList.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the content views themselves, so instantiateItem returns the view and an
            // identity comparison is enough.
            return view == object;
        }

    }
}
