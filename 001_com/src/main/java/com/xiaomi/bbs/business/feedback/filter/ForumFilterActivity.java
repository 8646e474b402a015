/*
 * Lets the user pick one value per forum filter group and returns the choices to the caller.
 * onCreate reads the forum_params map from the intent, takes fid from it and starts
 * ForumFilterLoader. When the ForumFilterInfo array arrives, setupFilterViews sorts the groups and
 * builds one titled grid per group, and applySelectedFilters marks the values already stored in
 * forumParams. Taps on grid items rewrite forumParams under that group's key. The submit button
 * copies the whole map into the result intent as string extras before finishing.
 */
package com.xiaomi.bbs.business.feedback.filter;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.business.feedback.AppCompatBaseActivity;
import com.xiaomi.bbs.business.feedback.detail.CustomActionBar;
import com.xiaomi.bbs.qanda.util.UiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForumFilterActivity extends AppCompatBaseActivity
        implements LoaderManager.LoaderCallbacks<Object>, View.OnClickListener {
    public static final int RESULT_CODE_FINISH = 1;
    public static final String TAG = "ForumFilterActivity";

    private static final int DEFAULT_LOADER_ID = 0;
    private CustomActionBar actionBar;
    private LinearLayout filterGroupLayout;
    /**
     * One adapter per filter group, in the sorted order of filterInfos; applySelectedFilters
     * refreshes all of them.
     */
    private ArrayList<FilterItemAdapter> adapters;
    /**
     * Empty until the first non-null loader result. Its size doubles as the flag that the views
     * were already built.
     */
    private List<ForumFilterInfo> filterInfos;
    private String fid;
    /**
     * The current selection keyed by filter key, plus whatever else the caller passed, such as
     * fid. Every entry is returned on submit.
     */
    private HashMap<String, String> forumParams;

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_filter);
        adapters = new ArrayList<>();
        filterInfos = new ArrayList<>();
        forumParams = new HashMap<>();

        // Replaces the map allocated above with the caller's extra, which is null when absent. In
        // that case fid stays null and the loader is built with it.
        forumParams = (HashMap<String, String>)getIntent().getSerializableExtra("forum_params");

        if (forumParams != null) {
            fid = forumParams.get("fid");
        }


        initRootLayout();
        initHintLayout();
        // Loader id 0 maps to ForumFilterLoader in onCreateLoader; its results arrive in
        // onLoadFinished.
        getLoaderManager().initLoader(DEFAULT_LOADER_ID, null, this);
    }

    private void initRootLayout() {
        actionBar = (CustomActionBar) findViewById(R.id.customActionBar);
        if (actionBar != null) {
            actionBar.hideStatusBar();
            actionBar.setLeftTitle(R.string.filter_module);
            actionBar.setLeftTitleColor(R.color.color_black_60);
            actionBar.setLeftIcon(R.drawable.left_array_normal);
            actionBar.setBackgroundResource(R.color.color_f2f2f2);
            UiUtil.setMiuiStatusBarLightMode(getWindow(), true);
        }
    }

    private void initHintLayout() {
        filterGroupLayout = (LinearLayout)findViewById(R.id.filter_group_layout);
        findViewById(R.id.submit_button).setOnClickListener(this);
    }

    /**
     * Must run after setupFilterViews has created the adapters. A key missing from forumParams
     * gets the group's first value selected, without writing anything back to the map. Otherwise
     * each value whose getValue equals the stored string is selected. Example: forumParams
     * {sort=2} over sort values 1, 2, 3 selects the entry with value 2, while a status group with
     * no entry selects its first value.
     */
    private void applySelectedFilters() {
        for (ForumFilterInfo info : filterInfos) {
            String key = info.getKey();
            String value = forumParams != null ? forumParams.get(key) : null;
            if (value == null && info.getValues() != null) {
                info.getValues()[0].setSelected(true);
            } else if (value != null) {
                for (ForumFilterInfo.Values values : info.getValues()) {
                    if (value.equals(values.getValue())) {
                        values.setSelected(true);
                    }
                }
            }
        }
        // The adapters hold the same Values objects as filterInfos, so notifying them redraws the
        // new selected states.
        for (FilterItemAdapter adapter : adapters) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        ForumFilterLoader loader = null;
        switch (id) {
            case DEFAULT_LOADER_ID:
                loader = new ForumFilterLoader(this, fid);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        switch (loader.getId()) {
            case DEFAULT_LOADER_ID:
                // Only the first non-null result builds views; later deliveries are ignored once
                // filterInfos has entries. A null result, or an empty array that builds no groups,
                // leaves filterInfos empty, so a later delivery is still accepted.
                if (data != null && filterInfos.size() == 0) {
                    // Arrays.asList gives a fixed-size list backed by the array, which
                    // Collections.sort can reorder in place.
                    filterInfos = Arrays.asList((ForumFilterInfo[])data);
                    setupFilterViews();
                    applySelectedFilters();
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

    private void setupFilterViews() {
        // Keys are ranked as follows: sort and version 0, type and status 1, stamp 2, and anything
        // else Integer.MAX_VALUE. All ranks are non-negative, so the subtraction cannot overflow.
        // Collections.sort is stable, so groups of equal rank keep the loaded order. Example:
        // stamp, status, version, sort becomes version, sort, status, stamp.
        Collections.sort(filterInfos, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareInfos((ForumFilterInfo)lhs, (ForumFilterInfo)rhs);
            }
            public int compareInfos(ForumFilterInfo lhs, ForumFilterInfo rhs) {
                return sortOrder(lhs) - sortOrder(rhs);
            }

            private int sortOrder(ForumFilterInfo info) {
                String key = info.getKey();
                if ("sort".equals(key) || "version".equals(key)) {
                    return 0;
                } else if ("type".equals(key) || "status".equals(key)) {
                    return 1;
                } else if ("stamp".equals(key)) {
                    return 2;
                }
                return Integer.MAX_VALUE;
            }
        });
        LayoutInflater inflater = LayoutInflater.from(this);
        for (ForumFilterInfo info : filterInfos) {
            // Inflated with attachToRoot false and then added, so each group stacks in
            // filterGroupLayout in sorted order.
            View filterLayout = inflater.inflate(R.layout.forum_filter_layout, filterGroupLayout, false);
            GridView filterGrid = (GridView)filterLayout.findViewById(R.id.filter_gridview);
            TextView filterTitle = (TextView)filterLayout.findViewById(R.id.filter_title);
            filterTitle.setText(info.getName());
            filterGroupLayout.addView(filterLayout);

            FilterItemAdapter itemAdapter = new FilterItemAdapter(this);
            itemAdapter.addAll(info.getValues());
            filterGrid.setAdapter(itemAdapter);
            adapters.add(itemAdapter);
            // The listener keeps the group and its adapter, so a tap updates that group's key and
            // redraws only its grid.
            filterGrid.setOnItemClickListener(new FilterItemClickListener(info, itemAdapter));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is handled.
        switch (v.getId()) {
            case R.id.submit_button:
                Intent intent = new Intent();
                // An absent or empty map yields an intent without extras; RESULT_OK is set either
                // way.
                if (forumParams != null && !forumParams.isEmpty()) {
                    for (Map.Entry<String, String> entry : forumParams.entrySet()) {
                        intent.putExtra(entry.getKey(), entry.getValue());
                    }
                }
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * Built with resource id 0 because getView inflates forum_filter_item itself. A recycled
     * convertView is reused and restyled on every call, so a stale selected look cannot carry
     * over.
     */
    private class FilterItemAdapter extends ArrayAdapter<ForumFilterInfo.Values> {

        public FilterItemAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup itemLayout = (ViewGroup)(convertView != null ? convertView :
                LayoutInflater.from(getContext()).inflate(R.layout.forum_filter_item, parent, false));
            ForumFilterInfo.Values item = getItem(position);
            TextView itemButton = (TextView)itemLayout.findViewById(R.id.forum_filter_item);
            if (item.isSelected()) {
                itemButton.setBackground(getContext().getResources().getDrawable(R.drawable.forum_pressed_button));
                itemButton.setTextColor(getContext().getResources().getColor(R.color.forum_pressed));
            } else {
                itemButton.setBackground(getContext().getResources().getDrawable(R.drawable.forum_normal_button));
                itemButton.setTextColor(getContext().getResources().getColor(R.color.forum_normal));
            }
            itemButton.setText(item.getLabel());
            return itemLayout;
        }
    }

    private class FilterItemClickListener implements AdapterView.OnItemClickListener {

        private ForumFilterInfo filterInfo;
        private FilterItemAdapter adapter;

        public FilterItemClickListener(ForumFilterInfo filterInfo, FilterItemAdapter adapter) {
            this.filterInfo = filterInfo;
            this.adapter = adapter;
        }

        /**
         * Calls filterInfo.initValues before marking the tapped item selected. It then stores the
         * item's value under the group's key; HashMap.put replaces any earlier choice for that
         * key.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is read from the grid's own adapter, which is the same adapter this
            // listener holds.
            ForumFilterInfo.Values item = (ForumFilterInfo.Values)parent.getAdapter().getItem(position);
            filterInfo.initValues();
            item.setSelected(true);
            // Selections are written back into forumParams, which onClick then copies into the
            // result intent; a start without the forum_params extra begins with an empty map.
            if (forumParams == null) {
                forumParams = new HashMap<>();
            }
            forumParams.put(filterInfo.getKey(), item.getValue());
            adapter.notifyDataSetChanged();
        }
    }
}
