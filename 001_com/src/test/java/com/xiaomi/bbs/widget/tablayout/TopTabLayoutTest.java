/*
 * Tests a top tab bar that builds one tab per title from a layout resource and keeps it in step
 * with a ViewPager. The helper pager() makes a pager with a fixed page count, and shown() puts the
 * tab bar above it in a running activity, binds them and drains the main looper. One test checks
 * the tab texts, the icon flags, and that a tap moves the page and tells the listener. The other
 * checks that a page count unequal to the title count leaves the bar empty while swiping still
 * works.
 */
package com.xiaomi.bbs.widget.tablayout;

import static com.xiaomi.bbs.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The home tab's top bar: tabs inflated from the app's own layout, bound to the pager. */
@RunWith(RobolectricTestRunner.class)
public class TopTabLayoutTest {

    /**
     * Builds a pager whose adapter reports exactly count pages; each page is a bare View added to
     * the container on instantiate and removed on destroy, matched to its item by identity.
     */
    private static ViewPager pager(Activity activity, final int count) {
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return count; }
            @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
            @Override public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
            @Override public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        return pager;
    }

    /**
     * The bar gets 100 px and the pager 800 px in a vertical column. setup runs only after
     * setContentView, and the looper is idled so anything setup posts has run before the caller
     * asserts.
     */
    private static TopTabLayout shown(Activity activity, ViewPager pager, Map<String, Boolean> titles) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        TopTabLayout tabs = new TopTabLayout(activity);
        root.addView(tabs, new LinearLayout.LayoutParams(-1, 100));
        root.addView(pager, new LinearLayout.LayoutParams(-1, 800));
        activity.setContentView(root);
        tabs.setup(pager, titles, R.layout.top_tab_item);
        shadowOf(Looper.getMainLooper()).idle();
        return tabs;
    }

    @Test
    public void tabsInflateFromLayoutAndClickSwitchesPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // LinkedHashMap keeps insertion order, so the tabs come out as Hot, News, Essays at child
        // indexes 0, 1, 2. The Boolean per title sets that tab's icon: true shows it, false makes
        // it INVISIBLE rather than GONE.
        Map<String, Boolean> titles = new LinkedHashMap<>();
        titles.put("Hot", false);
        titles.put("News", true);
        titles.put("Essays", false);
        ViewPager pager = pager(activity, 3);
        TopTabLayout tabs = shown(activity, pager, titles);
        final List<Integer> selected = new ArrayList<>();
        tabs.setTabSelectedListener(new TopTabLayout.OnTabSelectedListener() {
            @Override public void onTabSelectListener(View view, int index) { selected.add(index); }
        });

        assertEquals(3, tabs.getChildCount());
        TextView news = tabs.getChildAt(1).findViewById(android.R.id.title);
        assertEquals("News", news.getText().toString());
        assertEquals(View.VISIBLE, tabs.getChildAt(1).findViewById(android.R.id.icon).getVisibility());
        assertEquals(View.INVISIBLE, tabs.getChildAt(0).findViewById(android.R.id.icon).getVisibility());

        // Tapping the third tab sets the pager to item 2 and reports index 2. The check uses
        // contains, so extra listener calls do not fail it.
        tap(tabs.getChildAt(2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(selected.contains(2));
        TextView essays = tabs.getChildAt(2).findViewById(android.R.id.title);
        // The selected tab's title is recoloured white.
        assertEquals(Color.WHITE, essays.getCurrentTextColor());
    }

    @Test
    public void noTabsWhenPageCountDiffersFromTitles() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Boolean> titles = new LinkedHashMap<>();
        titles.put("Hot", false);
        // One title against two pages: setup adds no tabs at all.
        ViewPager pager = pager(activity, 2);
        TopTabLayout tabs = shown(activity, pager, titles);
        assertEquals(0, tabs.getChildCount());
        // a swipe still turns the page, with no tab to restyle
        pager.beginFakeDrag();
        // A leftward drag of 60% of the pager's width passes the halfway point, so the pager
        // settles on page 1 even though no tab exists to restyle.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
    }
}
