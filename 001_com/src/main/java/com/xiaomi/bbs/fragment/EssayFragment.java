/*
 * Shows a pull-to-refresh list of posts, keeps its items in step with broadcasts from other
 * screens, and reports which rows the user lingered on. A pull or a tab tap calls loadLatestFeeds,
 * which puts new items above the old ones and uses cursorEssay as the anchor. Stopping on the last
 * row calls loadMoreFeeds, which adds older items after the last ordinary one. After login,
 * onScroll watches for ten-row jumps and asks for follow and like states of nearby rows, and
 * requestUserStates writes them into the items. EssayActionReceiver edits the same adapter items
 * and sets dataChanged, so onResume redraws whatever changed while the fragment was away.
 */
package com.xiaomi.bbs.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.MiThemeActivity;
import com.xiaomi.bbs.activity.forum.model.AuthorBean;
import com.xiaomi.bbs.activity.forum.model.CardBean;
import com.xiaomi.bbs.activity.forum.model.EssayData;
import com.xiaomi.bbs.activity.forum.model.EssayRecommendUserInfo;
import com.xiaomi.bbs.activity.forum.model.FeelingBean;
import com.xiaomi.bbs.activity.forum.model.UserEssayData;
import com.xiaomi.bbs.activity.forum.model.UserStatus;
import com.xiaomi.bbs.activity.usercenter.MessageHomeFragment;
import com.xiaomi.bbs.adapter.EssayListAdapter;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.FeedApi;
import com.xiaomi.bbs.model.api.UserApi;
import com.xiaomi.bbs.service.CheckPointService;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.util.mistat.BBSMiStatInterface;
import com.xiaomi.bbs.widget.EmptyLoadingViewPlus;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Acts as its own scroll listener, so the same callbacks drive paging, the pausing of image
 * loading, dwell reporting and batch state fetching.
 */
public class EssayFragment extends SimpleFragment implements AbsListView.OnScrollListener {
    public static final String TAG = EssayFragment.class.getSimpleName();
    /**
     * Not sent with feed requests; it sets how many rows fetchStatesAbove and fetchStatesBelow
     * cover and how far onScroll moves savedFirstVisible after each batch.
     */
    private static final int PAGE_SIZE = 20;

    EssayListAdapter adapter;
    EmptyLoadingViewPlus loadingView;
    PtrClassicFrameLayout ptrLayout;
    /**
     * Set in doOnSubscribe and cleared in doAfterTerminate of either feed request; both loaders
     * return early while it is true, so a refresh and a load-more never overlap.
     */
    boolean isLoading;
    private View emptyHeader;
    private Handler emptyHeaderHandler;

    /**
     * dataChanged marks broadcast edits that still need notifyDataSetChanged; hasData is decided
     * at login and gates batch fetching in onScroll; reachedTop is set once fetchStatesAbove walks
     * below index 0 and stops further upward fetching until logout.
     */
    private boolean dataChanged, hasData, isSynced, reachedTop;
    /**
     * savedFirstVisible is the anchor row for ten-row batch detection, savedCount the row count
     * captured at login, and lastFirstVisible the first visible row at login; totalItems is
     * overwritten both by onScroll and by fetchStatesBelow.
     */
    private int savedFirstVisible = 0, savedCount = 0, totalItems = 0,lastFirstVisible = 0;
    /**
     * Lets one exact ten-row upward jump fire a single request; it is set again as soon as the
     * upward distance is anything other than ten.
     */
    boolean canLoadMore = true;

    /**
     * Modes sent to FeedApi.feedList: 1 for a first load with thread id "0", 2 for items after a
     * given thread that are appended, 3 for items placed above the list relative to cursorEssay.
     */
    private final int modeInitial = 1, modeLoadMore = 2, modeCursor = 3;
    /**
     * Filled in by onScroll; onScrollStateChanged uses them to tell that the last row is visible
     * and to bound the rows reported as seen.
     */
    private int lastVisiblePosition = 0, scrollTotal = 0;

    private EssayActionReceiver actionReceiver;
    private CheckPointHandler checkPointHandler;

    private ListView listView;
    private View messageTip;
    Integer[] messageCounts;
    /**
     * Anchor for the next pull: the first item that has a feeling, is not in removedThreadIds and
     * whose isRec is not 1. While it is null the next pull uses the initial mode.
     */
    private EssayData cursorEssay = null;

    /**
     * Non-null while a feed request runs; each request's terminate hook sets it back to null.
     */
    Subscription feedSubscription;
    /**
     * How long the list must rest before the visible thread ids are reported; any new scroll state
     * change cancels the pending report.
     */
    private long scrollDelayMillis = 5000L;
    /**
     * Thread ids of posts put in locally by the add broadcast; refresh results drop items with
     * these ids, so a post already shown at the top is not inserted again, and these ids are never
     * picked as the cursor.
     */
    private ArrayList<String> removedThreadIds = new ArrayList<>();


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered at attach and removed in onDestroy, so the list keeps taking broadcast
        // updates while the fragment is paused or hidden.
        actionReceiver = new EssayActionReceiver(context);
        actionReceiver.registerActions();
        checkPointHandler = new CheckPointHandler(context);
        // Forces an opaque white tint while this page is active; onPageSelected and onResume set
        // the same colour again.
        if (context instanceof MiThemeActivity){
            MiThemeActivity themeActivity = (MiThemeActivity)context;
            if (themeActivity != null && themeActivity.tintManager != null){
                themeActivity.tintManager.setTintColor(Color.argb(255, 255, 255, 255));
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.essay_list_layout, container, false);
        // Added together with the view and removed in onDestroy, so every login and logout during
        // the fragment's life fetches or clears per-user states.
        LoginManager.getInstance().addLoginListener(accountListener);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View root){
        // Inflated once and reused; its visibility also records whether it is attached as a list
        // header, with GONE meaning it is detached.
        emptyHeader = View.inflate(root.getContext(), R.layout.essay_list_empty_header, null);
        ((TextView)root.findViewById(R.id.title_bar_title)).setText("微帖");
        root.findViewById(R.id.title_bar_send_btn).setVisibility(View.GONE);
        root.findViewById(R.id.title_right_bar).setPadding(0,0,0,0);
        RelativeLayout messageBtn = (RelativeLayout)root.findViewById(R.id.title_bar_message);
        messageBtn.setVisibility(View.VISIBLE);

        messageBtn.setOnClickListener(v -> {
            // The cast needs the host to be an AccountActivity; the message page opens, and the
            // click is counted, only when checkLogin returns true.
            if (((AccountActivity) getContext()).checkLogin()) {
                Utils.DispatchAction.toFragment(v, MessageHomeFragment.class.getName(), null);
                BBSMiStatInterface.recordCountEvent("mthread_message", "click");
            }
        });
        messageTip = root.findViewById(R.id.title_bar_message_tip);

        root.findViewById(R.id.title_bar_home).setVisibility(View.INVISIBLE);

        listView = (ListView) root.findViewById(R.id.list_view);
        ptrLayout = (PtrClassicFrameLayout) root.findViewById(R.id.ptrLayout);
        adapter = new EssayListAdapter(getContext());
        listView.setAdapter(adapter);
        loadingView = (EmptyLoadingViewPlus) root.findViewById(R.id.loading);

        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull may start only while the list is at its top; once started it goes
                // straight into loadLatestFeeds, whose terminate hook ends the refresh animation.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadLatestFeeds();
            }
        });

        listView.setOnScrollListener(this);
        // Created on the calling thread, so the hide runs on that thread's looper; refresh results
        // post to it to drop the empty-feed header 3000 ms after showing it.
        emptyHeaderHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                listView.removeHeaderView(emptyHeader);
                emptyHeader.setVisibility(View.GONE);
            }
        };
    }

    @Override
    public void onTabClicked() {
        // Before the view exists nothing happens to the list; afterwards it jumps to the top,
        // starts a pull (which runs loadLatestFeeds through the handler) and refreshes the message
        // badge.
        if (listView != null){
            listView.setSelection(0);
            ptrLayout.autoRefresh();
            fetchMessageCount();
        }

        BBSMiStatInterface.recordCountEvent("mthread_refresh", "click");
    }

    @Override
    public void onPageSelected(int position) {
        // Restores the white tint and counts the event every time this page is selected.
        super.onPageSelected(position);
        if (getContext() instanceof MiThemeActivity){
            ((MiThemeActivity)getContext()).setTintColor(Color.argb(255, 255, 255, 255));
        }

        BBSMiStatInterface.recordCountEvent("mthread_selected","click");
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getContext() instanceof MiThemeActivity){
            MiThemeActivity activity = (MiThemeActivity)getContext();
            if (activity != null && activity.tintManager != null){
                // The tint is only reapplied while the fragment is added and not hidden, so a
                // hidden tab does not recolour the bar.
                if (isAdded() && !isHidden()){
                    activity.tintManager.setTintColor(Color.argb(255, 255, 255, 255));
                }
            }
        }
        ArrayList<EssayData> list = adapter.getData();
        // A missing or empty list starts a refresh on every resume, which also covers the first
        // display.
        if (list == null || list.isEmpty()) ptrLayout.autoRefresh();
        // Applies edits that broadcasts made while the fragment was not resumed; only the follow
        // branch redraws right away, and only when resumed and visible.
        if (dataChanged) {
            dataChanged = false;
            adapter.notifyDataSetChanged();
        }

        fetchMessageCount();

        // 仅在fragment显示时记录页面开始
        if(isAdded() && !isHidden()){
            recordPageStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // 仅在fragment显示时记录页面结束
        if(isVisible()){
            recordPageEnd();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing or hiding inside the same activity does not pass through onResume or onPause, so
        // page timing is also started and ended here, paired by TAG.
        if(!hidden){
            recordPageStart();
        }else{
            recordPageEnd();
        }
    }

    @Override
    public void recordPageStart(){
        BBSMiStatInterface.recordPageStart(getActivity(),TAG);
    }

    @Override
    public void recordPageEnd(){
        BBSMiStatInterface.recordPageEnd(getActivity(),TAG);
    }

    private void loadLatestFeeds() {
        // Skipped entirely while a load is running. Without a cursor it asks for mode 1 with
        // thread "0"; with one it asks for mode 3 with the cursor's thread id. A user with no id
        // is sent as "0".
        if (!isLoading) {
            String threadId = "0", userId;
            int mode = modeInitial;
            // Example: if the last refresh left thread T as the first ordinary item, this pull
            // sends mode 3 with T.
            if (cursorEssay != null) {
                FeelingBean feeling = cursorEssay.getFeeling();
                threadId = feeling.getThreadId();
                mode = modeCursor;
            }
            userId = LoginManager.getInstance().getUserId();
            if (TextUtils.isEmpty(userId)) userId = "0";
            String finalThreadId = threadId;
            // doOnSubscribe sets isLoading before the request goes out, and startLoading is told
            // whether the list already has rows, so it can pick its loading style.
            feedSubscription = FeedApi.feedList(userId, mode, finalThreadId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(() -> {
                        isLoading = true;
                        loadingView.startLoading(!adapter.isEmpty());
                    })
                    .doAfterTerminate(() -> {
                        feedSubscription = null;
                        isLoading = false;
                        ptrLayout.refreshComplete();
                        loadingView.stopLoading(!adapter.isEmpty());
                    })
                    .subscribe(new Observer() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed request leaves the list as it was; only the terminate hook
                            // runs.
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(Object o) {
                            handleResult((BaseResult) o);
                        }

                        public void handleResult(BaseResult result) {
                            // A null result, or data of any other type, is ignored.
                            if (result != null && result.data instanceof UserEssayData) {
                                UserEssayData essay = (UserEssayData) result.data;
                                ArrayList<EssayData> list = adapter.getData();
                                List<EssayData> newData = essay.getFeelings();
                                List<EssayData> removeList = new ArrayList<>();
                                // Items for threads added locally by the add broadcast are dropped
                                // before they are merged or considered as the cursor.
                                for (EssayData data : newData) {
                                    if (removedThreadIds.contains(data.getFeeling().getThreadId())) removeList.add(data);
                                }
                                newData.removeAll(removeList);
                                // Takes the anchor from the fresh items first; if all of them are
                                // recommended or removed, it falls back to the current list, and
                                // stays null only when neither has an ordinary item.
                                cursorEssay = findCursorEssay(newData);
                                if (cursorEssay == null){
                                    cursorEssay = findCursorEssay(list);
                                }
                                // Cancels a hide still pending from an earlier refresh, so the
                                // 3000 ms timer starts over from this result.
                                emptyHeaderHandler.removeCallbacksAndMessages(null);
                                // Type 0 detaches the header at once; any other type attaches it
                                // if detached and schedules its removal. The GONE check keeps the
                                // same header view from being added twice.
                                if (essay.getType() == 0){
                                    listView.removeHeaderView(emptyHeader);
                                    emptyHeader.setVisibility(View.GONE);
                                }else{
                                    if (emptyHeader.getVisibility() == View.GONE){
                                        listView.addHeaderView(emptyHeader);
                                        emptyHeader.setVisibility(View.VISIBLE);
                                    }
                                    emptyHeaderHandler.sendEmptyMessageDelayed(0, 3000);
                                }
                                // New items go in at index 0, above existing rows, in the order
                                // the response gave them.
                                list.addAll(0, newData);
                                adapter.updateData(list);
                            }
                        }
                    });
        }
    }

    /**
     * Returns the first item in list order that qualifies as cursor, or null for a null or empty
     * list or when none qualifies. Example: for [recommended, removed, A, B] it returns A.
     */
    private EssayData findCursorEssay(List<EssayData> list) {
        if (list != null && !list.isEmpty()) {
            for (EssayData data : list) {
                final FeelingBean feelingBean = data.getFeeling();
                if (feelingBean != null) {
                    String threadId = feelingBean.getThreadId();
                    if (!removedThreadIds.contains(threadId) && data.getIsRec() != 1)
                        return data;
                }
            }
        }
        return null;
    }

    /**
     * Scans backwards from the last item, down to index 1, for one whose isRec is 0 and returns
     * the first one found, or null.
     */
    private EssayData findLastNormalEssay(List<EssayData> list) {
        EssayData target = null;
        for (int i = list.size() - 1; i > 0; i--) {
            if (list.get(i).getIsRec() == 0) {
                target = list.get(i);
                break;
            }
        }
        return target;
    }

    private void loadMoreFeeds() {
        // Asks for mode 2 with the thread id of the last ordinary item; nothing is requested while
        // another load runs, when the list is empty, or when no such item is found.
        if (!isLoading) {
            String userId = LoginManager.getInstance().getUserId();
            if (TextUtils.isEmpty(userId)) userId = "0";
            ArrayList<EssayData> list = adapter.getData();
            if (list != null && !list.isEmpty()) {
                final EssayData essayData = findLastNormalEssay(list);
                if (essayData == null) return;
                feedSubscription = FeedApi.feedList(userId, EssayFragment.this.modeLoadMore, essayData.getFeeling().getThreadId())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(() -> {
                            isLoading = true;
                            loadingView.startLoading(true);
                        })
                        .doAfterTerminate(() -> {
                            isLoading = false;
                            loadingView.stopLoading(true);
                            feedSubscription = null;
                        })
                        .subscribe(new Observer() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onNext(Object o) {
                                handleResult((BaseResult) o);
                            }

                            public void handleResult(BaseResult result) {
                                // Appended items are neither checked against removedThreadIds nor
                                // used to move cursorEssay.
                                if (result.data instanceof UserEssayData) {
                                    ArrayList<EssayData> list = adapter.getData();
                                    list.addAll(((UserEssayData) result.data).getFeelings());
                                    adapter.updateData(list);
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        // lastVisiblePosition and scrollTotal come from the latest onScroll; they count list rows,
        // header included. Example: 40 rows, last visible position 39 and state idle, so the next
        // page is requested.
        if (lastVisiblePosition + 1 == scrollTotal && i == OnScrollListener.SCROLL_STATE_IDLE)
            loadMoreFeeds();
        // Every state change cancels the pending report, so ids are sent only after the list has
        // rested for scrollDelayMillis.
        checkPointHandler.removeCallbacksAndMessages(null);
        if (i == OnScrollListener.SCROLL_STATE_FLING) {
            // Fresco's pipeline is paused during a fling and resumed on any other state, so images
            // load while the list is slow or still.
            Fresco.getImagePipeline().pause();
        } else {
            Fresco.getImagePipeline().resume();
            // Gathers thread ids for positions from the first to the last visible row, skipping
            // any position at or beyond adapter.getCount().
            int first = listView.getFirstVisiblePosition();
            int last = lastVisiblePosition;
            ArrayList<String> visibleIds = new ArrayList<>(last - first + 1);
            while (first <= last) {
                if (first < adapter.getCount()) {
                    EssayData data = adapter.getItem(first);
                    visibleIds.add(data.getFeeling().getThreadId());
                }
                first++;
            }
            // The id list travels in msg.obj; CheckPointHandler casts it back and hands it to
            // CheckPointService once the delay has passed.
            Message msg = Message.obtain();
            msg.obj = visibleIds;
            checkPointHandler.sendMessageDelayed(msg, scrollDelayMillis);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires state fetches when the first visible row sits exactly ten rows from
        // savedFirstVisible, but only once hasData was set at login.
        lastVisiblePosition = view.getLastVisiblePosition();
        scrollTotal = totalItemCount;
        totalItems = totalItemCount;
        if(hasData){
            // Upward case: the first visible row is above the one at login and the top was not
            // reached. Example: savedFirstVisible 30, first visible 20, distance 10, so
            // savedFirstVisible becomes 10 and states are fetched from row 10 upward.
            if (view.getFirstVisiblePosition() < lastFirstVisible && !reachedTop) {
                if(savedFirstVisible - view.getFirstVisiblePosition() == 10){
                    if(canLoadMore){
                        // If user scrolls up 10 items in a batch, try to fetch user states
                        savedFirstVisible -= PAGE_SIZE;
                        fetchStatesAbove(adapter.getData(), view.getFirstVisiblePosition() - 10);
                        canLoadMore = false;
                    }
                }else{
                    canLoadMore = true;
                }
            } else if(view.getFirstVisiblePosition() > savedFirstVisible  &&  lastVisiblePosition < savedCount){
                if(view.getFirstVisiblePosition() - savedFirstVisible == 10){
                    // If user scrolls down 10 items in a batch, try to fetch user states
                    fetchStatesBelow(adapter.getData(), view.getFirstVisiblePosition() + 10);
                    savedFirstVisible += PAGE_SIZE;
                }
            }
        }
    }

    /**
     * Called at login; both calls start at the first visible row and so include it twice, but
     * fetchedThreadIds keeps its thread id to a single request.
     */
    private void fetchVisibleStates(){
        ArrayList<EssayData> list = adapter.getData();
        fetchStatesAbove(list, listView.getFirstVisiblePosition());
        fetchStatesBelow(list, listView.getFirstVisiblePosition());
    }

    /**
     * Shared scratch sets: each fetch clears and refills them, and requestUserStates turns them
     * into strings at once, so two calls in a row send separate requests. They are created in
     * onLogin; fetchedThreadIds lasts until logout, so each thread's state is requested once per
     * login.
     */
    private ArrayList<String> requestThreadIds;
    private HashSet<String> requestMiids;
    private HashSet<String> fetchedThreadIds;

    /**
     * Walks from firstVisiblePosition toward index 0, collecting up to capacity items; stepping
     * below 0 sets reachedTop, which stops onScroll from fetching upward again.
     */
    private void fetchStatesAbove(ArrayList<EssayData> list, int firstVisiblePosition){
        requestThreadIds.clear();
        requestMiids.clear();
        ArrayList<EssayData> fetchList = new ArrayList<>();
        int capacity;
        // Capacity is the position itself for 1 to 19, PAGE_SIZE above that, and savedFirstVisible
        // + 21 at 0 or below; under 20 one is added so index 0 is included. Example: position 5
        // gives 6, which reads indices 5 down to 0.
        if (firstVisiblePosition > 0){
            capacity = firstVisiblePosition <= 19 ? firstVisiblePosition : PAGE_SIZE;
        }else{
            capacity = (savedFirstVisible + PAGE_SIZE + 1);
        }
        if (capacity < PAGE_SIZE) capacity += 1;
        for (int i = 0; i < capacity; i++) {
            if (firstVisiblePosition - i < 0) {
                reachedTop = true;
                break;
            }
            // Add items to fetchList
            EssayData data = list.get(firstVisiblePosition - i);
            fetchList.add(data);
            // Add threadIds to fetchedThreadIds and requestThreadIds
            String threadId = "";
            if(data.getFeeling() != null && data.getFeeling().getThreadId() != null &&
                    !TextUtils.isEmpty(data.getFeeling().getThreadId())){
                threadId = data.getFeeling().getThreadId();
            }
            // Add miids to requestMiids
            String miid = "";
            if(data.getAuthor() != null && data.getAuthor().getMiid() != null &&
                    !TextUtils.isEmpty(data.getAuthor().getMiid())){
                miid = data.getAuthor().getMiid();
            }
            // Thread ids already asked for since login are skipped, while author ids are always
            // added; requestMiids is a set, so each author appears once per request.
            if(!fetchedThreadIds.contains(threadId)){
                requestThreadIds.add(threadId);
                fetchedThreadIds.add(threadId);
            }
            requestMiids.add(miid);
        }
        requestUserStates(fetchList);
    }

    /**
     * Walks forward from firstVisiblePosition through the data list, not the rows, and stops at
     * the end of that list.
     */
    private void fetchStatesBelow(ArrayList<EssayData> list, int firstVisiblePosition){
        requestThreadIds.clear();
        requestMiids.clear();
        ArrayList<EssayData> fetchList = new ArrayList<>();
        int capacity = 0;
        // Counts the data list that the rows are read from, so header rows such as emptyHeader
        // are not included.
        totalItems = list.size();
        // Capacity is the remaining count plus one when at most PAGE_SIZE remain, otherwise
        // PAGE_SIZE. Example: 50 items from position 40 gives 11, but the end check stops after
        // indices 40 to 49; a start at or past the end collects nothing.
        if(firstVisiblePosition < totalItems){
            capacity = (totalItems - firstVisiblePosition) <= PAGE_SIZE ?
                    (totalItems - firstVisiblePosition) + 1 : PAGE_SIZE;
        }else{
            capacity = (totalItems - (firstVisiblePosition - PAGE_SIZE)) + 1;
        }
        for (int i = 0; i < capacity; i++) {
            if(firstVisiblePosition + i >= totalItems){
                break;
            }
            // Add items to fetchList
            EssayData data = list.get(firstVisiblePosition + i);
            fetchList.add(data);
            // Add threadIds to fetchedThreadIds and requestThreadIds
            String threadId = data.getFeeling().getThreadId();
            // Add miids to requestMiids
            String miid = data.getAuthor().getMiid();
            // Same rule as upward: each thread id is requested once per login, and every author id
            // goes into the set.
            if(!fetchedThreadIds.contains(threadId)){
                requestThreadIds.add(threadId);
                fetchedThreadIds.add(threadId);
            }
            requestMiids.add(miid);
        }
        requestUserStates(fetchList);
    }

    /**
     * Sends both collections in their toString form, bracketed and comma-separated, and on success
     * writes follow and like states into the items of list, then redraws.
     */
    private void requestUserStates(final ArrayList<EssayData> list){
        LogUtil.d(TAG, requestMiids.toString());
        LogUtil.d(TAG, requestThreadIds.toString());
        FeedApi.fetchState(requestMiids.toString(), requestThreadIds.toString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object o) {
                        BaseResult result = (BaseResult) o;
                        handleResult(result);
                    }

                    public void handleResult(BaseResult result) {
                        // A non-success code leaves the items untouched and skips the redraw; a
                        // success whose data is not UserStatus still redraws.
                        if (result.code == BaseResult.SUCCESS_CODE) {
                            if (result.data instanceof UserStatus) {
                                UserStatus userStatus = (UserStatus) result.data;
                                List<UserStatus.FollowsBean> follows = userStatus.getFollows();
                                List<UserStatus.LikesBean> likes = userStatus.getLikes();
                                for (int i = 0; i < list.size(); i++) {
                                    EssayData data = list.get(i);
                                    // fill follow status
                                    for (int j = 0; j < follows.size(); j++) {
                                        if (TextUtils.equals(data.getAuthor().getMiid(), follows.get(j).getMiid())
                                                && follows.get(j).isFollow()) {
                                            data.getAuthor().setIsFan(1);
                                            break;
                                        }
                                    }
                                    // fill like status
                                    for (int k = 0; k < likes.size(); k++) {
                                        UserStatus.LikesBean likesBean = likes.get(k);
                                        if (TextUtils.equals(data.getFeeling().getThreadId(), likesBean.getThreadId())) {
                                            final FeelingBean.LikeStatusBean likeStatus = data.getFeeling().getLikeStatus();
                                            likeStatus.setIsLike(likesBean.isIsLike());
                                            likeStatus.setLikeCount(likesBean.getLikeCount());
                                        }
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onAttach and onCreateView.
        if (actionReceiver != null) actionReceiver.unregisterActions();
        LoginManager.getInstance().removeLoginListener(accountListener);
    }

    /**
     * Run on logout: clears every like flag, sets each author's fan state to -1 and collapses
     * recommendation lists, then redraws; like counts are left as they are.
     */
    private void resetUserStates() {
        ArrayList<EssayData> datas = adapter.getData();
        if(datas != null && datas.size() != 0){
            for (int i = 0; i < datas.size(); i++) {
                EssayData data = datas.get(i);
                if (data != null && data.getFeeling().getLikeStatus() != null)
                    data.getFeeling().getLikeStatus().setIsLike(false);
                if (data != null && data.getAuthor() != null) data.getAuthor().setIsFan(-1);
                // The recommendation list and the expand flag are reset together, so a collapsed
                // row has nothing left to expand.
                if(data != null && data.recommendInfoList != null && !data.recommendInfoList.isEmpty()){
                    data.recommendInfoList = null;
                    data.expand = false;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * onLogin captures scroll position and row count as the baseline for onScroll's ten-row
     * batches, creates the shared request sets, and fetches states around the visible row when the
     * list has rows.
     */
    private LoginManager.AccountListener accountListener = new LoginManager.AccountListener() {
        @Override
        public void onLogin(String userId, String serviceToken, String security) {
            savedCount = listView.getAdapter().getCount();
            savedFirstVisible = listView.getFirstVisiblePosition();
            lastFirstVisible = savedFirstVisible;
            // Init fetchedThreadIds, requestThreadIds and requestMiids
            if (fetchedThreadIds == null || fetchedThreadIds.size() == 0) {
                fetchedThreadIds = new HashSet<>();
            }
            if (requestThreadIds == null || requestThreadIds.size() == 0) {
                requestThreadIds = new ArrayList<>();
            }
            if (requestMiids == null || requestMiids.size() == 0) {
                requestMiids = new HashSet<>();
            }
            // Only this callback sets hasData to true, so batch fetching in onScroll waits for a
            // login while the list has rows.
            hasData = (listView != null && listView.getAdapter().getCount() != 0);
            if (hasData) fetchVisibleStates();
        }

        @Override
        public void onInvalidAuthonToken() {
        }

        @Override
        public void onLogout() {
            // Turns off batch fetching, lets upward fetching run again, wipes per-user state from
            // the items and empties fetchedThreadIds so the next login asks for every thread
            // again.
            hasData = false;
            reachedTop = false;
            resetUserStates();
            if(fetchedThreadIds != null && fetchedThreadIds.size() != 0){
                fetchedThreadIds.clear();
            } else{
                fetchedThreadIds = new HashSet<>();
            }
        }
    };

    /**
     * 处理列表相关的广播。
     * <p>
     * 关注，取消关注
     * 更新回复数，点赞数・是否点赞的状态
     * 删除、新增微帖，修改卡片
     */
    private class EssayActionReceiver extends BroadcastReceiver {
        /**
         * Held from construction until unregisterActions, which also drops the reference.
         */
        private LocalBroadcastManager broadcastManager;

        EssayActionReceiver(Context context) {
            broadcastManager = LocalBroadcastManager.getInstance(context);
        }

        public void registerActions() {
            // Each action reads its own string extras in onReceive, so senders must use the same
            // action names and extra keys.
            IntentFilter intentFilter = new IntentFilter();
            //关注，取消关注
            intentFilter.addAction("follow_action");
            //更新回帖・回复数
            intentFilter.addAction("reply_action");
            //更新点赞数・是否点赞按钮状态
            intentFilter.addAction("like_action");
            //删除帖子
            intentFilter.addAction("delete_action");
            // add essay
            intentFilter.addAction("add_action");
            // modify card
            intentFilter.addAction("modify_card");

            broadcastManager.registerReceiver(this, intentFilter);
        }

        public void unregisterActions() {
            broadcastManager.unregisterReceiver(this);
            broadcastManager = null;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String tag = EssayFragment.this.getClass().getSimpleName();
            LogUtil.d(tag, intent.getAction());
            LogUtil.d(tag, intent.getExtras().keySet().toString());

            final String action = intent.getAction();
            // Sets isFan to 1 or -1 on every item by that author and clears its recommendation
            // list on unfollow; it also sets follow flags of 1 or 0 inside other items'
            // recommendation lists. It redraws now only when resumed and visible; otherwise
            // onResume does it.
            if (TextUtils.equals(action, "follow_action")) {
                // 处理follow逻辑
                String userId = intent.getStringExtra("follow_user_key");
                boolean follow = intent.getBooleanExtra("is_follow_key", false);
                final ArrayList<EssayData> list = adapter.getData();
                if (list != null) {
                    for (EssayData data : list) {
                        AuthorBean author = data.getAuthor();
                        if (author != null && TextUtils.equals(author.getMiid(), userId)) {
                            author.setIsFan(follow ? 1 : -1);
                            if(!follow){
                                data.recommendInfoList = null;
                            }
                            dataChanged = true;
                        }
                        if(data.recommendInfoList != null){
                            for (EssayRecommendUserInfo info : data.recommendInfoList) {
                                if(TextUtils.equals(info.getMiid(), userId)){
                                    dataChanged = true;
                                    info.setIsFollow(follow ? 1 : 0);
                                }
                            }
                        }
                    }

                    if (dataChanged && isResumed() && isVisible()){
                        dataChanged = false;
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (TextUtils.equals(action, "reply_action")) {
                // 更新回复数
                String threadId = intent.getStringExtra("thread_id_key");
                // A missing count defaults to -1 and is stored as is; the redraw waits for
                // onResume through dataChanged.
                int replyCount = intent.getIntExtra("reply_count_key", -1);
                ArrayList<EssayData> list = adapter.getData();
                if (list != null) {
                    for (EssayData essayData : list) {
                        FeelingBean feelingBean = essayData.getFeeling();
                        if (feelingBean != null && TextUtils.equals(feelingBean.getThreadId(), threadId)) {
                            feelingBean.setReplies(replyCount);
                            dataChanged = true;
                        }
                    }
                }
            } else if (TextUtils.equals(action, "like_action")) {
                String threadId = intent.getStringExtra("thread_id_key");
                // A missing count defaults to -1 and a missing flag to false; only items with a
                // like status are updated.
                int likeCount = intent.getIntExtra("like_count_key", -1);
                boolean isLike = intent.getBooleanExtra("like_status", false);
                final ArrayList<EssayData> list = adapter.getData();
                if (list != null) {
                    for (EssayData data : list) {
                        FeelingBean feelingBean = data.getFeeling();
                        if (feelingBean != null) {
                            final FeelingBean.LikeStatusBean likeStatus = feelingBean.getLikeStatus();
                            if (TextUtils.equals(feelingBean.getThreadId(), threadId) &&
                                    likeStatus != null) {
                                likeStatus.setLikeCount(likeCount);
                                likeStatus.setIsLike(isLike);
                                dataChanged = true;
                            }
                        }
                    }
                }
            } else if (TextUtils.equals(action, "delete_action")) {
                // Removes items whose own thread was deleted, and turns items that embed that
                // thread as a card into a deleted placeholder with forwarding off; the text
                // depends on whether the card type was thread.
                String threadId = intent.getStringExtra("thread_id_key");
                final ArrayList<EssayData> list = adapter.getData();
                if (list != null) {
                    List<EssayData> toRemove = new ArrayList<>();
                    for (EssayData data : list) {
                        FeelingBean feelingBean = data.getFeeling();
                        if (feelingBean != null) {
                            if (TextUtils.equals(feelingBean.getThreadId(), threadId)) {
                                toRemove.add(data);
                            }
                            CardBean cardBean = data.getCard();
                            if (cardBean != null && TextUtils.equals(cardBean.getThreadId(), threadId)) {
                                boolean isThread = TextUtils.equals(cardBean.getType(), "thread");
                                cardBean.setType("deleted");
                                if (isThread)
                                    cardBean.setDeleteText("该主题已被删除！");
                                else
                                    cardBean.setDeleteText("该微帖已被删除！");
                                data.setForward(false);
                                dataChanged = true;
                            }
                        }
                    }
                    // Only removals go through updateData; card-only changes wait for the redraw
                    // in onResume.
                    if (toRemove != null && !toRemove.isEmpty()) {
                        list.removeAll(toRemove);
                        adapter.updateData(list);
                    }
                }
            } else if (TextUtils.equals(action, "add_action")) {
                // Fetches the new post and puts its items at the top, then adds its id to
                // removedThreadIds so later refreshes skip it; dataChanged is set right away,
                // before the response comes back.
                final String threadId = intent.getStringExtra("thread_id_key");
                UserApi.getSingleEssay(threadId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onNext(Object o) {
                                handleResult((BaseResult) o);
                            }

                            public void handleResult(BaseResult result) {
                                if (result != null && result.data instanceof UserEssayData) {
                                    UserEssayData essayData = (UserEssayData) result.data;
                                    ArrayList<EssayData> list = adapter.getData();
                                    list = list == null ? new ArrayList<EssayData>() : list;
                                    list.addAll(0, essayData.getFeelings());
                                    adapter.updateData(list);
                                    removedThreadIds.add(threadId);
                                }
                            }
                        });
                dataChanged = true;
            } else if (TextUtils.equals(action, "modify_card")) {
                // Modify card
                final String cardId = intent.getStringExtra("card_id_key");
                final ArrayList<EssayData> list = adapter.getData();
                if (list != null) {
                    for (EssayData essayData : list) {
                        FeelingBean feelingBean = essayData.getFeeling();
                        if (feelingBean != null && feelingBean.getCardId() != null &&
                                !TextUtils.isEmpty(feelingBean.getCardId()) &&
                                TextUtils.equals(feelingBean.getCardId(), cardId)) {
                            CardBean cardBean = essayData.getCard();
                            boolean isThread = TextUtils.equals(cardBean.getType(), "thread");
                            cardBean.setType("deleted");
                            if (isThread)
                                cardBean.setDeleteText("该主题已被删除！");
                            else
                                cardBean.setDeleteText("该微帖已被删除！");
                            essayData.setForward(false);
                            dataChanged = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds the context weakly so a pending report does not keep it reachable; if the context is
     * gone when the message fires, the report is dropped.
     */
    private class CheckPointHandler extends Handler {
        WeakReference<Context> contextRef;

        CheckPointHandler(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            if (contextRef != null) {
                Context context = contextRef.get();
                if (context != null) {
                    Intent intent = new Intent(context, CheckPointService.class);
                    intent.putStringArrayListExtra("tids_key", (ArrayList<String>) msg.obj);
                    context.startService(intent);
                }
            }
        }
    }

    private void fetchMessageCount() {
        // Only for users who are logged in; a null array is ignored, any other is stored in
        // messageCounts and drives the badge.
        if (LoginManager.getInstance().hasLogin()) {
            UserApi.getMsgCount()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Integer[]>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(Integer[] integers) {
                            handleCounts(integers);
                        }

                        public void handleCounts(Integer[] integers) {
                            if (integers != null) {
                                messageCounts = integers;
                                updateMessageTip(messageCounts);
                            }
                        }
                    });
        }
    }

    private void updateMessageTip(Integer[] counts) {
        // The tip shows only for an array of exactly six counts with at least one positive entry;
        // any other length, or all entries zero or null, hides it. Example: [0,0,2,0,0,0] stops at
        // index 2 with the flag false, so the tip becomes visible.
        boolean isValid = counts != null && counts.length == 6;
        if (isValid) {
            boolean hasMsg = false;
            for (int i = 0; i < counts.length; i++) {
                Integer count = counts[i];
                if (count != null && count > 0) {
                    hasMsg = false;
                    break;
                }
                if (i == counts.length - 1) hasMsg = true;
            }
            if (hasMsg) {
                messageTip.setVisibility(View.GONE);
            } else {
                messageTip.setVisibility(View.VISIBLE);
            }
        } else {
            messageTip.setVisibility(View.GONE);
        }
    }
}
