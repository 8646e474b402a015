/*
 * A horizontally scrolling strip of text tabs, built from any list through each element's
 * toString, with each cell sized to a third of the strip's width. The width is zero before layout,
 * so building waits for the first pre-draw pass when needed. A tap reports the previous and new
 * tab views to a listener, which does any restyling. Two strips joined with bind mirror each
 * other: a tap on one also reports the matching cell of the other, with callBack set to false.
 */
package com.xiaomi.bbs.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;

import java.util.List;

public class BbsThreadFilterTab extends HorizontalScrollView implements OnClickListener {

    private Context context;
    /**
     * The tab last reported to the listener. It starts as the TextView of the default tab and
     * stays null when the default index matches no item.
     */
    private View lastClickedView;
    private BbsThreadFilterTab linkedTab;
    private LinearLayout itemContainer;
    private int selectedIndex;
    private OnTabClickListener tabClickListener;
    /**
     * Number of cells that fit across the visible width; with more items the strip scrolls.
     */
    private final int visibleCount = 3;

    /**
     * Receives the previously selected view (possibly null), the new view, its index, and whether
     * the change came from a tap on this strip (true) or was mirrored onto the linked strip
     * (false).
     */
    public interface OnTabClickListener {
        void OnTabClick(View oldView, View newView, int id, boolean callBack);
    }

    public BbsThreadFilterTab(Context context) {
        super(context);
        init(context);
    }

    public BbsThreadFilterTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BbsThreadFilterTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context ctx) {
        context = ctx;
        setHorizontalScrollBarEnabled(false);
        itemContainer = new LinearLayout(ctx);
        addView(itemContainer);
        itemContainer.setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * Tabs are appended to the container, which is not cleared first, so a second call adds a
     * second set after the first.
     */
    public void addItem(final List<? extends Object> items, final int defaultIndex) {
        if (items == null) {
            return;
        }
        selectedIndex = defaultIndex;   //选中的项

        int displayWidth = getWidth();
        int displayHeight = getHeight();

        //尚未测量时宽度为0，需要在绘制前通过视图树监听取得正确的宽度
        if (displayWidth > 0) {
            populateTabs(items, displayWidth, defaultIndex);
        } else {
            // The listener removes itself before building so the tabs are built once, and it
            // returns true so the pending draw goes ahead.
            getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            ViewTreeObserver vto = getViewTreeObserver();
                            if (vto.isAlive()) {
                                vto.removeOnPreDrawListener(this);
                            }
                            populateTabs(items, getWidth(), defaultIndex);
                            return true;
                        }
                    });
        }
    }

    private void populateTabs(List<? extends Object> items, int width, int index) {
        int itemNum = items.size();
        // Each cell is width / 3 wide, e.g. a 1080 px strip gives 360 px cells. These params are
        // passed to addView below and replace the WRAP_CONTENT params set on each cell.
        LinearLayout.LayoutParams params_cont = new LinearLayout.LayoutParams(width / visibleCount, LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams params_child = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        int unSelectColor = getResources().getColor(R.color.all9);
        int selectColor = getResources().getColor(R.color.appOrange);

        for (int i = 0; i < itemNum; i++) {
            String title = items.get(i).toString();
            LinearLayout cont = new LinearLayout(context);
            cont.setGravity(Gravity.CENTER);
            cont.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            // The cell keeps the unselected background; only the TextView inside shows the
            // selected look.
            cont.setBackgroundResource(R.drawable.thread_filter_tab_unselected);
            TextView txt = new TextView(context);
            txt.setGravity(Gravity.CENTER);
            txt.setTextColor(unSelectColor);
            cont.addView(txt, params_child);
            if (index == i) {
                lastClickedView = txt;
                txt.setBackgroundResource(R.drawable.thread_filter_tab_selected);
                txt.setTextColor(selectColor);
            } else {
                txt.setTextColor(unSelectColor);
                txt.setBackgroundResource(R.drawable.thread_filter_tab_unselected);
            }
            // The tag holds the item's index, which onClick reads back as an Integer.
            txt.setTag(i);
            txt.setText(title + "");
            txt.setOnClickListener(this);

            itemContainer.addView(cont, params_cont);
        }
    }

    public void setLastClickedView(View lastClickedView) {
        this.lastClickedView = lastClickedView;
    }

    public View getLastClickedView() {
        return lastClickedView;
    }

    public LinearLayout getItemContainer() {
        return itemContainer;
    }

    /**
     * With isFirst true, the other strip is bound back to this one and given this strip's current
     * listener, so setOnTabClickListener should be called before this. The nested call passes
     * false to stop the recursion.
     */
    public void bind(BbsThreadFilterTab filterTab, boolean isFirst) {
        if (isFirst) {
            filterTab.bind(this, false);
            filterTab.setOnTabClickListener(tabClickListener);
        }
        linkedTab = filterTab;
    }

    public void setOnTabClickListener(OnTabClickListener callBack) {
        tabClickListener = callBack;
    }

    @Override
    public void onClick(View view) {
        if (tabClickListener != null) {
            Integer tag = (Integer) view.getTag();
            tabClickListener.OnTabClick(lastClickedView, view, tag, true);
            setLastClickedView(view);
            if (linkedTab != null) {
                onClick(tag);
            }
        }
    }

    /**
     * Requires linkedTab and tabClickListener to be set. The linked strip's cell is looked up at
     * the same index as a direct child of its container, so getChildAt returns null if the linked
     * strip has fewer items. This strip's listener is called, not the linked one's.
     */
    public void onClick(int index) {
        View item = linkedTab.getItemContainer().getChildAt(index);
        tabClickListener.OnTabClick(linkedTab.getLastClickedView(), item, index, false);
        linkedTab.setLastClickedView(item);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
