/*
 * Bottom tab bar bound to a ViewPager. setup removes old tabs, installs its own page listener and
 * inflates one equal-width tab per adapter page, each with an icon, a title and an unread dot.
 * While the pager scrolls, the listener stores the position and offset and invalidates, and onDraw
 * then cross-fades the icons and text colors of the current and next tab. onPageSelected snaps
 * every tab to its final state. Each event is handed on to the listener given through
 * setOnPageChangeListener after the bar has handled it. Titles and icons come from a remote tab
 * config when it has an entry for the page's type, otherwise from bundled resources.
 */
package com.xiaomi.bbs.plugin.pandora.wdiget.tablayout;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.xiaomi.bbs.entity.MainTabConfigItemInfo;
import com.xiaomi.bbs.fragment.MainFragmentConfigHelper;
import com.xiaomi.bbs.plugin.pandora.R;
import com.xiaomi.bbs.util.PicassoController;
import com.xiaomi.bbs.widget.tablayout.TabIconView;

/**
 * 1. 混色
 * 2. 红色小点显示
 */

public class MainBottomTabLayout extends LinearLayout {

    private static final String TAG = MainBottomTabLayout.class.getSimpleName();

    /**
     * The two ends of every text-color blend, both read in init.
     */
    int mTextNormalColor;
    int mTextSelectedColor;
    /**
     * Created on the thread that builds the view; downloaded icons are posted back through it.
     */
    Handler handler;

    private ArgbEvaluator mColorEvaluator;
    private ViewPager mViewPager;

    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    /**
     * Both arrays are indexed by page and filled by populateTabLayout: each tab's root view, and
     * its unread dot.
     */
    private View[] mIconLayouts;
    private View[] mPointImage;

    /**
     * The latest page position and fraction scrolled toward the next page, written by
     * onViewPagerPageChanged and read by onDraw.
     */
    private int mSelectedPosition;
    private float mSelectionOffset;

    private int mLastPosition;
    /**
     * Normal and selected drawable pair for each tab index, used whenever no remote icons are
     * applied.
     */
    private int mIconRes[][] = {
            {R.drawable.icon_main_home_normal, R.drawable.icon_main_home_selected},
            {R.drawable.icon_main_board_normal, R.drawable.icon_main_board_selected},
            {R.drawable.icon_main_mine_normal, R.drawable.icon_main_mine_selected},
            {R.drawable.icon_main_mine_normal, R.drawable.icon_main_mine_selected}
    };
    private String[] mTitles = new String[]{"首页", "版块", "我的"};
    /** The page type (MainFragmentConfigHelper's) of each of RootFragment's pages: home, boards, my. */
    private String[] mTypes = new String[]{"home", "forum", "my"};

    public MainBottomTabLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public MainBottomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        handler = new Handler();
        mColorEvaluator = new ArgbEvaluator();
        mTextNormalColor = context.getResources().getColor(R.color.t_grey_buttonicon);
        mTextSelectedColor = context.getResources().getColor(R.color.main_bottom_tab_textcolor_selected);
    }

    private void onViewPagerPageChanged(int position, float positionOffset) {
        mSelectedPosition = position;
        mSelectionOffset = positionOffset;

        if (positionOffset == 0f && mLastPosition != mSelectedPosition) {
            mLastPosition = mSelectedPosition;
        }
        // Now request a redraw
        invalidate();
    }

    /**
     * Builds one tab per adapter page; the title and type tables hold an entry for each of
     * RootFragment's three pages, so more pages would index past them.
     */
    private void populateTabLayout(final MainFragmentConfigHelper configHelper) {
        // setup has already checked that the adapter is non-null before calling this.
        PagerAdapter adapter = mViewPager.getAdapter();
        final TabClickListener tabClickListener = new TabClickListener();
        mIconLayouts = new View[adapter.getCount()];
        mPointImage = new View[adapter.getCount()];

        for (int i = 0; i < adapter.getCount(); i++) {
            // The tab is inflated against this layout without attaching, so it receives
            // LinearLayout params, which the cast further down relies on.
            final View tab = LayoutInflater.from(getContext()).inflate(R.layout.layout_mainbottom_tab, this, false);
            mIconLayouts[i] = tab;
            final TabIconView iconView = (TabIconView) tab.findViewById(R.id.main_bottom_tab_icon);

            final TextView textView = (TextView) tab.findViewById(R.id.main_bottom_tab_text);

            mPointImage[i] = tab.findViewById(R.id.main_bottom_tab_point);

            final int index = i;
            // With a remote config, each tab's icons are fetched off the main thread and applied
            // through the handler; on any failure the bundled icons for that index are used
            // instead.
            // The config's tab of this page's type; the main screen's config holds more tabs than these pages.
            MainTabConfigItemInfo info = configHelper.hasConfig() ? tabConfig(configHelper, mTypes[i]) : null;
            // Picasso's get() is a blocking load, so both icons are fetched on a new thread. Only
            // if both succeed are the remote bitmaps applied. Any exception swaps in the bundled
            // pair for this index instead.
            if (info != null) {
                final MainTabConfigItemInfo itemInfo = info;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final Bitmap bitmapN =
                                    PicassoController.getInstance().load(itemInfo.mIconNUrl).priority(Picasso.Priority.HIGH).get();
                            final Bitmap bitmapP =
                                    PicassoController.getInstance().load(itemInfo.mIconPUrl).priority(Picasso.Priority.HIGH).get();
                            // The icon view is only ever touched inside handler posts, back on the
                            // thread that built the bar.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    iconView.init(bitmapN, bitmapP);
                                }
                            });
                        } catch (Exception e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    useLocalIcon(iconView, mIconRes[index][0], mIconRes[index][1]);

                                }
                            });
                            e.printStackTrace();
                        }
                    }
                }).start();
                // The configured title is set right away, while the icons may still be loading.
                textView.setText(info.mName);
            } else {
                useLocalIcon(iconView, mIconRes[i][0], mIconRes[i][1]);
                textView.setText(mTitles[i]);
            }

            LayoutParams layoutParams = (LayoutParams) tab.getLayoutParams();
            // Zero width with weight 1 splits the bar evenly; three tabs each get a third.
            layoutParams.width = 0;
            layoutParams.weight = 1;
            tab.setOnClickListener(tabClickListener);
            addView(tab);

            // Only the pager's current tab starts highlighted. transformPage(0f) is the selected
            // icon state, matching onPageSelected, which uses 0 for the chosen tab and 1 for the
            // others.
            if (i == mViewPager.getCurrentItem()) {
                iconView.transformPage(0f);
                tab.setSelected(true);
                textView.setTextColor(mTextSelectedColor);
            }
        }
    }

    /**
     * Returns the first config entry whose type matches, or null, which sends the caller to the
     * bundled icon and title.
     */
    private static MainTabConfigItemInfo tabConfig(MainFragmentConfigHelper configHelper, String type) {
        for (MainTabConfigItemInfo info : configHelper.getTabConfigs()) {
            if (type.equals(info.mType)) {
                return info;
            }
        }
        return null;
    }

    private void useLocalIcon(TabIconView iconView, int nid, int pid) {
        Bitmap bitN = BitmapFactory.decodeResource(getResources(), nid);
        Bitmap bitP = BitmapFactory.decodeResource(getResources(), pid);
        iconView.init(bitN, bitP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int childCount = getChildCount();

        // Blending only happens mid-scroll when a next tab exists. At offset 0 the colors stay as
        // onPageSelected or populateTabLayout left them.
        if (childCount > 0 && mSelectionOffset > 0 && mSelectedPosition < (getChildCount() - 1)) {
            final View selectedTitle = getChildAt(mSelectedPosition);
            final View nextTitle = getChildAt(mSelectedPosition + 1);

            // This relies on the tab layout's structure: a LinearLayout whose first child is a
            // RelativeLayout with the icon first, and whose second child is the text. Any other
            // structure makes these casts throw.
            final View selectedIcon = ((RelativeLayout) ((LinearLayout) selectedTitle).getChildAt(0)).getChildAt(0);
            final View nextIcon = ((RelativeLayout) ((LinearLayout) nextTitle).getChildAt(0)).getChildAt(0);

            final View selectedText = ((LinearLayout) selectedTitle).getChildAt(1);
            final View nextText = ((LinearLayout) nextTitle).getChildAt(1);

            // The current icon moves toward its normal state as the offset grows, and the next
            // icon moves toward selected. At offset 0.3 they get 0.3 and 0.7.
            if (selectedIcon instanceof TabIconView && nextIcon instanceof TabIconView) {
                ((TabIconView) selectedIcon).transformPage(mSelectionOffset);
                ((TabIconView) nextIcon).transformPage(1f - mSelectionOffset);
            }

            // if the selection has offset, set the text color based on the offset
            final Integer cs = (Integer) mColorEvaluator.evaluate(mSelectionOffset, mTextSelectedColor, mTextNormalColor);
            // evaluate(f, selected, normal) gives the selected color at 0 and the normal color at
            // 1. At offset 0.25 the current text is a quarter of the way to normal, and the next
            // text three quarters of the way.
            final Integer cn = (Integer) mColorEvaluator.evaluate(1f - mSelectionOffset, mTextSelectedColor, mTextNormalColor);

            if (selectedText instanceof TextView && nextText instanceof TextView) {
                ((TextView) selectedText).setTextColor(cs);
                ((TextView) nextText).setTextColor(cn);
            }
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * The pager must already have its adapter; with a null pager or adapter the bar is left empty.
     * Calling this replaces any listener previously set on the pager through
     * setOnPageChangeListener.
     */
    public void setup(ViewPager viewPager, final MainFragmentConfigHelper configHelper) {
        removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null) {
                viewPager.setOnPageChangeListener(new InternalViewPagerListener());
                populateTabLayout(configHelper);
            }
        }
    }

    /**
     * Does nothing before setup has built tabs, or when the index is past the last tab. GONE
     * removes the dot from layout.
     */
    public void updatePointImage(boolean unread, int index) {
        if (mPointImage != null && mPointImage.length >= index + 1) {
            View view = mPointImage[index];
            if (view != null) {
                if (unread) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }


    private class TabClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Child order equals page order because tabs are added in that order. The false
            // argument switches to the page without a smooth scroll.
            for (int i = 0; i < getChildCount(); i++) {
                if (v == getChildAt(i)) {
                    mViewPager.setCurrentItem(i, false);
                    return;
                }
            }
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int mScrollState;

        @Override
        public void onPageScrollStateChanged(int state) {
            // Stored so onPageSelected can tell whether the pager is idle.
            mScrollState = state;
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            onViewPagerPageChanged(position, positionOffset);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Every tab is snapped to its final state, which removes any partial blend left from
            // onDraw.
            for (int i = 0; i < getChildCount(); i++) {
                ((TabIconView) mIconLayouts[i].findViewById(R.id.main_bottom_tab_icon)).transformPage(position == i ? 0f : 1f);
                ((TextView) mIconLayouts[i].findViewById(R.id.main_bottom_tab_text)).setTextColor(position == i ? mTextSelectedColor : mTextNormalColor);
            }
            // When selection happens while idle, the stored position is reset with offset 0 so
            // onDraw does no blending.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                onViewPagerPageChanged(position, 0f);
            }

            // Exactly one tab, the one at the selected position, ends up in the selected state.
            for (int i = 0, z = getChildCount(); i < z; i++) {
                getChildAt(i).setSelected(position == i);
            }

            // The outside listener is notified only after the bar has updated itself.
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

}
