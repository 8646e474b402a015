/*
 * Drives the search screen: a query box, a history list kept as one comma-separated string
 * preference, a paged result list and a sort-order popup. A search from the keyboard, the search
 * button or a history row goes through doSearch, which records the word, refreshes the history
 * panel, resets to page 1 with the URL-encoded keyword and calls loadData. loadData sends a
 * request through RequestQueueManager, and a successful reply goes to updateListView, which
 * replaces or appends rows and advances mPage. Scrolling to the end and picking a new order both
 * call loadData again, sharing mPage, keyword and curOrderItem.
 */
package com.xiaomi.bbs.plugin.search.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.plugin.search.R;
import com.xiaomi.bbs.activity.search.model.OrderItem;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class RootFragment extends Fragment {

    private static final String TAG = RootFragment.class.getSimpleName();

    private BaseActivity activity;

    /**
     * Written by onScroll and read by onScrollStateChanged to tell when the bottom of the list is
     * visible.
     */
    private int mLastVisiblePosition;
    private int mTotalItem;

    private ListView mListView;
    private TextView mOrderBy;
    private AutoCompleteTextView mInput;
    private ListView mHistoryLv;

    private PopupWindow popWindow;

    private PopAdapter popAdapter;

    private BaseDataAdapter<CharSequence> mHistoryAdapter;
    private SearchAdapter mAdapter;

    private JsonObjectRequest mSearchRequest;

    /**
     * The next page to request. reset and the order popup set it to 1, and it is incremented after
     * each page of results is shown.
     */
    private int mPage;
    /**
     * The active sort order; its getPos value is sent as the order segment of the search URL.
     */
    private OrderItem curOrderItem;

    /**
     * The query in URL-encoded UTF-8 form, ready for the request path; SearchAdapter is given the
     * decoded form instead.
     */
    private String keyword;

    private static final String PREF_KEY_SEARCH_HISTORY              = "pref_key_search_history";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_root, container, false);

        activity = (BaseActivity) getActivity();
        activity.getTitleBar().setVisibility(View.GONE);

        // The queue must exist before loadData runs; this call also replaces any queue made for an
        // earlier view.
        RequestQueueManager.getInstance().init(getActivity());

        view.findViewById(R.id.title_bar_home).setOnClickListener(mOnClickListener);

        view.findViewById(R.id.search_search).setOnClickListener(mOnClickListener);

        ImageView closeIv = ((ImageView) view.findViewById(R.id.search_close));
        int srcId = Utils.Resources.getDrawableId(getActivity(), "bbs_activity_submit_close");
        closeIv.setImageDrawable(getResources().getDrawable(srcId));
        closeIv.setOnClickListener(mOnClickListener);

        mInput = (AutoCompleteTextView) view.findViewById(R.id.search_input);
        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ret = false;
                // Returning true for the search and done actions consumes them; any other action
                // falls through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    prepareSearch();
                    ret = true;
                }
                return ret;
            }
        });

        mHistoryAdapter = new BaseDataAdapter<CharSequence>(activity) {
            @Override
            public View newView(Context context, int position, CharSequence data, ViewGroup parent) {
                View v = LayoutInflater.from(context).inflate(R.layout.history_list_item, null);
                return v;
            }

            protected void bindBackground(View view, int position) {

            }

            @Override
            public void bindView(View view, int position, CharSequence data) {
                // The row's tag carries the word, so the item click listener can read it back
                // without indexing the data list.
                view.setTag(data);
                TextView name = (TextView) view.findViewById(R.id.word);
                View remove = view.findViewById(R.id.remove);
                if (TextUtils.isEmpty(data)) {
                    name.setVisibility(View.GONE);
                    remove.setVisibility(View.GONE);
                } else {
                    name.setVisibility(View.VISIBLE);
                    name.setText(data);

                    // The remove button carries the same word as its tag, for
                    // mRemoveHistoryClickLisnter to read.
                    remove.setTag(data);
                    remove.setOnClickListener(mRemoveHistoryClickLisnter);
                }
            }

        };
        mHistoryLv = (ListView) view.findViewById(R.id.history_list);
        mHistoryLv.setAdapter(mHistoryAdapter);

        mHistoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                CharSequence data = (CharSequence) v.getTag();
                if (!TextUtils.isEmpty(data)) {
                    // The search runs on the tapped word directly; the input box is then filled,
                    // so a later press of the search button repeats it.
                    doSearch(data.toString());
                    mInput.setText(data);
                }

            }
        });

        // This needs mHistoryAdapter, so it can only run after the adapter is built.
        updateHistoryPanel();

        mPage = 1;
        mAdapter = new SearchAdapter(activity);
        mListView = (ListView) view.findViewById(android.R.id.list);
        mListView.setOnScrollListener(mOnScrollListener);

        View header = LayoutInflater.from(activity).inflate(R.layout.search_header, null);
        mOrderBy = (TextView) header.findViewById(R.id.search_orderby);
        // curOrderItem and mOrderBy must both be set before setupPopWindow, whose first
        // minusCurOrderbyTitle call reads the one and writes the other.
        setCurOrder();
        mOrderBy.setText(curOrderItem.getName());
        // The header counts as a list item, so totalItemCount in the scroll listener is one more
        // than the number of results.
        mListView.addHeaderView(header);
        mListView.setAdapter(mAdapter);

        setupPopWindow();

        mOrderBy.setOnClickListener(mOnClickListener);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling the pending search keeps Volley from delivering its response to views that no
        // longer exist.
        if (mSearchRequest != null)
            mSearchRequest.cancel();
    }

    /**
     * Blank or whitespace-only input is ignored; the trimmed text is what gets searched.
     */
    private void prepareSearch() {
        String str = mInput.getText().toString().trim();
        if (!TextUtils.isEmpty(str)) {
            doSearch(str);
        }

    }

    public void doSearch(String str) {
        addHistory(str);
        updateHistoryPanel();

        reset(str);

        loadData(curOrderItem.getPos());
    }

    /**
     * Starts a fresh result set at page 1 and swaps the history list out for the results list.
     */
    private void reset(String content) {
        mPage = 1;
        try {
            keyword = URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        mHistoryLv.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the new word first, then appends each stored entry unless the string built so far
     * already contains it. Example: stored "b,c" with word "a" gives "a,b,c"; searching "b" next
     * gives "b,a,c".
     */
    private void addHistory(String word) {
        String history = Utils.Preference.getStringPref(activity, PREF_KEY_SEARCH_HISTORY, "");
        if (!TextUtils.isEmpty(history)) {
            String[] ns = history.split(",");
            String tmp = word;
            for (String n : ns) {
                if (!tmp.contains(n))
                    tmp = tmp + "," + n;
            }
            history = tmp;
        } else {
            history = word;
        }
        LogUtil.d(TAG, "add history final:" + history);
        Utils.Preference.setStringPref(activity, PREF_KEY_SEARCH_HISTORY, history);
    }

    /**
     * Splits the stored string on commas into the adapter; an empty preference gives an empty
     * list.
     */
    private void updateHistoryPanel() {
        ArrayList<CharSequence> data = new ArrayList<CharSequence>();
        String history = Utils.Preference.getStringPref(activity, PREF_KEY_SEARCH_HISTORY, "");
        if (!TextUtils.isEmpty(history)) {
            String[] ns = history.split(",");
            for (String n : ns) {
                data.add(n);
            }
        }

        mHistoryAdapter.updateData(data);
    }

    /**
     * Removes every occurrence of the word, together with its trailing comma unless the stored
     * string ends with the word. Example: removing "b" from "a,b,c" gives "a,c"; removing "c"
     * gives "a,b,", and split drops the trailing empty piece when the panel reloads.
     */
    private void removeFromHistory(String word) {
        String history = Utils.Preference.getStringPref(activity, PREF_KEY_SEARCH_HISTORY, "");
        if (!TextUtils.isEmpty(history)) {
            if (history.endsWith(word)) {
                history = history.replace(word, "");
            } else {
                history = history.replace(word + ",", "");
            }
        }
        Utils.Preference.setStringPref(activity, PREF_KEY_SEARCH_HISTORY, history);
    }

    private void loadData(final int orderby) {
        final int offset = 10;
        // Example: page 2 in order 1 ends the path with /order/1/page/2/offset/10. keyword is
        // already URL-encoded by reset.
        String url = String.format("https://api.forum.example/bbsapp/thread/search/v/4/keyword/%s/order/%d/page/%d/offset/%d", keyword, orderby, mPage, offset);
        // Only the newest request may update the list. A pending one is cancelled, so a slow older
        // reply cannot overwrite newer results.
        if (mSearchRequest != null)
            mSearchRequest.cancel();
        // The fragment itself is the request tag, and the null body makes this request a GET.
        mSearchRequest = RequestQueueManager.getInstance().postJsonRequest(this, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.d(TAG, String.format("param[%s,%s,%s], resp[%s]", keyword, orderby, mPage, response.toString()));
                int code = response.optInt("code");
                switch (code) {
                    case 200:
                        JSONObject dataObj = response.optJSONObject("data");
                        if (dataObj != null) {
                            JSONArray listArray = dataObj.optJSONArray("list");
                            if (listArray != null && listArray.length() > 0) {
                                ArrayList<SearchInfo> list = SearchInfo.fromJSONObjectToList(listArray);
                                // The adapter gets the decoded query, not the URL-encoded form
                                // used in the path.
                                mAdapter.setKeyword(URLDecoder.decode(keyword));
                                updateListView(list);
                            } else {
                                // An empty list past page 1 means paging has run out, so the
                                // existing rows stay; on page 1 the list is cleared.
                                if (mPage > 1) {
                                    ToastUtil.show("没有更多记录了!");
                                } else {
                                    mAdapter.updateData(new ArrayList<SearchInfo>());
                                    ToastUtil.show("没有搜索到内容!");
                                }

                            }
                        }
                        // A 200 reply with no data object changes nothing.
                        break;

                    default:
                        // Any other code shows the reply's data field as a toast message.
                        ToastUtil.show(response.optString("data"));
                        break;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged. mPage stays where it was, so the same page is
                // requested next time.
                LogUtil.d(TAG, error.toString());
            }
        });
        // This runs as soon as the request is queued, not when the reply arrives.
        Utils.SoftInput.hide(activity, mInput.getWindowToken());
    }

    /**
     * Page 1 replaces the rows; later pages are appended to the adapter's current data. mPage then
     * advances. For example, a first search shows page 1 and leaves mPage at 2 for the next scroll
     * load.
     */
    private void updateListView(ArrayList<SearchInfo> tlist) {
        if (mPage == 1) {
            mAdapter.updateData(tlist);
        } else {
            ArrayList<SearchInfo> list = mAdapter.getData();
            list.addAll(tlist);
            mAdapter.updateData(list);
        }

        mPage++;
    }

    private void setupPopWindow() {
        popWindow = new PopupWindow(getActivity());
        popWindow.setWidth(Coder.dip2px(92));
        popWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
        int srcId = Utils.Resources.getDrawableId(getActivity(), "menu_popup_bg");
        popWindow.setBackgroundDrawable(getResources().getDrawable(srcId));
        final View view = getActivity().getLayoutInflater().inflate(R.layout.pop_menu, null);
        popWindow.setContentView(view);
        popWindow.setFocusable(true);

        final ListView popLv = (ListView) view.findViewById(R.id.pop_listview);

        popAdapter = new PopAdapter(getActivity());
        popLv.setAdapter(popAdapter);
        popAdapter.updateData(createOrderItems());

        // Index 0 is the relevance order, so this takes it out of the popup and shows its name on
        // the header, matching setCurOrder.
        minusCurOrderbyTitle(0);

        popLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismissPopWindow();
                minusCurOrderbyTitle(position);
                mPage = 1;
                loadData(curOrderItem.getPos());
            }
        });

    }

    protected void dismissPopWindow() {
        if (popWindow.isShowing()) {
            popWindow.dismiss();
        }
    }

    private ArrayList<OrderItem> createOrderItems() {

        ArrayList<OrderItem> list = new ArrayList<OrderItem>();

        list.add(new OrderItem("按相关度", 0));
        list.add(new OrderItem("按发布时间", 1));
        list.add(new OrderItem("按回复数", 2));
        list.add(new OrderItem("按查看数", 3));

        return list;
    }

    private void setCurOrder() {
        curOrderItem = new OrderItem("按相关度", 0);
    }

    private static class PopAdapter extends BaseDataAdapter<OrderItem> {

        public PopAdapter(Context context) {
            super(context);
        }

        @Override
        public View newView(Context context, int position, OrderItem data, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.pop_item, null);
        }

        @Override
        public void bindView(View view, int position, OrderItem data) {
            TextView tv = (TextView) view.findViewById(R.id.pop_item_name);
            tv.setText(data.getName());
        }
    }

    // Makes the item at pos the current order and removes it from the popup list
    private void minusCurOrderbyTitle(int pos) {
        // pos indexes the popup list as it currently stands; it is not an OrderItem.getPos value.
        // The previous current order is appended to the list before the new pick is taken.
        ArrayList<OrderItem> data = popAdapter.getData();
        if (!data.contains(curOrderItem.getName()))
            data.add(curOrderItem);
        curOrderItem = popAdapter.getItem(pos);
        data.removeAll(new ArrayList<OrderItem>(Arrays.asList(curOrderItem)));
        popAdapter.updateData(data);
        mOrderBy.setText(curOrderItem.getName());

    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.title_bar_home:
                    activity.finish();
                    break;

                case R.id.search_close:
                    mInput.setText("");
                    break;

                case R.id.search_search:
                    prepareSearch();
                    break;

                case R.id.search_orderby:
                    if (popWindow != null) {
                        // Tapping the order label toggles the popup below it.
                        if (!popWindow.isShowing()) {
                            popWindow.showAsDropDown(v, 0, 0);
                        } else {
                            popWindow.dismiss();
                        }

                    }
                    break;

                default:
                    break;
            }
        }
    };

    private View.OnClickListener mRemoveHistoryClickLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String data = (String) v.getTag();
            if (data != null && !TextUtils.isEmpty(data)) {
                removeFromHistory(data);
                updateHistoryPanel();
            }
        }
    };

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loads the next page once the last row, header included, is visible and scrolling has
            // stopped. Example: a header plus 10 results gives totalItemCount 11, so a last
            // visible position of 10 triggers the load.
            if (mLastVisiblePosition + 1 == mTotalItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                loadData(curOrderItem.getPos());
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            mLastVisiblePosition = mListView.getLastVisiblePosition();
            mTotalItem = totalItemCount;

        }
    };

}
