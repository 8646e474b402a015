/*
 * Shows one forum section: sticky posts in a collapsible list header, a paged list of recommended
 * threads below it, and a drop menu of subforum types in the host activity's action bar. The query
 * parameters of the argument Uri seed the shared params map. Each refresh, next-page load, type
 * choice or filter result rewrites keys such as "page" in params, rebuilds the request URL from
 * SECTION_PATH and hands it to the single SectionLoader. Results come back through onLoadFinished,
 * which passes the parsed SectionInfo to handleSectionInfo unless mNeedReload is false. The page
 * and isRefresh fields then decide whether sticky posts are replaced and whether the thread list
 * is replaced or appended.
 */
package com.xiaomi.bbs.business.feedback.feedbacklist;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.business.feedback.detail.CustomActionBar;
import com.xiaomi.bbs.business.feedback.detail.FeedbackDetailActivity;
import com.xiaomi.bbs.business.feedback.detail.ForumRecommendInfo;
import com.xiaomi.bbs.business.feedback.filter.ForumFilterActivity;
import com.xiaomi.bbs.business.feedback.utils.BbsProvider;
import com.xiaomi.bbs.business.feedback.utils.PreferencesUtil;
import com.xiaomi.bbs.util.StringUtils;
import com.xiaomi.bbs.qanda.util.UiUtil;
import com.xiaomi.bbs.business.feedback.utils.UriUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SectionFragment extends Fragment implements LoaderManager.LoaderCallbacks<Object>, View.OnClickListener {
    public static final String TAG = "SectionFragment";
    /**
     * Base path that UriUtil.buildUri joins with params for every list request this fragment
     * makes.
     */
    public static final String SECTION_PATH = "bbsapp/thread/buglist/v/12/";
    /**
     * Request code for the filter screen; onActivityResult reacts only to this code together with
     * RESULT_OK.
     */
    public static final int REQUEST_GET_FILTER = 1;
    /**
     * Column count of the subforum drop menu grid; used to pad the items to full rows and to pick
     * left or right cell backgrounds.
     */
    private static final int COLUMN_COUNT = 3;

    private static final String ARG_URL = "url";
    private static final int LOADER_ID = 1;
    private CustomActionBar actionBar;
    /**
     * The one loader instance, built in onCreateView and returned from onCreateLoader; later
     * requests reuse it by changing its URL before calling onRemoteLoad.
     */
    private SectionLoader loader;
    private Uri sectionUri;
    private String fid;
    /**
     * Page number last requested. Pull-down and the empty-view tap reset it to 0 and pre-increment
     * it to 1, pull-up and reaching the list end increment it, and a type choice or filter result
     * sets it to 1; sticky posts are refreshed only when it is 1.
     */
    private int page;
    /**
     * Gate read in onLoadFinished: while false (set in onPause) one delivered result is dropped
     * and the flag is set back to true.
     */
    public boolean mNeedReload;
    /**
     * True means the next result replaces the thread list; false means it is appended to it.
     */
    private boolean isRefresh = true;
    private LoginManager.AccountListener accountListener;
    private SectionInfo.ForumHeaderInfo forumHeader;
    private SectionInfo.ForumType forumType;
    /**
     * Query parameters of the section Uri plus page, typeid, status and version; every request URL
     * is built from it and it is passed to the filter screen.
     */
    private HashMap<String, String> params;

    private PullToRefreshListView pullToRefreshList;
    private ListView listView;
    private RelativeLayout emptyLayout;
    private TextView emptyHintView;
    private SectionForumListAdapter forumListAdapter;

    private LinearLayout stickyContainer;
    private ListView stickyListView;
    private TextView stickyFootText;
    /**
     * Subset actually bound to the sticky adapter: the first three items when collapsed, all of
     * allStickyList when expanded.
     */
    private List<SectionInfo.ForumStickyInfo> stickyDisplayList = new ArrayList<>();
    /**
     * Full sticky list taken from the latest page-1 result.
     */
    private List<SectionInfo.ForumStickyInfo> allStickyList = new ArrayList<>();
    private ForumStickyAdapter stickyAdapter;

    /**
     * Backing list of forumListAdapter; it is only changed in place so the adapter keeps seeing
     * the same list.
     */
    private List<ForumRecommendInfo> recommendList = new ArrayList<>();
    private Context context;
    /**
     * Last visible position when a touch scroll starts, compared once scrolling stops to decide on
     * the back-to-top hint.
     */
    private int lastVisiblePosition;
    /**
     * Last visible position and item count captured in onScroll; onScrollStateChanged uses them to
     * detect that the list end is on screen.
     */
    private int lastVisibleItem;
    private int totalItemCount;

    /**
     * Stores the section Uri under ARG_URL; parseArguments reads it back in onCreate.
     */
    public static SectionFragment newInstance(Uri uri) {
        final SectionFragment fragment = new SectionFragment();
        final Bundle args = new Bundle();
        args.putParcelable(ARG_URL, uri);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean draftFlag;

    /**
     * Copies each query parameter of the argument Uri into params and also keeps "fid" on its own;
     * fid stays empty when the Uri has none, and params is only created when arguments exist.
     */
    private void parseArguments() {
        fid = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            sectionUri = bundle.getParcelable(ARG_URL);
            params = new HashMap<>();
            // Uri.getQueryParameterNames throws for opaque Uris, so only hierarchical ones are
            // scanned; an opaque Uri leaves params empty.
            if (sectionUri.isHierarchical()) {
                for (String parameter : sectionUri.getQueryParameterNames()) {
                    if ("fid".equals(parameter)) {
                        fid = sectionUri.getQueryParameter(parameter);
                    }
                    params.put(parameter, sectionUri.getQueryParameter(parameter));
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, because the listeners and the first request URL built
        // there read params and fid.
        parseArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_forum_view, container, false);

        view.findViewById(R.id.compose_action_button).setOnClickListener(this);

        // Sticky posts live in a list header so they scroll together with the thread list.
        View stickyHead = inflater.inflate(R.layout.fragment_forum_view_head, null);
        View stickyFoot = inflater.inflate(R.layout.sticky_foot, null);
        stickyContainer = (LinearLayout) stickyHead.findViewById(R.id.llStickyContainer);

        // The cast requires the host to be ForumViewActivity, which supplies the back-to-top hint
        // view and the topic draft hint methods.
        ForumViewActivity activity = (ForumViewActivity) getActivity();
        final View backTopHint = activity.getBackTopHint();
        // The same preference key is checked in the scroll listener; the hint is shown only while
        // that preference is false.
        final Animation backTopAnimation = UiUtil.getBackTopHintAnimation(activity, backTopHint, "back_top_hint_forumview");

        pullToRefreshList = (PullToRefreshListView) view.findViewById(R.id.forum_list);
        listView = pullToRefreshList.getRefreshableView();
        listView.addHeaderView(stickyHead);
        forumListAdapter = new SectionForumListAdapter(context, recommendList);

        emptyLayout = (RelativeLayout) view.findViewById(R.id.list_empty);
        emptyHintView = (TextView) view.findViewById(R.id.empty_hint);
        // Tapping the empty view reloads page 1 in replace mode; for example page 5 becomes 0 and
        // then "page"=1.
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 0;
                isRefresh = true;
                params.put("page", String.valueOf(++page));
                String url = UriUtil.buildUri(SECTION_PATH, params).toString();
                loader.setUrl(url);
                loader.onRemoteLoad();
            }
        });

        pullToRefreshList.setShowDividers(0);
        pullToRefreshList.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter returned here wraps the header, whose item is null, so the null
                // check skips header taps; a thread opens only when its URL is non-empty.
                if (adapterView.getAdapter().getItem(position) != null) {
                    ForumRecommendInfo info = (ForumRecommendInfo) adapterView.getAdapter().getItem(position);
                    if (!TextUtils.isEmpty(info.getUrl())) {
                        UIHelper.viewThread(getActivity(), info.getId(), "", "", 0);
                    }
                }
            }
        });
        // Pull-down reloads page 1 in replace mode and sets mNeedReload so this result is not
        // dropped by the gate in onLoadFinished.
        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 0;
                isRefresh = true;
                mNeedReload = true;
                params.put("page", String.valueOf(++page));
                String url = UriUtil.buildUri(SECTION_PATH, params).toString();
                loader.setUrl(url);
                loader.setNeedRequest();
                loader.onRemoteLoad();

                // Shows the failed-post hint while a failed draft exists for this fid; otherwise
                // hides the hint and clears the stored drafts.
                if (PreferencesUtil.hasFailedTopicDraft(context, fid)) {
                    activity.showTopicDraftHint();
                } else {
                    activity.hideHintNoAnimation();
                    clearTopicDrafts();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up requests the next page and switches to append mode.
                isRefresh = false;
                params.put("page", String.valueOf(++page));
                String url = UriUtil.buildUri(SECTION_PATH, params).toString();
                loader.setUrl(url);
                loader.onRemoteLoad();
            }
        });

        AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // 滑动停止时，最后可见的item超过了开始滑动时的位置
                        if (view.getLastVisiblePosition() > lastVisiblePosition) {
                            // 显示出现回到顶部提示
                            if (!PreferencesUtil.getBoolean(context, "back_top_hint_forumview", false)) {
                                backTopHint.setVisibility(View.VISIBLE);
                                backTopHint.startAnimation(backTopAnimation);
                            }
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        // 记录当前最后可见的item
                        lastVisiblePosition = view.getLastVisiblePosition();
                        break;
                    case SCROLL_STATE_FLING:
                        break;
                }

                // Last visible index plus one equal to the item count means the final row, header
                // included, is on screen; for example 22 items with index 21 visible. Once
                // scrolling stops there, the next page is requested in append mode.
                if (lastVisibleItem + 1 == totalItemCount) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        isRefresh = false;
                        params.put("page", String.valueOf(++page));
                        String url = UriUtil.buildUri(SECTION_PATH, params).toString();
                        loader.setUrl(url);
                        loader.onRemoteLoad();
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Reads the position from listView rather than the view argument; both refer to
                // the refreshable list.
                lastVisibleItem = listView.getLastVisiblePosition(); //可看到的最后一条
                SectionFragment.this.totalItemCount = totalItemCount;
            }
        };

        pullToRefreshList.setOnScrollListener(onScrollListener);

        // The sticky list sits inside the header; its footer holds the more/fewer toggle text.
        stickyListView = (ListView) stickyHead.findViewById(R.id.forum_sticky);
        stickyAdapter = new ForumStickyAdapter(context, stickyDisplayList);
        stickyListView.addFooterView(stickyFoot);
        stickyListView.setAdapter(stickyAdapter);
        stickyListView.setDividerHeight(0);
        stickyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (adapterView.getAdapter().getItem(position) != null) {
                    SectionInfo.ForumStickyInfo info = (SectionInfo.ForumStickyInfo) adapterView.getAdapter().getItem(position);
                    UIHelper.viewThread(context, info.getId(), "", "", 0);
                }
            }
        });
        stickyFootText = (TextView) stickyFoot.findViewById(R.id.sticky_foot);
        stickyFootText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle is driven by the footer's current text: "more" expands to the full
                // list, any other text collapses back through updateStickyDisplay.
                if (stickyFootText.getText().toString().equals(getString(R.string.more))) {
                    expandStickyList();
                } else {
                    updateStickyDisplay();
                }
            }
        });
        pullToRefreshList.getRefreshableView().setAdapter(forumListAdapter);

        // First request: page goes from 0 to 1, and sectionUri is replaced by the built request
        // Uri.
        params.put("page", String.valueOf(++page));
        sectionUri = UriUtil.buildUri(SECTION_PATH, params);
        // Created here so it already exists when onActivityCreated calls initLoader, which asks
        // onCreateLoader for this instance.
        loader = new SectionLoader(context, sectionUri.toString());
        loader.setNeedRequest();

        if (PreferencesUtil.hasFailedTopicDraft(context, fid)) {
            // 显示帖子发布失败提示
            activity.showTopicDraftHint();
        } else {
            activity.hideHintNoAnimation();
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The action bar is configured only once per fragment instance.
        if (actionBar == null) {
            initCustomActionBar();
        }
        // Registers this fragment as callbacks for LOADER_ID; onCreateLoader hands back the loader
        // built in onCreateView.
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming opens the result gate again.
        mNeedReload = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A result delivered while paused is dropped once, after which the flag is set back to
        // true.
        mNeedReload = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mNeedReload = true;
    }

    //初始化自定义actionbar
    protected void initCustomActionBar() {
        UiUtil.setMiuiStatusBarLightMode(getActivity().getWindow(), true);
        // The action bar belongs to the host ForumViewActivity; this fragment only styles it and
        // sets its listeners.
        actionBar = ((ForumViewActivity) getActivity()).getCustomActionBar();
        actionBar.setBottomLineVisible(true);
        actionBar.hideStatusBar();
        actionBar.showLeftBlackIcon();
        actionBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against the click arriving after the fragment has been detached.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        actionBar.setRightTitle(R.string.filter_module);
        actionBar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current params go to the filter screen under "forum_params"; its answer
                // comes back through onActivityResult with REQUEST_GET_FILTER.
                startActivityForResult(new Intent(getActivity(), ForumFilterActivity.class).putExtra("forum_params", params), REQUEST_GET_FILTER);
                // Leaves the loader without a URL until onActivityResult sets a new one.
                loader.clearUrl();
            }
        });
        actionBar.setRightTitleColor(R.color.black);
        actionBar.setRightTitleSize(R.dimen.fontSizePx36);
        actionBar.setTitleColor(R.color.black);
    }

    /**
     * Builds a new drop menu titled with the forum name and fills its grid with the subforum
     * types, padded with empty headers to a multiple of COLUMN_COUNT; for example 7 types give
     * residue 1, so 2 pads make 9, while residue 0 adds none. With no subforums, any existing
     * center view is hidden instead.
     */
    private void showForumDropMenu(SectionInfo.ForumHeaderInfo[] subforums) {
        final DropMenu dropMenu = new DropMenu(context);
        if (subforums != null && subforums.length > 0) {
            List<SectionInfo.ForumHeaderInfo> subforumsAll = new ArrayList<>(Arrays.asList(subforums));
            int residue = subforumsAll.size() % COLUMN_COUNT;
            for (int i = 0; i < COLUMN_COUNT - residue && residue != 0; i++) {
                subforumsAll.add(new SectionInfo.ForumHeaderInfo());
            }

            dropMenu.setTitle(getForumTitle());
            dropMenu.getTitle().setTextColor(getResources().getColor(R.color.black));
            DropMenuAdapter adapter = new DropMenuAdapter(getActivity());
            adapter.addAll(subforumsAll);
            dropMenu.setAdapter(adapter);
            dropMenu.setOnDropItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // Only items with a non-empty typeid start a load, so padding cells just close
                    // the menu; a pick sets typeid, resets to page 1 in replace mode and shows the
                    // chosen name as the title.
                    if (parent.getAdapter().getItem(position) != null && StringUtils.notEmpty(((SectionInfo.ForumHeaderInfo) parent.getAdapter().getItem
                            (position)).getTypeid())) {
                        final SectionInfo.ForumHeaderInfo info = (SectionInfo.ForumHeaderInfo) parent.getAdapter().getItem(position);
                        final String typeid = info.getTypeid();
                        params.put("typeid", typeid);
                        page = 1;
                        params.put("page", String.valueOf(page));
                        final String url = UriUtil.buildUri(SECTION_PATH, params).toString();
                        isRefresh = true;
                        dropMenu.setTitle(info.getName());
                        loader.setUrl(url);
                        loader.onRemoteLoad();
                    }
                    dropMenu.dismissWindow();
                }
            });
            // Called for every result, so each load replaces the center view with a freshly built
            // menu.
            actionBar.setCustomCenterView(dropMenu);
        } else if (actionBar.getCustomCenterView() != null) {
            actionBar.getCustomCenterView().setVisibility(View.GONE);
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_ID:
                return loader;
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {

        if (!mNeedReload) {
            mNeedReload = true;
            return;
        }

        switch (loader.getId()) {
            case LOADER_ID:
                // data is what SectionLoader.parseContent returned, which is null when the
                // response could not be parsed.
                handleSectionInfo((SectionInfo) data);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }


    /**
     * Applies one result: header and type info, sticky posts on page 1, the subforum menu and the
     * thread list; a null result instead sets up the empty view.
     */
    private void handleSectionInfo(SectionInfo info) {
        if (info != null) {
            // 更新结果
            forumHeader = info.getForum();
            forumType = info.getForumType();

            if (page == 1) { // 精华帖只在第1页时更新
                // Keeps the result's own list; the displayed subset is copied out of it in
                // updateStickyDisplay.
                allStickyList = info.getSticky();
                updateStickyDisplay();

            }
            showSubforums(info);
            // Replace mode swaps in the whole result list; append mode adds only the items not
            // already shown.
            if (isRefresh) {
                updateRecommendList(info.getList());
            } else {
                appendRecommendList(info.getList());
            }

            // 刷新完成，隐藏刷新控件
            pullToRefreshList.onRefreshComplete();
            emptyLayout.setVisibility(View.GONE);
            pullToRefreshList.setVisibility(View.VISIBLE);
        } else {
            if (!Utils.Network.isNetWorkConnected(getActivity())) {
                // The ListView shows emptyLayout in place of its rows only while its adapter is
                // empty; offline, the hint asks the user to tap, which reloads page 1.
                pullToRefreshList.getRefreshableView().setEmptyView(emptyLayout);
                emptyHintView.setText(getString(R.string.click_to_fresh));
            } else if (recommendList == null) {
                pullToRefreshList.getRefreshableView().setEmptyView(emptyLayout);
                emptyHintView.setText(getString(R.string.no_data));
            }
        }

        // The refresh indicator is also stopped after a failed load so it does not keep spinning.
        if (isRefresh || info == null) {
            pullToRefreshList.onRefreshComplete();

        }

    }

    private void showSubforums(SectionInfo info) {
        showForumDropMenu(info.getSubforums());
    }

    /**
     * More than three sticky posts shows the first three with a "more" footer and a down arrow;
     * one to three shows all with the footer hidden; none hides the whole sticky area. For
     * example, 5 posts show 3 until "more" expands them to 5.
     */
    private void updateStickyDisplay() {
        stickyContainer.setVisibility(View.VISIBLE);
        stickyFootText.setVisibility(View.VISIBLE);
        if (allStickyList.size() > 3) {
            stickyDisplayList.clear();
            for (int i = 0; i <3; i++) {
                stickyDisplayList.add(allStickyList.get(i));
            }
            stickyAdapter.notifyDataSetChanged();
            stickyFootText.setText(getString(R.string.more));
            Drawable moreArrow = ContextCompat.getDrawable(getActivity(), R.drawable.more_arrow_down);
            // The arrow drawable gets explicit 27 px square bounds, which setCompoundDrawables
            // needs, and 18 px padding from the text.
            moreArrow.setBounds(0, 0, 27, 27);
            stickyFootText.setCompoundDrawables(null, null, moreArrow, null);
            stickyFootText.setCompoundDrawablePadding(18);
        } else if (allStickyList.size() != 0) {
            stickyDisplayList.clear();
            stickyDisplayList.addAll(allStickyList);
            stickyAdapter.notifyDataSetChanged();
            stickyFootText.setVisibility(View.GONE);
        } else {
            stickyContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows every sticky post and flips the footer to "fewer" with an up arrow; the next footer
     * tap collapses the list through updateStickyDisplay.
     */
    private void expandStickyList() {
        stickyDisplayList.clear();
        stickyDisplayList.addAll(allStickyList);
        stickyAdapter.notifyDataSetChanged();
        stickyFootText.setText(getString(R.string.fewer));
        Drawable moreArrow = ContextCompat.getDrawable(getActivity(), R.drawable.more_arrow_up);
        moreArrow.setBounds(0, 0, 27, 27);
        stickyFootText.setCompoundDrawables(null, null, moreArrow, null);
        stickyFootText.setCompoundDrawablePadding(18);
    }

    /**
     * An empty result leaves one placeholder item whose ad type is "replace" instead of an empty
     * list; the stored topic drafts are cleared after each replace.
     */
    private void updateRecommendList(List<ForumRecommendInfo> data) {
        recommendList.clear();
        recommendList.addAll(data);
        if (recommendList.isEmpty()) {
            ForumRecommendInfo dummy = new ForumRecommendInfo();
            dummy.setAdType("replace");
            recommendList.add(dummy);
        }
        forumListAdapter.notifyDataSetChanged();
        clearTopicDrafts();
    }

    private void clearTopicDrafts() {
        // Starts ClearTopicDraftTask on AsyncTask's background executor.
        new ClearTopicDraftTask(context).execute();
    }

    /**
     * Deletes rows of the post-topic provider whose FID column equals the first argument. A
     * SoftReference holds the context so the task does not keep it strongly; it returns false
     * without deleting when the context is gone or the fid is missing or empty.
     */
    private static class ClearTopicDraftTask extends AsyncTask<String, Void, Object> {
        SoftReference<Context> contextRef;

        public ClearTopicDraftTask(Context context) {
            contextRef = new SoftReference<>(context);
        }

        @Override
        protected Object doInBackground(String... fids) {
            if (contextRef == null || contextRef.get() == null || fids == null || fids.length == 0) return false;
            ContentResolver contentResolver = contextRef.get().getContentResolver();
            String fid = fids[0];
            if (StringUtils.isEmpty(fid)) return false;
            contentResolver.delete(BbsProvider.sPostTopicUri, ForumRecommendInfo.FID + "=?", new String[]{fid});
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // do nothing
        }
    }

    /**
     * Grid cells of the drop menu: padding cells, which have a null name, get the "normal"
     * backgrounds, and the last column gets the right-side background; with 3 columns that is
     * positions 2, 5 and 8.
     */
    private class DropMenuAdapter extends ArrayAdapter<SectionInfo.ForumHeaderInfo> {
        public DropMenuAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled view when one is offered and inflates a new cell otherwise.
            final View rootView = null == convertView ? LayoutInflater.from(getActivity()).inflate(R.layout.drop_menu_item, parent, false)
                    : convertView;
            SectionInfo.ForumHeaderInfo forumHeaderInfo = getItem(position);
            ((TextView) rootView.findViewById(R.id.drop_menu_content)).setText(forumHeaderInfo.getName());
            if (forumHeaderInfo.getName() == null) {
                rootView.setBackgroundResource(position % COLUMN_COUNT == COLUMN_COUNT - 1 ? R.drawable.grid_item_right_bg_normal : R.drawable
                        .grid_item_left_bg_normal);
            } else {
                rootView.setBackgroundResource(position % COLUMN_COUNT == COLUMN_COUNT - 1 ? R.drawable.grid_item_right_bg : R
                        .drawable.grid_item_left_bg);
            }
            return rootView;
        }
    }

    private String getForumTitle() {
        // Falls back to the default feedback title until a result has supplied the forum header.
        return forumHeader != null ? forumHeader.getName() : getActivity().getResources().getString(R.string.title_new_feedback);
    }

    private String getForumIcon() {
        // Prefers the forum type's icon, then the header's icon, and gives an empty string when
        // neither is known.
        return null != forumType ? forumType.icon : (forumHeader != null ? forumHeader.getIcon() : "");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the login listener added by the compose button so it does not outlive the
        // view.
        if (accountListener != null) {
            LoginManager.getInstance().removeLoginListener(accountListener);
        }
    }

    /**
     * Drops from the incoming page every item already shown, by equals, then appends the rest;
     * shown A,B plus incoming B,C appends only C. The caller's list is modified in place.
     */
    private void appendRecommendList(List<ForumRecommendInfo> data) {
        List<ForumRecommendInfo> duplicates = new ArrayList<>(data);
        duplicates.retainAll(recommendList);
        data.removeAll(duplicates);
        recommendList.addAll(data);

        forumListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.compose_action_button:
                // Ignores clicks that arrive while the fragment is not attached to its activity.
                if (!isAdded()) break;

                // The listener is registered before the login check, so finishing login later
                // still opens the composer. Any previous listener is removed first, so only one is
                // registered and it is removed in onDestroyView.
                if (accountListener != null) {
                    LoginManager.getInstance().removeLoginListener(accountListener);
                }
                accountListener = new LoginManager.AccountListener() {
                    @Override
                    public void onLogin(String userId, String serviceToken, String security) {
                        // Opens the composer once a login started from the check below completes.
                        FeedbackDetailActivity.startActivity(getActivity(), "621", null);
                    }

                    @Override
                    public void onLogout() {
                    }

                    @Override
                    public void onInvalidAuthonToken() {

                    }

                };

                LoginManager.getInstance().addLoginListener(accountListener);
                // When already logged in, checkLogin lets the composer open right away.
                if (((ForumViewActivity) getActivity()).checkLogin()) {
                    FeedbackDetailActivity.startActivity(getActivity(), "621", null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful filter result with data triggers a reload: status and version go into
        // params and loading restarts from page 1.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_GET_FILTER) {
            if (data != null) {
                String status = data.getStringExtra("status");
                String version = data.getStringExtra("version");
                params.put("status", status);
                params.put("version", version);
                page = 1;
                params.put("page", String.valueOf(page));
                final String url = UriUtil.buildUri(SECTION_PATH, params).toString();
                loader.setUrl(url);
                loader.onRemoteLoad();
            }
        }

        // Still passed to the base class for any request code and result.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
