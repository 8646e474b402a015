/*
 * Vertical page indicator: a ScrollView holding one vertical LinearLayout whose children come from
 * an adapter and match the pager's pages by index. It listens to a ViewPager, directly or through
 * a wrapper, so paging scrolls the strip and page selection notifies the selected listener.
 * Tapping an item switches the pager and notifies the click and selected listeners. Item height is
 * the view height divided by visibleCount, or by the item count when visibleCount is 0, and
 * averageParent applies it to every item. Set visibleCount and averageParent before the adapter,
 * because itemHeight and the item heights are computed from them.
 */
package com.xiaomi.bbs.activity.forum.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.xiaomi.bbs.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * VerticalIndicator，竖直方向的页面指示器
 * <p><li>SimpleIndicatorAdapter为简单的适配器，每项展示一个TextView及底部线条</li>
 * <p><li>可通过 setTitleViewAdapter(BaseIndicatorAdapter adapter)设置适配器指定
 * 展示不同的View的样式</li>
 */

public class VerticalIndicator extends ScrollView implements ViewPager.OnPageChangeListener {

    private static final String TAG = "VerticalIndicator";
    private static final float ITEM_RATIO = 4f/60f;
    private static final float DEFAULT_SCALE = 0.5f;

    /**
     * {@link ViewPager} 包装类，用于切换页面和设置页面监听
     */
    public static abstract class IndicatorViewPagerWrapper {

        /**
         * Lets the indicator drive any pager-like widget; setIndicatorViewPagerWrapper and
         * setViewPager call this once, passing the indicator itself.
         */
        public abstract void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

        /**
         * 切换ViewPager(ViewPager必须实现方法)
         *
         * @param position 指定页
         */
        public abstract void setCurrentItem(int position);

        /**
         * 切换ViewPager(ViewPager必须实现方法)
         *
         * @param position   指定页
         * @param isSmoothly 是否平滑过渡
         */
        public abstract void setCurrentItem(int position, boolean isSmoothly);
    }

    /**
     * IndicatorViewPagerWrapper 的空实现，按需复写对应的方法
     */
    public static class SimpleIndicatorViewPagerWrapper extends IndicatorViewPagerWrapper {

        /**
         * The no-op bodies let a subclass override only what it needs; with these defaults, taps
         * and setSelectedPosition move no pager.
         */
        @Override
        public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {

        }

        @Override
        public void setCurrentItem(int position) {

        }

        @Override
        public void setCurrentItem(int position, boolean isSmoothly) {

        }
    }

    /**
     * Items 适配器接口BaseIndicatorAdapter
     */
    public interface BaseIndicatorAdapter {

        /**
         * populateItems calls getView once for each index from 0 to getCount() - 1.
         */
        int getCount();

        /**
         * parent is the indicator, but the view is added to the inner LinearLayout; its layout
         * params must be FrameLayout.LayoutParams or null, because populateItems casts them.
         */
        View getView(int position, ViewGroup parent);
    }

    /**
     * 简单的Items 适配器，展示一个TextView及底部线条
     */
    public static class SimpleIndicatorAdapter implements BaseIndicatorAdapter {

        public static final int RES_ID_SLIDE_VIEW = 0x3f000001;
        public static final int RES_ID_TEXT_VIEW = 0x3f000000;

        protected Context      mContext;
        protected List<String> mTitles = new ArrayList<>();

        public SimpleIndicatorAdapter(Context context, List<String> titles) {
            mContext = context;
            // Copies the titles into the adapter's own list, so later changes to the caller's list
            // do not alter the items.
            mTitles.clear();
            mTitles.addAll(titles);
        }

        @Override
        public int getCount() {
            return mTitles.size();
        }

        @Override
        public View getView(int position, ViewGroup parent) {
            // Each item is a FrameLayout holding centred text, 66.66dp wide with wrap-content
            // height (-2), and a 2px opaque white line along its bottom edge.
            FrameLayout frameLayout = new FrameLayout(mContext);

            TextView textView = new TextView(mContext);

            textView.setGravity(Gravity.CENTER);
            textView.setText(mTitles.get(position));

            FrameLayout.LayoutParams textViewLayoutParams = new FrameLayout.LayoutParams(
                    DensityUtil.dip2px(66.66f), -2);
            textViewLayoutParams.gravity = Gravity.CENTER;
            textView.setLayoutParams(textViewLayoutParams);
            customIndicatorView(textView);
            frameLayout.addView(textView);

            View line = new View(mContext);
            FrameLayout.LayoutParams lineLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 2);
            lineLayoutParams.gravity = Gravity.BOTTOM;
            line.setBackgroundColor(0xFFFFFFFF);
            line.setLayoutParams(lineLayoutParams);
            frameLayout.addView(line);

            return frameLayout;
        }

        /**
         * Hook for subclasses to style the title text; it runs after the text's layout params are
         * set and before the text is added to the item.
         */
        protected void customIndicatorView(TextView textView) {

        }

    }

    /**
     * {@link ViewPager} 滚动监听
     */
    public interface onPageScrolledListener {

        void onPageScrolled(int position);
    }

    /**
     * Indicator的 OnItemSelectedListener
     */
    public interface OnItemSelectedListener {

        void onItemSelected(View selectedView, int position);
    }

    /**
     * Indicator的 OnItemClickListener
     */
    public interface OnItemClickListener {

        void onItemClick(View clickView, int position);
    }

    /**
     * Sole child of the ScrollView; adapter item i is child i, which onPageSelected and
     * setSelectedPosition rely on when they call getChildAt(position).
     */
    private LinearLayout container;

    private Paint paint;
    private int itemWidth;
    /**
     * Pixel height of one item, used both as the averageParent height and as the scroll step in
     * scroll; it stays 0 until a size or a non-empty adapter arrives.
     */
    private int itemHeight;
    private int pathWidth;
    private int pathHeight;
    private int lineWidth;
    private int lineHeight;

    private IndicatorViewPagerWrapper pagerWrapper;

    private OnItemSelectedListener itemSelectedListener;
    private OnItemClickListener itemClickListener;
    private onPageScrolledListener pageScrolledListener;

    private BaseIndicatorAdapter adapter;

    private boolean smoothScroll;
    private boolean clickable;
    private boolean scrollEnabled;
    /**
     * When true, every item's height is forced to itemHeight, both when items are built and on
     * each size change.
     */
    private boolean averageParent;

    private int selectedPosition;
    /**
     * Number of items meant to fit the view height, where 0 means all items share it; scroll does
     * nothing while the item count is at most this value.
     */
    private int visibleCount;


    public VerticalIndicator(Context context) {
        this(context, null);
    }

    public VerticalIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        container = new LinearLayout(getContext());
        addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setOrientation(LinearLayout.VERTICAL);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xFFFF0000);
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(new CornerPathEffect(3));
    }

    /**
     * @param indicatorViewPagerWrapper 设置{@link ViewPager}包装类，并注册页面监听
     */
    public void setIndicatorViewPagerWrapper(IndicatorViewPagerWrapper indicatorViewPagerWrapper) {
        pagerWrapper = indicatorViewPagerWrapper;
        pagerWrapper.setOnPageChangeListener(this);
    }

    /**
     * @param viewPager 设置关联{@link ViewPager}
     */
    public void setViewPager(final ViewPager viewPager) {

        // Wraps the given ViewPager so that item taps and setSelectedPosition call its
        // setCurrentItem.
        pagerWrapper = new SimpleIndicatorViewPagerWrapper() {

            @Override
            public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
                viewPager.setOnPageChangeListener(listener);
            }

            @Override
            public void setCurrentItem(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void setCurrentItem(int position, boolean isSmoothly) {
                viewPager.setCurrentItem(position, isSmoothly);
            }
        };
        // ViewPager.setOnPageChangeListener keeps a single listener, so this replaces any listener
        // already set there.
        pagerWrapper.setOnPageChangeListener(this);
    }

    public void averageParent(boolean average) {
        averageParent = average;
    }

    public void setVisibleCount(int count) {
        visibleCount = count;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Moves the strip in step with the pager; scroll explains how position and offset become a
        // scroll Y.
        scroll(position, positionOffset);

        if (pageScrolledListener != null) {
            pageScrolledListener.onPageScrolled(position);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (itemSelectedListener != null) {
            // Looks up the child at the page index; the result is null when the pager has more
            // pages than the indicator has items.
            itemSelectedListener.onItemSelected(this.container.getChildAt(position), position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Builds a closed rectangle pathWidth wide that rises pathHeight above the origin, since its Y
     * values are negative.
     */
    protected Path getScrollAblePath() {
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(pathWidth, 0);
        path.lineTo(pathWidth, -pathHeight);
        path.lineTo(0, -pathHeight);
        path.close();
        return path;
    }

    public void scroll(int position, float positionOffset) {
        // No scrolling happens when all items fit or the offset is 0, which is the case once a
        // page has settled; ScrollView clamps every scrollTo below to its scroll range.
        if (container.getChildCount() <= visibleCount || positionOffset <= 0) {
            return;
        }

        if (visibleCount == 1) {
            // With one visible item the strip follows the pager exactly: position 2, offset 0.5
            // and itemHeight 100 scroll to Y 250.
            scrollTo(0, (int) ((position + positionOffset) * itemHeight));
        } else if (position >= (visibleCount - 2) && position < (container.getChildCount() - 2)) {
            scrollTo(0, (int) ((position - visibleCount + 2 + positionOffset) * itemHeight));
        } else if (position < (visibleCount - 2)) {
            // Before that range, the current scroll Y is scaled by the offset, so scrollY 150 with
            // offset 0.4 becomes 60.
            scrollTo(0, (int) (getScrollY() * positionOffset));
        } else {
            // The last two positions use a fixed Y of (position - visibleCount + 3) item heights,
            // so position 8 with visibleCount 4 and itemHeight 100 gives 700.
            scrollTo(0, (position - visibleCount + 3) * itemHeight);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int odlW, int oldH) {
        super.onSizeChanged(w, h, odlW, oldH);
        // Divides the height by visibleCount, or by the item count when visibleCount is 0 (no
        // height while there are no items yet).
        int count = visibleCount != 0 ? visibleCount : (adapter == null ? 0 : adapter.getCount());
        // For example, h 600 and visibleCount 4 give 150; integer division drops the remainder, so
        // 4 items in 601px still get 150 each.
        itemHeight = count == 0 ? 0 : h / count;
        // Items populated before the first layout took a height of 0; they get the new one, laid
        // out once this layout pass is over.
        if (averageParent) {
            for (int i = 0; i < container.getChildCount(); i++) {
                container.getChildAt(i).getLayoutParams().height = itemHeight;
            }
            post(container::requestLayout);
        }
    }

    /**
     * 设置items的View适配器
     */
    public void setTitleViewAdapter(BaseIndicatorAdapter adapter) {
        this.adapter = adapter;
        // The adapter must be non-null; one with no items keeps the children populated earlier and
        // leaves itemHeight unchanged.
        if (this.adapter.getCount() != 0) {
            if (visibleCount == 0) {
                // All the items share the height, which may be laid out before they came.
                itemHeight = getHeight() / adapter.getCount();
            }
            populateItems();
        }
    }

    public void setSelectedPosition(int position) {
        // Does nothing unless a selected listener is set; the pager moves through the
        // single-argument setCurrentItem, then the listener gets the child at that index.
        if (itemSelectedListener != null && container.getChildCount() >= position) {
            if (pagerWrapper != null) {
                pagerWrapper.setCurrentItem(position);
            }
            itemSelectedListener.onItemSelected(container.getChildAt(position), position);
        }
    }

    private void populateItems() {
        // Rebuilds from scratch, so setting an adapter again replaces all items and their click
        // listeners.
        if (container.getChildCount() != 0) {
            container.removeAllViews();
        }

        for (int i = 0; i < adapter.getCount(); i++) {
            final View view = adapter.getView(i, this);

            // Copied into a final local so each click listener reports its own index, not the
            // loop's final value.
            final int position = i;
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onItemClick(v, position);
                }
            });

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            if (layoutParams == null) {
                // Views without params fill the container both ways; averageParent then replaces
                // the height below.
                layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            }

            // With averageParent, items take itemHeight as known at populate time; this is 0 if no
            // size change has happened yet, and onSizeChanged sets it then.
            layoutParams.height = (averageParent ? itemHeight : layoutParams.height);
            container.addView(view, layoutParams);
        }
    }

    public void onItemClick(View itemView, int position) {
        // Order: pager first, then the click listener, then the selected listener. If the pager's
        // page changes, ViewPager also calls onPageSelected, so one tap can report a selection
        // twice.
        if (pagerWrapper != null) {
            pagerWrapper.setCurrentItem(position);
        }

        if (itemClickListener != null) {
            itemClickListener.onItemClick(itemView, position);
        }

        if (itemSelectedListener != null) {
            itemSelectedListener.onItemSelected(itemView, position);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    public void setOnPageScrolledListener(onPageScrolledListener listener) {
        pageScrolledListener = listener;
    }

    private List<Integer> positions = new ArrayList<>();
}
