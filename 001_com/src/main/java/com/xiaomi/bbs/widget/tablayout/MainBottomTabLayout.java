/*
 * Bottom tab bar driven by a ViewPager. setup clears existing tabs, installs its own page-change
 * listener and inflates one equal-width tab per adapter page. Each tab's icons come from remote
 * config URLs fetched through TabIconLoader, or from the bundled drawables when there is no config
 * or a fetch fails. While the pager scrolls, the stored position and offset let onDraw blend the
 * current and next tab, and onPageSelected snaps every tab to its final state. Tab clicks notify
 * OnTabClickListener and jump the pager, and pager events are forwarded to one external listener.
 */
package com.xiaomi.bbs.widget.tablayout;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.entity.MainTabConfigItemInfo;
import com.xiaomi.bbs.fragment.MainFragmentConfigHelper;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class MainBottomTabLayout extends LinearLayout {

    private static final String TAG = MainBottomTabLayout.class.getSimpleName();

    private int mLastPosition;

    /**
     * Fraction of the way from mSelectedPosition toward the next page, as reported by
     * ViewPager.onPageScrolled; onDraw only blends while it is above 0.
     */
    private float mSelectionOffset;

    private int mSelectedPosition;

    private ViewPager mViewPager;

    private ArgbEvaluator mColorEvaluator;
    int mTextNormalColor;
    int mTextSelectedColor;

    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    private OnTabClickListener mOnTabClickListener;

    /**
     * One row per tab in pager order, holding the normal drawable at [0] and the selected one at
     * [1]. It is parallel to mTitles, so the local fallback covers at most five tabs.
     */
    private int[][] mIconRes = {
            {R.drawable.icon_main_home_normal, R.drawable.icon_main_home_selected},
            {R.drawable.icon_main_board_normal, R.drawable.icon_main_board_selected},
            {R.drawable.icon_main_survey_normal, R.drawable.icon_main_survey_selected},
            {R.drawable.icon_main_gallery_normal, R.drawable.icon_main_gallery_selected},
            {R.drawable.icon_main_mine_normal, R.drawable.icon_main_mine_selected}};
    private String[] mTitles = {"首页", "版块", "众测", "摄影馆", "我的"};

    /**
     * Both arrays are filled by populateTabLayout, one slot per adapter page, and stay null until
     * setup has run with an adapter.
     */
    private View[] mIconLayouts;
    private View[] mPointImage;

    public MainBottomTabLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public MainBottomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        mColorEvaluator = new ArgbEvaluator();
        mTextNormalColor = getResources().getColor(R.color.t_grey_buttonicon);
        mTextSelectedColor = getResources().getColor(R.color.main_bottom_tab_textcolor_selected);
    }

    /**
     * Stores the scroll state and invalidates, so the blending itself happens in onDraw.
     */
    private void onViewPagerPageChanged(int selectedPosition, float selectionOffset) {
        mSelectedPosition = selectedPosition;
        mSelectionOffset = selectionOffset;
        if (selectionOffset == 0.0f && mLastPosition != mSelectedPosition) {
            mLastPosition = mSelectedPosition;
        }
        invalidate();
    }

    /**
     * Requires mViewPager and its adapter to be set, which setup checks. When a config is present,
     * its tab list must have at least one entry per adapter page.
     */
    private void populateTabLayout(final MainFragmentConfigHelper configHelper) {

        final PagerAdapter adapter = mViewPager.getAdapter();
        TabClickListener tabClickListener = new TabClickListener();

        mIconLayouts = new View[adapter.getCount()];
        mPointImage = new View[adapter.getCount()];

        for (int i = 0, count = adapter.getCount(); i < count; i++) {

            // The parent is passed with attachToRoot false, so the view gets LinearLayout params,
            // which the cast below relies on.
            final View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_mainbottom_tab, this, false);
            mIconLayouts[i] = view;
            final TabIconView tabIconView = (TabIconView) view.findViewById(R.id.main_bottom_tab_icon);
            final TextView titleView = (TextView) view.findViewById(R.id.main_bottom_tab_text);

            mPointImage[i] = view.findViewById(R.id.main_bottom_tab_point);

            final int index = i;

            // Local arrays are used only when there is no config. With a config, icons load
            // asynchronously and the title comes from the config entry.
            if (configHelper.hasConfig()) {

                final MainTabConfigItemInfo itemInfo = configHelper.getTabConfigs().get(i);

                // flatMap turns each of the two URLs into a single-entry map keyed by that URL.
                // The maps arrive on the main thread, where onNext merges them into tmpCache.
                Observable.just(itemInfo.mIconNUrl, itemInfo.mIconPUrl)
                        .flatMap(new TabIconLoader(MainBottomTabLayout.this))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Map>() {

                            Map tmpCache = new HashMap();

                            @Override
                            public void onCompleted() {
                                // onCompleted runs only after both URL streams finish, so both
                                // bitmaps can be looked up. If either is missing or recycled, both
                                // icons fall back to local drawables to keep the pair consistent.
                                final Bitmap bitmapN = (Bitmap) tmpCache.get(itemInfo.mIconNUrl);
                                final Bitmap bitmapP = (Bitmap) tmpCache.get(itemInfo.mIconPUrl);

                                if (bitmapN == null || bitmapP == null || bitmapN.isRecycled() || bitmapP.isRecycled()) {
                                    useLocalIcon(tabIconView, mIconRes[index][0], mIconRes[index][1]);
                                } else {
                                    tabIconView.init(Bitmap.createBitmap(bitmapN), Bitmap.createBitmap(bitmapP));
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Any single failure ends the whole stream, so onCompleted is
                                // skipped and this branch alone applies the fallback.
                                e.printStackTrace();
                                useLocalIcon(tabIconView, mIconRes[index][0], mIconRes[index][1]);
                            }

                            @Override
                            public void onNext(Map map) {
                                tmpCache.putAll(map);
                            }
                        });
                titleView.setText(configHelper.getTabConfigs().get(i).mName);
            } else {
                useLocalIcon(tabIconView, mIconRes[i][0], mIconRes[i][1]);
                titleView.setText(mTitles[i]);
            }

            // A width of 0 with weight 1 gives each tab an equal share of the bar. For example,
            // five tabs each get a fifth.
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            lp.width = 0;
            lp.weight = 1;

            view.setOnClickListener(tabClickListener);
            addView(view);

            // Only the pager's current tab is put into its selected state here. The other tabs are
            // left as inflated and initialised.
            if (i == mViewPager.getCurrentItem()) {
                tabIconView.transformPage(0);
                view.setSelected(true);
                titleView.setTextColor(mTextSelectedColor);
            }
        }
    }

    /**
     * Both drawables are decoded synchronously on the calling thread before being handed to the
     * icon view as the normal/selected pair.
     */
    private void useLocalIcon(TabIconView tabIconView, int normalIconRes, int selectedIconRes) {
        Bitmap normal = BitmapFactory.decodeResource(getResources(), normalIconRes);
        Bitmap selected = BitmapFactory.decodeResource(getResources(), selectedIconRes);

        tabIconView.init(normal, selected);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The next tab must exist, so the last tab never blends. When the offset is 0, the state
        // set by onPageSelected or populateTabLayout is left untouched.
        final int tabCount = getChildCount();
        if (tabCount > 0 && mSelectionOffset > 0 && mSelectedPosition < (getChildCount() - 1)) {
            View currentTab = getChildAt(mSelectedPosition);
            View nextTab = getChildAt(mSelectedPosition + 1);

            // Depends on the tab layout hierarchy: a LinearLayout root whose child 0 is a
            // RelativeLayout holding the icon at index 0, and whose child 1 is the title.
            View ivCur = ((LinearLayout) currentTab).getChildAt(0);
            View ivNext = ((LinearLayout) nextTab).getChildAt(0);

            ivCur = ((RelativeLayout) ivCur).getChildAt(0);
            ivNext = ((RelativeLayout) ivNext).getChildAt(0);

            View text = ((LinearLayout) currentTab).getChildAt(1);
            View nextText = ((LinearLayout) nextTab).getChildAt(1);

            // The two tabs receive complementary values. For example, at position 1 with offset
            // 0.25, tab 1 gets 0.25 (closer to selected, where 0 means selected) and tab 2 gets
            // 0.75.
            if (ivCur instanceof TabIconView && ivNext instanceof TabIconView) {
                ((TabIconView) ivCur).transformPage(mSelectionOffset);
                ((TabIconView) ivNext).transformPage(1 - mSelectionOffset);
            }

            // ArgbEvaluator interpolates from the selected color toward the normal color. At
            // offset 0.25, the current tab's text is 25% of the way to normal and the next tab's
            // is 75% of the way.
            Integer selectedColor = (Integer) mColorEvaluator.evaluate(mSelectionOffset, mTextSelectedColor, mTextNormalColor);
            Integer normalColor = (Integer) mColorEvaluator.evaluate(1 - mSelectionOffset, mTextSelectedColor, mTextNormalColor);

            if (text instanceof TextView && nextText instanceof TextView) {
                ((TextView) text).setTextColor(selectedColor);
                ((TextView) nextText).setTextColor(normalColor);
            }
        }
    }

    /**
     * This listener receives every pager event after the tab bar has handled it. setup takes over
     * the pager's own listener slot, so outside code should register here instead.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener viewPagerPageChangeListener) {
        mViewPagerPageChangeListener = viewPagerPageChangeListener;
    }

    public interface OnTabClickListener {
        void onTabClick(int index);
    }

    /**
     * removeAllViews comes first so that calling setup again does not duplicate tabs. With a null
     * pager or adapter, the bar is simply left empty.
     */
    public void setup(ViewPager viewPager, final MainFragmentConfigHelper configHelper) {
        removeAllViews();

        mViewPager = viewPager;
        if (viewPager != null && viewPager.getAdapter() != null) {
            mViewPager.setOnPageChangeListener(new InternalViewPagerListener());
            populateTabLayout(configHelper);
        }
    }

    public MainBottomTabLayout.OnTabClickListener getOnTabClickListener() {
        return mOnTabClickListener;
    }

    public void setOnTabClickListener(final OnTabClickListener onTabClickListener) {
        mOnTabClickListener = onTabClickListener;
    }

    /**
     * This is a no-op before setup has populated the tabs. Indexes at or past the tab count are
     * ignored; for example, with five tabs, index 5 returns.
     */
    public void updatePointImage(boolean visible, int index) {
        if(mPointImage == null){
            return;
        }

        if(mPointImage.length < index + 1){
            return;
        }

        View view = mPointImage[index];
        if(view != null){
            view.setVisibility((visible? View.VISIBLE :View.GONE ));
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

        private int mScrollState;

        @Override
        public void onPageScrollStateChanged(int state) {
            // Recorded so that onPageSelected can tell whether the selection arrived while the
            // pager was idle.
            mScrollState = state;

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            MainBottomTabLayout.this.onViewPagerPageChanged(position, positionOffset);

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {

            // Sets every tab to its final state: an icon transform of 0 and the selected color for
            // the chosen tab, and a transform of 1 and the normal color for the rest. This undoes
            // any partial blend that onDraw left behind.
            for (int i = 0; i < getChildCount(); i++) {
                TabIconView iconView = ((TabIconView) mIconLayouts[i].findViewById(R.id.main_bottom_tab_icon));
                if (position == i) {
                    iconView.transformPage(0);
                } else {
                    iconView.transformPage(1);
                }

                TextView textView = ((TextView) mIconLayouts[i].findViewById(R.id.main_bottom_tab_text));
                if (position == i) {
                    textView.setTextColor(mTextSelectedColor);
                } else {
                    textView.setTextColor(mTextNormalColor);
                }
            }

            // Resets the stored offset to 0 and updates the position, so onDraw stops blending
            // when a selection arrives without an active scroll.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                onViewPagerPageChanged(position, 0f);
            }

            final int tabCount = getChildCount();
            for (int i = 0; i < tabCount; i++) {
                getChildAt(i).setSelected(position == i);
            }

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {

            // Finds the clicked tab's index by scanning the children. The listener hears about the
            // click before the pager jumps to that page with smooth scrolling turned off.
            for (int i = 0; i < getChildCount(); i++) {
                if (v == getChildAt(i)) {
                    if (mOnTabClickListener != null) {
                        mOnTabClickListener.onTabClick(i);
                    }

                    mViewPager.setCurrentItem(i, false);
                    break;
                }
            }
        }
    }
}
