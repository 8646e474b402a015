/*
 * Runs a search screen with two states: a history list that shows hot keywords and stored past
 * queries, and a paged result list with a forum header and a sort-order popup. Typing a query and
 * pressing search, tapping a history row and tapping a hot word all lead to doSearch, which
 * records the query, switches to the result list and fetches page one. Results come from
 * ThreadApi.search through an Rx subscription delivered on the main thread. The fields keyword,
 * page and currentOrder are shared state that every later load reuses, whether it comes from
 * scrolling to the bottom or from an order change. onCreateView must run first, because it builds
 * the adapters, views and currentOrder that every other method reads.
 */
package com.xiaomi.bbs.activity.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.activity.BbsNewsListActivity;
import com.xiaomi.bbs.activity.search.adapter.SearchAdapter;
import com.xiaomi.bbs.activity.search.model.ForumInfo;
import com.xiaomi.bbs.activity.search.model.OrderItem;
import com.xiaomi.bbs.activity.search.model.SearchInfo;
import com.xiaomi.bbs.activity.search.model.SearchResult;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.fragment.SimpleFragment;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.ThreadApi;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.KeyBoardUtils;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.widget.flowlayout.FlowLayout;
import com.xiaomi.mishopsdk.io.http.RequestQueueManager;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class SearchFragment extends SimpleFragment {

    /**
     * Preference key for the search history: one comma-joined string with the newest query first,
     * capped at ten entries by trimSearchHistory.
     */
    private static final String searchHistoryKey = "pref_key_search_history";
    /**
     * Preference key for the last hot-word response whose code was 200, stored as raw JSON so the
     * next screen can show it before the network answers.
     */
    private static final String hotKeywordKey = "pref_key_hot_keyword";
    private static final String TAG = SearchFragment.class.getSimpleName();
    private BaseActivity activity;
    private ListView historyListView;
    private BaseDataAdapter<CharSequence> historyAdapter;
    private SearchAdapter searchAdapter;
    private AutoCompleteTextView searchInput;
    private ListView resultListView;
    private TextView historyHeaderView;
    private TextView hotHeaderView;
    private FlowLayout hotKeywordLayout;
    private View forumResultView;
    private TextView orderByView;
    private PopMenuAdapter popMenuAdapter;
    private PopupWindow orderPopupWindow;
    /**
     * Next result page to request, starting at 1. It is reset to 1 by showSearchResults and by an
     * order change, and incremented only after a non-empty batch is appended.
     */
    private int page;
    /**
     * The search request in flight. It is unsubscribed before each new request so that a late
     * reply from an older query or page is not applied.
     */
    private Subscription searchSubscription;
    /**
     * The sort order in use. Its pos is sent as the order argument of every search, and the popup
     * menu lists only the other orders.
     */
    private OrderItem currentOrder;
    private String keyword;
    /**
     * Copied from onScroll so that onScrollStateChanged can tell whether the last row is on
     * screen.
     */
    private int lastVisiblePosition;
    private int totalItemCount;
    private TextView clearHistoryFooter;

    @Override
    public void onPause() {
        // Hides the soft keyboard so it does not stay up while the fragment is in the background.
        KeyBoardUtils.hideSoftInput(activity, searchInput);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.search_fragment, container, false);

        // The host must be a BaseActivity, or the cast throws. Its title bar is hidden because the
        // search layout draws its own home, input and search controls.
        activity = (BaseActivity) getActivity();
        activity.getTitleBar().setVisibility(View.GONE);
        RequestQueueManager.getInstance().init(getActivity());

        contentView.findViewById(R.id.title_bar_home).setOnClickListener(clickListener);
        contentView.findViewById(R.id.search_search).setOnClickListener(clickListener);
        ImageView imageView = (ImageView) contentView.findViewById(R.id.search_close);
        // The close icon is looked up by resource name at runtime rather than through an R
        // constant.
        int defaultId = Utils.Resources.getDrawableId(getActivity(), "bbs_activity_submit_close");
        imageView.setImageDrawable(getResources().getDrawable(defaultId));
        imageView.setOnClickListener(clickListener);

        searchInput = (AutoCompleteTextView) contentView.findViewById(R.id.search_input);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean isDoSearch = false;
                // Both the search key and the done key start a search. Returning true consumes the
                // key, and any other action falls through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    performSearch();
                    isDoSearch = true;
                }
                return isDoSearch;
            }
        });

        historyAdapter = new BaseDataAdapter<CharSequence>(activity) {
            @Override
            public View newView(Context context, int position, CharSequence charSequence, ViewGroup parent) {
                return createHistoryItemView(context, position, charSequence, parent);
            }

            @Override
            public void bindView(View view, int position, CharSequence charSequence) {
                bindHistoryItem(view, position, charSequence);
            }

            @Override
            protected void bindBackground(View view, int position) {

            }

            public View createHistoryItemView(Context context, int position, CharSequence charSequence, ViewGroup parent) {
                return LayoutInflater.from(context).inflate(R.layout.history_list_item, null);
            }

            public void bindHistoryItem(View view, int position, CharSequence charSequence) {
                // The row tag is read by the history item click listener. The same word on the
                // remove view is read by removeClickListener.
                view.setTag(charSequence);
                TextView wordView = (TextView) view.findViewById(R.id.word);
                View removeView = view.findViewById(R.id.remove);
                // An empty entry, which String.split leaves between two adjacent commas, shows as
                // a blank row with no remove button.
                if (TextUtils.isEmpty(charSequence)) {
                    wordView.setVisibility(View.GONE);
                    removeView.setVisibility(View.GONE);
                } else {
                    wordView.setVisibility(View.VISIBLE);
                    wordView.setText(charSequence);
                    removeView.setTag(charSequence);
                    removeView.setOnClickListener(removeClickListener);
                }
            }
        };

        historyListView = (ListView) contentView.findViewById(R.id.history_list);
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows (the titles and the hot-word layout) carry no tag, so a click on
                // them gives null and is ignored by the isEmpty check.
                CharSequence word = (CharSequence) view.getTag();
                if (!TextUtils.isEmpty(word)) {
                    // The search uses the tapped word directly, so it does not depend on the input
                    // text that is set afterwards.
                    doSearch(word.toString());
                    searchInput.setText(word);
                }
            }
        });

        // The cached hot words are applied at once, so their title and layout become list headers
        // above the history title that refreshHistory adds. If the cache fails to parse, those
        // headers appear only when the network reply arrives, and then below the history title.
        loadHotKeywords();
        refreshHistory();

        historyListView.setAdapter(historyAdapter);

        // The result list starts at page 1. This fragment keeps no paging state across view
        // recreation.
        page = 1;
        searchAdapter = new SearchAdapter(activity);
        resultListView = (ListView) contentView.findViewById(android.R.id.list);
        resultListView.setOnScrollListener(scrollListener);

        View searchHeader = LayoutInflater.from(activity).inflate(R.layout.search_header, null);
        forumResultView = searchHeader.findViewById(R.id.search_result_forum);
        orderByView = (TextView) searchHeader.findViewById(R.id.search_orderby);
        // currentOrder must exist before its name is shown here and before initOrderPopup, whose
        // selectOrder call reads it.
        initCurrentOrder();
        orderByView.setText(currentOrder.getName());

        // The header takes position 0 of the result list, so the totalItemCount seen by the scroll
        // listener is the number of results plus one.
        resultListView.addHeaderView(searchHeader);
        resultListView.setAdapter(searchAdapter);

        initOrderPopup();

        orderByView.setOnClickListener(clickListener);

        searchInput.requestFocus();

        return contentView;
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The next page loads when the last visible index plus one equals the item count and
            // scrolling has stopped (state 0, idle). For example, the header plus 20 results gives
            // 21 items, and the last row at index 20 gives 20 + 1 == 21.
            if (lastVisiblePosition + 1 == totalItemCount) {
                // 滚动到底部且滚动结束
                if (scrollState == 0) {
                    loadSearchResult(currentOrder.getPos());
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The position is read from resultListView itself, since it is the only list using
            // this listener.
            lastVisiblePosition = resultListView.getLastVisiblePosition();
            SearchFragment.this.totalItemCount = totalItemCount;
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void performSearch() {
        // The input is trimmed, so blank or whitespace-only input starts no search.
        String keyBody = searchInput.getText().toString().trim();
        if (!TextUtils.isEmpty(keyBody)) {
            doSearch(keyBody);
        }
    }

    /**
     * The order of steps matters: the history is stored and redrawn while still visible, then
     * showSearchResults sets page to 1 and sets keyword, and only after that does loadSearchResult
     * read them.
     */
    public void doSearch(String keyBody) {
        saveSearchHistory(keyBody);
        refreshHistory();
        showSearchResults(keyBody);
        loadSearchResult(currentOrder.getPos());
    }

    private void showSearchResults(String word) {
        page = 1;
        keyword = word;
        historyListView.setVisibility(View.GONE);
        resultListView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the new history with the query first, then each old entry in turn, dropping any entry
     * that is a substring of the string built so far. For history "tv,x" and query "tv", "tv" is
     * dropped and "x" is kept, giving "tv,x": the query moves to the front without a duplicate.
     */
    private void saveSearchHistory(String keyBody) {
        String history = Utils.Preference.getStringPref(BbsApp.getContext(), searchHistoryKey, "");
        if (!TextUtils.isEmpty(history)) {
            String[] his = history.split(",");
            int len = his.length;
            for (int i = 0; i < len; i++) {
                String h = his[i];
                // The check runs against the growing string. For history "ab,a" and query "q", the
                // string becomes "q,ab", and then "a" is dropped because "q,ab" contains it.
                if (!keyBody.contains(h)) {
                    keyBody = keyBody + "," + h;
                }
            }
        }
        // Only the first ten entries are kept, so the oldest entries fall off the end.
        keyBody = trimSearchHistory(keyBody);
        LogUtil.d(TAG, "add history final:" + keyBody);
        Utils.Preference.setStringPref(BbsApp.getContext(), searchHistoryKey, keyBody);
    }

    /**
     * Keeps the first ten comma-separated entries, joined with nine commas. For example, twelve
     * entries become entries 0 to 9. Input with ten or fewer entries is returned unchanged.
     */
    private String trimSearchHistory(String keyBody) {
        String[] split = keyBody.split(",");
        if (split.length > 10) {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < 10; i++) {
                stringBuffer.append(split[i]);
                if (i != 9) {
                    stringBuffer.append(",");
                }
            }
            keyBody = stringBuffer.toString();
        }

        return keyBody;
    }

    private void loadHotKeywords() {
        // Falls back to built-in JSON shaped like the server reply (code, msg, data.hot_words), so
        // the hot-word section shows before the first request completes.
        String keywords = Utils.Preference.getStringPref(BbsApp.getContext(), hotKeywordKey, "{\"code\":200,\"msg\":\"成功\",\"data\":{\"hot_words\":[\"红米Note3\",\"空气净化器\",\"小米Note\",\"小米净水器\",\"win10\",\"平衡车2\"]}}");
        try {
            JSONObject jsonObject = new JSONObject(keywords);
            applyHotKeywords(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The network refresh runs even when the cached JSON failed to parse.
        requestHotKeywords();
    }

    /**
     * If data or hot_words is missing, or hot_words is empty, nothing changes and the chips
     * already shown stay. Gson turns the JSON array into a list of strings.
     */
    private void applyHotKeywords(JSONObject response) {
        if (response != null) {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                JSONArray hotWords = data.optJSONArray("hot_words");
                if (hotWords != null && hotWords.length() > 0) {
                    Gson gson = new Gson();
                    ArrayList<String> items = gson.fromJson(hotWords.toString(), new TypeToken<List<String>>() {
                    }.getType());

                    showHotKeywords(items);
                }
            }
        }
    }

    private void requestHotKeywords() {

        // Only a reply with code 200 is cached and shown. Any other code shows the data field as a
        // toast, and errors are only printed.
        ThreadApi.searchHot()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        handleHotKeywordResponse(jsonObject);
                    }

                    public void handleHotKeywordResponse(JSONObject response) {
                        LogUtil.d(TAG, "onResponse:" + response.toString());

                        switch (response.optInt("code")) {
                            case 200:// 成功的响应
                                Utils.Preference.setStringPref(BbsApp.getContext(), hotKeywordKey, response.toString());
                                applyHotKeywords(response);
                                break;
                            default:
                                ToastUtil.show(response.optString("data"));
                                break;
                        }
                    }
                });
        // The keyboard is hidden at the point where the request is issued, not when the reply
        // arrives.
        Utils.SoftInput.hide(this.activity, searchInput.getWindowToken());
    }

    private void showHotKeywords(ArrayList<String> hotList) {
        if (hotList == null || hotList.isEmpty())
            return;

        // The title and the flow layout are created and added as list headers only once. Later
        // calls only rebuild the chips inside the layout, so a refreshed reply replaces the words
        // without adding headers again.
        if (hotHeaderView == null) {
            hotHeaderView = new TextView(activity);
            addHeaderTitle(hotHeaderView, "搜索热词");
        }

        if (hotKeywordLayout == null) {
            hotKeywordLayout = new FlowLayout(activity);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            hotKeywordLayout.setPadding(DensityUtil.dip2px(13), 0, DensityUtil.dip2px(13), 0);
            hotKeywordLayout.setLayoutParams(layoutParams);
            historyListView.addHeaderView(hotKeywordLayout);
        }

        // Clears the chips from any earlier call before adding the new words.
        hotKeywordLayout.removeAllViews();

        for (final String hotWord : hotList) {
            TextView hotKeywordView = new TextView(activity);
            hotKeywordView.setPadding(DensityUtil.dip2px(16), DensityUtil.dip2px(8), DensityUtil.dip2px(16), DensityUtil.dip2px(8));
            hotKeywordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            hotKeywordView.setTextColor(Color.parseColor("#DB000000"));
            hotKeywordView.setText(hotWord);
            hotKeywordView.setBackgroundResource(R.drawable.hot_keyword_bg);
            hotKeywordView.setLayoutParams(createHotKeywordLayoutParams());
            hotKeywordLayout.setDebugDraw(false);
            hotKeywordLayout.addView(hotKeywordView);
            // Tapping a chip searches for that word, puts it in the input and moves the cursor to
            // the end of the text.
            hotKeywordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(hotWord)) {
                        doSearch(hotWord);
                        searchInput.setText(hotWord);
                        searchInput.setSelection(searchInput.getText().length());
                    }
                }
            });
        }
    }

    /**
     * Styles the view and appends it as a header of the history list. Headers appear in the order
     * these calls are made.
     */
    private void addHeaderTitle(TextView titleView, String titleStr) {
        titleView.setText(titleStr);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        titleView.setPadding(DensityUtil.dip2px(17), DensityUtil.dip2px(22), 0, DensityUtil.dip2px(6));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titleView.setTextColor(Color.parseColor("#80000000"));
        titleView.setLayoutParams(layoutParams);
        historyListView.addHeaderView(titleView);
    }

    /**
     * Whether a footer is attached also tells refreshHistory whether the history title is already
     * present, so the title and the footer must be added and removed together.
     */
    private void addClearHistoryFooter(String footerStr) {
        clearHistoryFooter = new TextView(activity);
        clearHistoryFooter.setText(footerStr);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(50));
        clearHistoryFooter.setGravity(Gravity.CENTER);
        clearHistoryFooter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        clearHistoryFooter.setTextColor(Color.parseColor("#60000000"));
        clearHistoryFooter.setLayoutParams(layoutParams);
        clearHistoryFooter.setBackgroundResource(R.drawable.list_item_bg);
        this.historyListView.addFooterView(clearHistoryFooter);
        clearHistoryFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pref is removed first, so the refresh passes an empty list to the adapter
                // and adds no new header. The history title and footer are then removed so that a
                // later non-empty refresh adds both again.
                clearHistory();
                refreshHistory();
                if (SearchFragment.this.historyListView.getFooterViewsCount() > 0) {
                    SearchFragment.this.historyListView.removeHeaderView(SearchFragment.this.historyHeaderView);
                    SearchFragment.this.historyListView.removeFooterView(SearchFragment.this.clearHistoryFooter);
                }
            }
        });
    }

    /**
     * Each chip gets 4dp margins on every side, which spaces the chips within the flow layout.
     */
    private FlowLayout.LayoutParams createHotKeywordLayoutParams() {
        FlowLayout.LayoutParams marginsParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        marginsParams.setMargins(DensityUtil.dip2px(4), DensityUtil.dip2px(4), DensityUtil.dip2px(4), DensityUtil.dip2px(4));
        return marginsParams;
    }

    private void refreshHistory() {
        ArrayList<CharSequence> histories = new ArrayList<>();
        // The stored string is split on commas and each piece becomes one row. An empty or missing
        // pref gives an empty list.
        String history = Utils.Preference.getStringPref(BbsApp.getContext(), searchHistoryKey, "");
        if (!TextUtils.isEmpty(history)) {
            String[] his = history.split(",");
            for (String h : his) {
                histories.add(h);
            }
        }

        // When history is non-empty and no clear footer is attached yet, a title header and a
        // clear footer are added to the list.
        if (!histories.isEmpty() && historyListView.getFooterViewsCount() == 0) {
            historyHeaderView = new TextView(activity);
            addHeaderTitle(historyHeaderView, "搜索历史");
            addClearHistoryFooter("清空历史搜索记录");
        }

        // The whole adapter content is replaced by the list just read from the pref.
        historyAdapter.updateData(histories);
    }

    private View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the word set on the remove view in bindHistoryItem.
            String word = (String) v.getTag();
            if (null != word && !TextUtils.isEmpty(word)) {
                removeHistoryItem(word);
                refreshHistory();
            }
        }
    };

    /**
     * Removes the word by text replacement. When the history ends with the word, every occurrence
     * is replaced, so removing "b" from "a,b" gives "a,", and String.split later drops the
     * trailing empty piece. Otherwise "word," is removed, so removing "a" from "a,b" gives "b".
     */
    private void removeHistoryItem(String word) {
        String history = Utils.Preference.getStringPref(BbsApp.getContext(), searchHistoryKey, "");
        if (!TextUtils.isEmpty(history)) {
            if (history.endsWith(word)) {
                history = history.replace(word, "");
            } else {
                history = history.replace(word + ",", "");
            }
        }
        Utils.Preference.setStringPref(BbsApp.getContext(), searchHistoryKey, history);
    }

    private void clearHistory() {
        Utils.Preference.removePref(BbsApp.getContext(), searchHistoryKey);
    }

    /**
     * The keyword and page are read from the fields. orderValue is the pos of the current
     * OrderItem.
     */
    private void loadSearchResult(int orderValue) {
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }
        searchSubscription = ThreadApi.search(keyword, orderValue, page)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResult>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(BaseResult apiResult) {
                handleSearchResponse(apiResult);
            }

            public void handleSearchResponse(BaseResult response) {
                if (response != null) {
                    // data is either a SearchResult or a String message that is shown as a toast.
                    // Any other type, or a null response, changes nothing.
                    if (response.data instanceof SearchResult) {
                        SearchResult result = (SearchResult) response.data;
                        ArrayList<ForumInfo> forumInfoList = result.forumInfoList;
                        // The forum header is shown only when the reply lists forums, and is
                        // hidden again for a reply without any.
                        if (forumInfoList != null && !forumInfoList.isEmpty()) {
                            showForumResults(forumInfoList);
                            forumResultView.setVisibility(View.VISIBLE);
                        } else {
                            forumResultView.setVisibility(View.GONE);
                        }
                        ArrayList<SearchInfo> searchInfoList = result.searchInfoList;
                        if (searchInfoList != null && !searchInfoList.isEmpty()) {
                            // The adapter gets the URL-decoded keyword before the rows are added.
                            searchAdapter.setKeyword(URLDecoder.decode(keyword));
                            appendSearchResults(searchInfoList);
                        } else {
                            // For an empty batch on a later page, the current rows stay and page
                            // is not incremented, so the next scroll to the bottom asks for the
                            // same page again. For an empty first page, the list is cleared.
                            if (page > 1) {
                                ToastUtil.show("没有更多记录了!");
                            } else {
                                searchAdapter.updateData(new ArrayList<SearchInfo>());
                                ToastUtil.show("没有搜索到内容!");
                            }
                        }

                    } else if (response.data instanceof String) {
                        ToastUtil.show(response.data.toString());
                    }
                }
            }
        });
        // The keyboard is hidden when the request is issued, whether it was triggered by a search,
        // a scroll or an order change.
        Utils.SoftInput.hide(this.activity, searchInput.getWindowToken());
    }

    private void showForumResults(ArrayList<ForumInfo> forumInfoList) {
        // The forum cells are rebuilt from scratch on each reply, replacing those from the
        // previous one.
        FrameLayout frameLayout = (FrameLayout) forumResultView.findViewById(R.id.search_result_forum_container);
        frameLayout.removeAllViews();

        FlowLayout flowLayout = new FlowLayout(activity);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        flowLayout.setPadding(DensityUtil.dip2px(14), DensityUtil.dip2px(14), DensityUtil.dip2px(14), DensityUtil.dip2px(14));
        flowLayout.setLayoutParams(layoutParams);

        for (final ForumInfo forumInfo : forumInfoList) {
            View item = LayoutInflater.from(activity).inflate(R.layout.search_result_forum_cell, null);
            // Makes two cells per row. With 1080 px and 3 px per dp, the width is (1080 − 120) / 2
            // = 480 px. Adding 3dp margins on each side gives 498 px per cell, and two cells plus
            // the 14dp padding on each side (84 px) fill the full 1080 px.
            int width = (Device.DISPLAY_WIDTH - DensityUtil.dip2px(40)) / 2;
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(width, DensityUtil.dip2px(40));
            params.setMargins(DensityUtil.dip2px(3), DensityUtil.dip2px(3), DensityUtil.dip2px(3), DensityUtil.dip2px(3));
            item.setLayoutParams(params);
            ImageView icon = (ImageView) item.findViewById(R.id.search_result_forum_cell_icon);
            Bitmap circleBitmap = ImageUtil.drawCirclePoint(forumInfo.dotColor, DensityUtil.dip2px(4));
            icon.setImageBitmap(circleBitmap);
            TextView name = (TextView) item.findViewById(R.id.search_result_forum_cell_name);
            name.setText(forumInfo.name);

            flowLayout.setDebugDraw(false);
            flowLayout.addView(item);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyBoardUtils.hideSoftInput(SearchFragment.this.activity);
                    // The keyboard is hidden first. The forum's id, name and navimg, with three
                    // "0" arguments, open that board's thread list.
                    BbsNewsListActivity.Companion.openThreadListOfBoard(forumInfo.forumId, SearchFragment.this.activity, forumInfo.name, "0", "0", "0", forumInfo.navimg);
                }
            });
        }

        frameLayout.addView(flowLayout);
    }

    private void appendSearchResults(ArrayList<SearchInfo> searchInfoList) {
        // Page 1 replaces the adapter content. Later pages append to the adapter's own list, which
        // is then passed back to updateData. page advances after each non-empty batch either way.
        if (page == 1) {
            searchAdapter.updateData(searchInfoList);
        } else {
            ArrayList<SearchInfo> searchAdapterList = searchAdapter.getData();
            searchAdapterList.addAll(searchInfoList);
            searchAdapter.updateData(searchAdapterList);
        }

        page++;
    }

    private void initOrderPopup() {
        orderPopupWindow = new PopupWindow(getActivity());
        orderPopupWindow.setWidth(DensityUtil.dip2px(92));
        orderPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        int defaultId = Utils.Resources.getDrawableId(getActivity(), "menu_popup_bg");

        orderPopupWindow.setBackgroundDrawable(getResources().getDrawable(defaultId));
        View poplayout = getActivity().getLayoutInflater().inflate(R.layout.pop_menu, null);
        orderPopupWindow.setContentView(poplayout);
        // A focusable popup takes key and touch focus while it is shown, and the background set
        // above lets a touch outside the popup dismiss it.
        orderPopupWindow.setFocusable(true);

        ListView list = (ListView) poplayout.findViewById(R.id.pop_listview);
        popMenuAdapter = new PopMenuAdapter(getActivity());

        list.setAdapter(popMenuAdapter);
        popMenuAdapter.updateData(createOrderItems());
        // The initial order is removed from the menu here, so the popup lists only the orders not
        // in use.
        selectOrder(0);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismissPopWindow();
                selectOrder(position);
                // A new order starts again from page 1 with the current keyword.
                page = 1;
                loadSearchResult(currentOrder.getPos());
            }
        });
    }

    protected void dismissPopWindow() {
        if (orderPopupWindow.isShowing()) {
            orderPopupWindow.dismiss();
        }
    }

    /**
     * Each pos (0 to 3) is the value sent as the order argument of ThreadApi.search.
     */
    private ArrayList<OrderItem> createOrderItems() {
        ArrayList<OrderItem> menuItems = new ArrayList<OrderItem>();

        menuItems.add(new OrderItem("按相关度", 0));
        menuItems.add(new OrderItem("按发布时间", 1));
        menuItems.add(new OrderItem("按回复数", 2));
        menuItems.add(new OrderItem("按查看数", 3));

        return menuItems;
    }

    private void initCurrentOrder() {
        // Holds the same name and pos as the first menu item, which selectOrder(0) then picks.
        currentOrder = new OrderItem("按相关度", 0);
    }

    /**
     * Adds the previous order back to the end of the menu unless the contains check finds it. It
     * then takes the item at the tapped position as the new order and removes it with removeAll,
     * which matches by OrderItem equality. The label is updated to the new name.
     */
    private void selectOrder(int position) {
        ArrayList<OrderItem> menuItems = popMenuAdapter.getData();
        if (!menuItems.contains(currentOrder.getName())) {
            menuItems.add(currentOrder);
        }

        currentOrder = popMenuAdapter.getItem(position);
        OrderItem[] items = new OrderItem[]{currentOrder};
        menuItems.removeAll(new ArrayList<OrderItem>(Arrays.asList(items)));

        popMenuAdapter.updateData(menuItems);
        orderByView.setText(currentOrder.getName());
    }

    /**
     * Holds the order choices not in use. Each row shows only the item's name.
     */
    private static class PopMenuAdapter extends BaseDataAdapter<OrderItem> {

        public PopMenuAdapter(Context context) {
            super(context);
        }

        @Override
        public View newView(Context context, int position, OrderItem item, ViewGroup parent) {
            return createPopItemView(context, position, item, parent);
        }

        @Override
        public void bindView(View view, int position, OrderItem item) {
            bindPopItem(view, position, item);
        }

        public View createPopItemView(Context context, int position, OrderItem item, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.pop_item, null);
        }

        public void bindPopItem(View view, int position, OrderItem item) {
            TextView name = (TextView) view.findViewById(R.id.pop_item_name);
            name.setText(item.getName());
        }
    }

    /**
     * One listener is shared by four views and dispatches on the view id. The close button only
     * clears the input text, and the order label opens the popup below itself or dismisses it if
     * it is already showing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_bar_home:
                    activity.finish();
                    break;
                case R.id.search_close:
                    searchInput.setText("");
                    break;
                case R.id.search_search:
                    performSearch();
                    break;

                case R.id.search_orderby:
                    if (orderPopupWindow != null) {
                        if (!orderPopupWindow.isShowing()) {
                            orderPopupWindow.showAsDropDown(v, 0, 0);
                        } else {
                            orderPopupWindow.dismiss();
                        }
                    }
                    break;
            }
        }
    };
}
