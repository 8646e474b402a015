/*
 * Shows the forum's board categories in a four-column grid, with a message badge in the title bar.
 * Board data comes from ForumApi when the network is up, or from a bundled assets JSON when it is
 * not. The needsRefresh flag decides when the network observable is rebuilt and subscribed again.
 * It is set on resume, login, logout and load errors, and cleared by markRefreshed. A login
 * listener, registered once in onCreateView and removed in onDestroy, keeps the badge and the
 * refresh flag in step with the account state.
 */
package com.xiaomi.bbs.activity.board;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.MiThemeActivity;
import com.xiaomi.bbs.activity.board.adapter.BoardListAdapter2;
import com.xiaomi.bbs.activity.usercenter.MessageHomeFragment;
import com.xiaomi.bbs.dao.BoardDao;
import com.xiaomi.bbs.fragment.BaseFragment;
import com.xiaomi.bbs.model.BoardInfo;
import com.xiaomi.bbs.model.BoardInfoList;
import com.xiaomi.bbs.model.HotForumInfo;
import com.xiaomi.bbs.model.api.ApiManager;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.ForumApi;
import com.xiaomi.bbs.model.api.UserApi;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.TrackUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BoardFragment extends BaseFragment {
    /**
     * Set in onAttach; it is later used as the context for the adapter, the layout manager and the
     * assets read.
     */
    MiThemeActivity activity;
    private String logTag = BoardFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private View rootView;
    BoardListAdapter2 adapter;
    private ExpandableListView moreBoardList;
    Observable<BoardInfoList> boardListObservable;
    /**
     * True means the next online loadBoards must rebuild boardListObservable and subscribe to it;
     * while it is false, an online loadBoards does nothing.
     */
    boolean needsRefresh;
    private View messageTipView;
    /**
     * Holds the last non-null counts from UserApi.getMsgCount; updateMessageTip reads the array
     * passed to it, not this field.
     */
    Integer[] msgCounts;
    private LoginManager.AccountListener accountListener = new LoginManager.AccountListener() {
        @Override
        public void onLogin(String userId, String serviceToken, String security) {
            needsRefresh = true;
            loadMsgCount();
        }

        @Override
        public void onInvalidAuthonToken() {
        }

        @Override
        public void onLogout() {
            // Clears the stored board data, which fillSubForums and mergeHotForums read from
            // BoardDao, before the next refresh.
            BoardDao.getInstance().delete();
            // Passing null takes the else branch of updateMessageTip, which hides the badge.
            updateMessageTip(null);
            needsRefresh = true;
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MiThemeActivity) activity;
    }

    @Override
    public void onPageSelected(int position) {
        TrackUtil.track("2_forum", null);
        TrackUtil.track2("m", "", "bk");
        // A null rootView means the views are not built yet; once it is set, initViews has also
        // created the adapter. Loading runs only when the grid is empty or a refresh is pending.
        if (rootView != null && (adapter.getItemCount() == 0 || needsRefresh)) {
            loadBoards();
            loadMsgCount();
        }
    }

    @Override
    public void onTabClicked() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
            // Online, this fetches only if needsRefresh is already set; offline, it always reloads
            // the assets copy.
            loadBoards();
        }
        // The list is reset to the top only once it shows more than one child.
        if (moreBoardList != null && rootView != null && moreBoardList.getChildCount() > 1) {
            moreBoardList.setSelection(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoginManager.getInstance().removeLoginListener(accountListener);
    }


    /**
     * Offline, the assets copy is emitted every time, whatever needsRefresh says. Online, nothing
     * is subscribed unless needsRefresh is true. For example, onResume sets the flag, the
     * observable is rebuilt at the first branch, and subscribeBoards runs it.
     */
    private void loadBoards() {
        // Rebuilt when none exists or a refresh is pending, so a stale chain is not reused after
        // login or logout.
        if (boardListObservable == null || needsRefresh) {
             boardListObservable = ForumApi.getBbsBoardList()
                    .compose(resultTransformer()).doOnNext(BoardFragmentUpdateAction.create(this)).doAfterTerminate(BoardFragmentRefreshAction.create(this)).doOnError(BoardFragmentErrorAction.create(this));
        }

        if (!Utils.Network.isNetWorkConnected(getContext())) {
            loadBoardsFromAssets()
                        .compose(resultTransformer())
                        .doOnCompleted(BoardFragmentCallAction.create(this))
                        .subscribe(BoardFragmentInfoListAction.create(this), ErrorPrintAction2.getInstance());
        } else {
            if (needsRefresh && boardListObservable != null) {
                subscribeBoards();
            }
        }

    }

    /**
     * The list is ignored; the parameter only gives the method an Action1-compatible shape.
     */
    void markRefreshed(BoardInfoList list) {
        needsRefresh = false;
    }

    void clearBoardListObservable() {
        boardListObservable = null;
    }

    void onBoardListError(Throwable e) {
        e.printStackTrace();
        // Leaving the flag set makes the next loadBoards call try the network again.
        needsRefresh = true;
    }

    void showOfflineBoards(BoardInfoList list) {
        // Creates the adapter lazily in case this runs before initViews; the whole category list
        // replaces the adapter's data.
        if (adapter == null) {
            adapter = new BoardListAdapter2(activity);
        }
        adapter.updateData(list.getCatList());
    }

    final void subscribeBoards() {
        // Each call subscribes anew to the same stored chain.
        boardListObservable.subscribe(BoardFragmentInfoListAction2.create(this), ErrorPrintAction3.getInstance());
    }

    void showBoards(BoardInfoList list) {
        // Same steps as showOfflineBoards: create the adapter if needed, then replace its data
        // with the category list.
        if (adapter == null) {
            adapter = new BoardListAdapter2(activity);
        }
        adapter.updateData(list.getCatList());
    }

    @NonNull
    private Observable<BaseResult> loadBoardsFromAssets() {
        // Reading and parsing the asset runs on the io scheduler, off the main thread.
        return Observable.create(BoardFragmentSubscribe.create(this)).subscribeOn(Schedulers.io());
    }

    // Offline fallback: emits the board list bundled in the assets
    void emitBoardsFromAssets(Subscriber subscriber) {
        String json = Utils.Assets.getFromAssets(activity, "boardlist.json", "UTF-8");
        // The TypeToken keeps the generic argument, so Gson builds data as a BoardInfoList rather
        // than a generic map. Exactly one item is emitted, then the stream completes.
        subscriber.onNext((BaseResult) ApiManager.gson.fromJson(json,
                new TypeToken<BaseResult<BoardInfoList>>() {}.getType()));
        subscriber.onCompleted();
    }

    Observable applyResultTransform(Observable observable) {
        // Order matters: the raw BaseResult first goes through saveBoardsAction, then is mapped
        // and cast to BoardInfoList (a failed cast ends the stream with an error). The sub-forum
        // and hot-forum steps then run, and observeOn moves delivery to the main thread so
        // subscribers can touch views.
        return observable.doOnNext(saveBoardsAction()).map(BoardFragmentResultMapper.getInstance()).cast(BoardInfoList.class)
                .doOnNext(subForumAction()).doOnNext(hotForumMergeAction()).observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    private Observable.Transformer<BaseResult, BoardInfoList> resultTransformer() {
        return BoardFragmentTransformer.create(this);
    }

    static Object extractData(BaseResult result) {
        // Returns the untyped payload; it is null whenever the result carries no data.
        return result.data;
    }

    @NonNull
    final Action1<BaseResult> saveBoardsAction() {
        return BaseResultConsumer.getInstance();
    }

    static void saveBoards(BaseResult result) {
        // Null results and payloads of any other type are skipped, so nothing is written.
        if (result != null && result.data instanceof BoardInfoList) {
            BoardDao.getInstance().saveToDB((BoardInfoList) result.data);
        }
    }

    @NonNull
    final Action1<BoardInfoList> hotForumMergeAction() {
        return BoardInfoListConsumer.getInstance();
    }

    // Attaches the stored sub forums to each category and fills in missing names
    static void fillSubForums(BoardInfoList list) {
        // Expects a non-null category list; each category's forum list is replaced outright from
        // BoardDao.
        List<BoardInfo> catList = list.getCatList();
        BoardDao boardDao = BoardDao.getInstance();
        for (BoardInfo info : catList) {
            info.setForumsList(boardDao.getSubForums(info.getFid()));
            // A name from the server is kept. For example, a category with fid "2" and an empty
            // name takes boardDao.getName("2").
            if (TextUtils.isEmpty(info.getName())) {
                info.setName(boardDao.getName(info.getFid()));
            }
        }
    }

    @NonNull
    final Action1<BoardInfoList> subForumAction() {
        return BoardInfoListConsumer2.getInstance();
    }

    // Completes each hot forum with name, parent and icons of the matching forum
    static void mergeHotForums(BoardInfoList list) {
        // For each hot forum, every forum is scanned and matched when forumId equals the forum's
        // fid. If several forums match, the last one wins; a hot forum with no match keeps its
        // fields.
        List<HotForumInfo> hotList = list.getHotList();
        List<BoardInfo> forumList = list.getForumList();
        for (HotForumInfo hotForum : hotList) {
            BoardDao boardDao = BoardDao.getInstance();
            for (BoardInfo forum : forumList) {
                if (hotForum.forumId.equals(forum.getFid())) {
                    hotForum.name = forum.getName();
                    hotForum.fup = forum.getFup();
                    // The group icon is looked up by the parent id just copied from the forum,
                    // while the forum icon is looked up by the hot forum's own id.
                    hotForum.icon_app = boardDao.getGroupIcon(hotForum.fup);
                    hotForum.navimg = boardDao.getForumIcon(hotForum.forumId);
                }
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Setup runs only once per fragment instance, so a recreated view does not register the
        // login listener twice. The view returned is the one from super.
        if (rootView == null) {
            hideCover();
            LoginManager.getInstance().addLoginListener(accountListener);
            rootView = getRootView();
            initViews();
        }
        return view;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.board_fragment;
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRecycleView);
        moreBoardList = ((ExpandableListView) rootView.findViewById(R.id.more_board));

        // 初始化标题点
        rootView.findViewById(R.id.title_bar_home).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.title_right_bar).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.title_right_bar).setPadding(0, 0, 0, 0);
        messageTipView = rootView.findViewById(R.id.title_bar_message_tip);
        ImageView sendBtn = (ImageView) rootView.findViewById(R.id.title_bar_send_btn);
        sendBtn.setVisibility(View.GONE);
        View titleBarMessage = rootView.findViewById(R.id.title_bar_message);
        titleBarMessage.setVisibility(View.VISIBLE);
        titleBarMessage.setOnClickListener(BoardFragmentClickListener.create(this));
        TextView titleBarTitle = (TextView)rootView.findViewById(R.id.title_bar_title);
        titleBarTitle.setText("版块");
        // Top padding keeps the content below the status bar.
        rootView.setPadding(0, Device.STATUS_BAR_HEIGHT, 0, 0);
        adapter = new BoardListAdapter2(activity);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 4);
        // Of the four columns, item type 1 spans a full row and type 2 takes one cell, so type-2
        // items sit four to a row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int itemViewType = adapter.getItemViewType(position);
                int spanSize = 0;
                if (itemViewType == 1) {
                    spanSize = 4;
                } else if (itemViewType == 2) {
                    spanSize = 1;
                }
                return spanSize;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    void onMessageClick(View view) {
        // Assumes the host context is an AccountActivity; the message screen opens only when
        // checkLogin returns true.
        if (((AccountActivity) getContext()).checkLogin()) {
            Utils.DispatchAction.toFragment(view, MessageHomeFragment.class.getName(), null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume forces a network reload when online.
        needsRefresh = true;
        loadBoards();
        loadMsgCount();
        setCoverTitle("版块");
    }


    private void loadMsgCount() {
        // Skipped when logged out; counts arrive on the main thread, and a null array is ignored.
        if(LoginManager.getInstance().hasLogin()) {
            UserApi.getMsgCount().observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer[]>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onNext(Integer[] integers) {
                    onMsgCounts(integers);
                }

                public void onMsgCounts(Integer[] integers) {
                    if (integers != null) {
                        msgCounts = integers;
                        updateMessageTip(msgCounts);
                    }
                }
            });
        }
    }

    private void updateMessageTip(Integer[] integers) {
        // The badge shows only for an array of exactly six counts with at least one above zero.
        // For example, {0,0,3,0,0,0} shows it, {0,0,0,0,0,0} hides it, and an array of five hides
        // it.
        if (integers != null && integers.length == 6) {
            boolean isClean = true;
            for (int i = 0; i < integers.length; i ++) {
                if (integers[i] > 0) {
                    isClean = false;
                    break;
                }
            }
            if (isClean) {
                messageTipView.setVisibility(View.GONE);
            } else {
                messageTipView.setVisibility(View.VISIBLE);
            }
        } else {
            messageTipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void recordPageStart() {
    }

    @Override
    public void recordPageEnd() {
    }
}
