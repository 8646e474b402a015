/*
 * Base list fragment for message lists that draws a thin vertical grey line behind the rows and
 * loads further pages when the user scrolls to the end. Subclasses fill the adapter field in
 * initData, which onCreate calls before the view exists, and fetch a page in loadDataObservable
 * using currentPage. The scroll listener reads isLoading and isLastPage, which subclasses update
 * after each load, to decide whether to show a toast or request the next page.
 */
package com.xiaomi.bbs.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.UIAdapter;
import com.xiaomi.bbs.widget.BaseUserCentralMessageItem;

/**
 * 通知中间列表界面
 */

public abstract class BaseUserCentralListFragment extends ListFragment {

    private Context context;
    /**
     * Distance in pixels, derived from 18 dip, from the left edge to the vertical line.
     */
    private int leftMargin = UIAdapter.getInstance().getHeightPixelFromDip(18);
    /**
     * Starting with isLoading true and isLastPage true means no further page is requested until a
     * subclass clears these after its first load.
     */
    protected boolean isLastPage = true;
    protected int currentPage = 1;
    protected boolean isLoading = true;
    /**
     * Must be set before onActivityCreated, as it is handed to the list there and read by the
     * scroll listener.
     */
    protected BaseDataAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    /**
     * 调用子类的“消息类型”接口
     */
    protected abstract void initData();

    /**
     * 调用子类的“消息类型”接口，获取相应的消息类型内容
     */
    protected abstract void loadDataObservable();

    /**
     * 父类的adapter
     */
    protected abstract class mAdapter extends BaseDataAdapter {
        public mAdapter(Context context) {
            super(context);
        }

        @Override
        public void bindView(View view, int i, Object o) {
            // Rows must be BaseUserCentralMessageItem views; the first row shows its cover and all
            // others hide it, so recycled views are reset.
            BaseUserCentralMessageItem messageItem = (BaseUserCentralMessageItem) view;
            messageItem.bind(o);
            if (i == 0) {
                messageItem.showCover();
            } else {
                messageItem.hiddenCover();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list fragment's own root is used as the parent, and FrameLayout params are given to
        // the line inside it.
        ViewGroup parent = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#d6d6d6"));
        // The line is 2 pixels wide and spans the full height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(leftMargin, 0, 0, 0);
        line.setLayoutParams(params);
        // Inserted at index 0 so the list rows are drawn on top of the line.
        parent.addView(line, 0);
        parent.setBackgroundColor(Color.parseColor("#eeeeee"));
        return parent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(adapter);
        ListView listView = getListView();
        listView.setDivider(null);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Acts only when scrolling stops with the last row in view: for example, first
                // visible 15 plus 5 visible equals a count of 20.
                if (lastVisibleItem == adapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int bottom = view.getBottom();
                    // An empty list with count 0 reaches this with lastVisibleItem 0 and no child,
                    // so the child bottom then falls back to a value that never matches.
                    int childButtom = view.getChildCount() > 0 ? view.getChildAt(view.getChildCount() -1).getBottom() : Integer.MIN_VALUE;
                    // Checked in this order: a load in progress shows a loading toast, the last
                    // page shows a no-more toast, and only otherwise, when the last child's bottom
                    // lines up with the list's bottom, is the next page fetched.
                    if (isLoading) {
                        ToastUtil.show("加载中...");
                    } else if (!isLoading && isLastPage) {
                        ToastUtil.show("没有更多");
                    } else if (bottom == childButtom) {
                        if (!isLastPage && !isLoading){
                            // The page number is advanced before loading, so loadDataObservable
                            // reads the page to fetch from currentPage.
                            currentPage++;
                            loadDataObservable();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Holds the position one past the last visible row, compared with the adapter
                // count above.
                lastVisibleItem = firstVisibleItem + visibleItemCount;
            }
        });

    }
}
