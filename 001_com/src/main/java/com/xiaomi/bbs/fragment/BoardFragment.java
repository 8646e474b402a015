/*
 * Shows the forum board tab: a header with up to three rolling counters and a hot-board grid,
 * above an expandable list of board categories. Views are built lazily on the first page
 * selection, which also registers an account listener and then requests the board list and top
 * numbers if they are not shown yet. The board list response is stored in BoardDao first, then its
 * hot entries and categories are filled in from that store, and the result reaches the two
 * adapters on the main thread. Login reloads the list, and logout clears the stored boards before
 * reloading.
 */
package com.xiaomi.bbs.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.MainActivity;
import com.xiaomi.bbs.adapter.BoardListAdapter;
import com.xiaomi.bbs.adapter.HotBoardAdapter;
import com.xiaomi.bbs.dao.BoardDao;
import com.xiaomi.bbs.model.ActivityController;
import com.xiaomi.bbs.model.BoardInfo;
import com.xiaomi.bbs.model.BoardInfoList;
import com.xiaomi.bbs.model.HotForumInfo;
import com.xiaomi.bbs.model.NewBbsBoardTopInfo;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.ForumApi;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.TrackUtil;
import com.xiaomi.bbs.widget.FloatButton;
import com.xiaomi.bbs.widget.PlusTextView;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class BoardFragment extends BaseFragment {

    private String TAG = BoardFragment.class.getSimpleName();
    private View rootView;
    private ExpandableListView moreBoard;
    private HotBoardAdapter hotBoardAdapter;
    private BoardListAdapter mAdapter;
    private MainActivity mActivity;
    /**
     * Built once in loadBoard; later calls subscribe again to the same chain instead of rebuilding
     * it.
     */
    private Observable<BoardInfoList> loadBoardTask;
    private TextView globalName0;
    private TextView globalName1;
    private TextView globalName2;
    /**
     * An empty globalValue0 is how onPageSelected tells that the top numbers have not been filled
     * yet.
     */
    private PlusTextView globalValue0;
    private PlusTextView globalValue1;
    private PlusTextView globalValue2;
    /**
     * Registered on the first page selection and removed in onDestroy. Logout deletes the stored
     * board data before reloading so names and sub-forums are not read from the old account's
     * records.
     */
    private LoginManager.AccountListener mAccountListener = new LoginManager.AccountListener() {
        @Override
        public void onLogin(String uid, String securityKey, String xmuasToken) {
            loadBoard();
        }

        @Override
        public void onInvalidAuthonToken() {

        }

        @Override
        public void onLogout() {
            BoardDao.getInstance().delete();
            loadBoard();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MainActivity)activity;
    }

    /**
     * Runs on every selection of this tab. A null rootView marks the first visit, so the cover,
     * listener and views are set up only once. delayInit must run before the checks below, since
     * they dereference mAdapter and globalValue0, which it creates.
     */
    @Override
    public void onPageSelected(int position) {
        TrackUtil.track("2_forum" , null);
        TrackUtil.track2("m" , "" , "bk");
        if (rootView == null) {
            hideCover();

            LoginManager.getInstance().addLoginListener(mAccountListener);

            rootView = getRootView();
            delayInit();
        }
        // No categories means no load has succeeded yet, so each visit retries until one does.
        if (mAdapter.getGroupCount() == 0) {
            loadBoard();
        }
        if (TextUtils.isEmpty(globalValue0.getText().toString())) {
            loadBoardTopNumberTask();
        }
    }

    @Override
    public void onTabClicked() {
        // Jumps back to the top only when the list has more than one visible child, not just the
        // header.
        if (moreBoard != null && moreBoard.getChildCount() > 1) {
            moreBoard.setSelection(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoginManager.getInstance().removeLoginListener(mAccountListener);
    }

    private void loadBoard() {
        if (loadBoardTask == null) {
            // saveToDB must run on the raw result before buildBoardList, because buildBoardList
            // reads sub-forums and names back from BoardDao by fid. After map and cast, every
            // later step sees the BoardInfoList payload.
            loadBoardTask = ForumApi.getBbsBoardList().doOnNext(saveToDB())
                    .map(new Func1<BaseResult, Object>() {
                        @Override
                        public Object call(BaseResult baseResult) {
                            return baseResult.data;
                        }
                    }).cast(BoardInfoList.class).doOnNext(buildHotList()).doOnNext(buildBoardList()).doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    }).observeOn(AndroidSchedulers.mainThread());
        }
        // The null checks let this work even if delayInit has not created the adapters yet.
        // Categories go through updateData and hot boards through replaceData.
        loadBoardTask.subscribe(new Action1<BoardInfoList>() {
            @Override
            public void call(BoardInfoList result) {
                if (hotBoardAdapter == null) {
                    hotBoardAdapter = new HotBoardAdapter(mActivity);
                }
                if (mAdapter == null) {
                    mAdapter = new BoardListAdapter(mActivity);
                }
                mAdapter.updateData(result.getCatList());
                hotBoardAdapter.replaceData(result.getHotList());
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A failed load is only printed; the list stays empty and the next page selection
                // tries again.
                throwable.printStackTrace();
            }
        });
    }

    @NonNull
    private Action1<BaseResult> saveToDB() {
        return new Action1<BaseResult>() {
            @Override
            public void call(BaseResult baseResult) {
                if (baseResult != null && baseResult.data instanceof BoardInfoList) {
                    BoardDao.getInstance().saveToDB((BoardInfoList) baseResult.data);
                }
            }
        };
    }

    @NonNull
    private Action1<BoardInfoList> buildBoardList() {
        return new Action1<BoardInfoList>() {
            @Override
            public void call(BoardInfoList boardInfoList) {
                List<BoardInfo> catList = boardInfoList.getCatList();
                BoardDao boardDao = BoardDao.getInstance();
                for (BoardInfo group : catList) {
                    group.setForumsList(boardDao.getSubForums(group.getFid()));
                    group.setName(boardDao.getName(group.getFid()));
                }
            }
        };
    }

    @NonNull
    private Action1<BoardInfoList> buildHotList() {
        return new Action1<BoardInfoList>() {
            @Override
            public void call(BoardInfoList boardInfoList) {
                List<HotForumInfo> hotList = boardInfoList.getHotList();
                List<BoardInfo> boards = boardInfoList.getForumList();
                for(HotForumInfo hot : hotList) {
                    BoardDao boardDao = BoardDao.getInstance();
                    for (BoardInfo info : boards) {
                        if (hot.forumId.equals(info.getFid())) {
                            hot.name = info.getName();
                            hot.fup = info.getFup();
                            hot.icon_app = boardDao.getGroupIcon(hot.fup);
                            hot.navimg = boardDao.getForumIcon(hot.forumId);
                        }
                    }
                }
            }
        };
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.board_fragment;
    }

    /**
     * The header is inflated without a parent and added as a list header, so the counters and hot
     * grid scroll with the category list.
     */
    private void delayInit() {
        moreBoard = (ExpandableListView) rootView.findViewById(R.id.more_board);
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.board_fragment_header, null, false);
        moreBoard.addHeaderView(headerView);
        rootView.findViewById(R.id.header1).setBackgroundColor(Color.parseColor("#ff6600"));
        rootView.findViewById(R.id.title_bar_home).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.title_right_bar).setVisibility(View.INVISIBLE);
        ((TextView) rootView.findViewById(R.id.title_bar_title)).setText("版块");

        globalName0 = (TextView) headerView.findViewById(R.id.global_count_name0);
        globalName1 = (TextView) headerView.findViewById(R.id.global_count_name1);
        globalName2 = (TextView) headerView.findViewById(R.id.global_count_name2);

        globalValue0 = (PlusTextView) headerView.findViewById(R.id.global_count_value0);
        globalValue1 = (PlusTextView) headerView.findViewById(R.id.global_count_value1);
        globalValue2 = (PlusTextView) headerView.findViewById(R.id.global_count_value2);

        // All three counters share the same rolling duration of 1500.
        globalValue2.setRollingDuration(1500);
        globalValue1.setRollingDuration(1500);
        globalValue0.setRollingDuration(1500);

        GridView hotBoardGridView = (GridView) headerView.findViewById(R.id.hot_board);
        hotBoardAdapter = new HotBoardAdapter(mActivity);
        hotBoardGridView.setAdapter(hotBoardAdapter);

        mAdapter = new BoardListAdapter(mActivity);
        moreBoard.setAdapter(mAdapter);
        moreBoard.setBackgroundColor(0xfff6f6f6);
        moreBoard.setDivider(getResources().getDrawable(R.color.transparent));
        // From API 19 the toolbar is padded by the status bar height and grown by the same amount,
        // so its content sits below the status bar without losing height.
        if (Build.VERSION.SDK_INT >= 19) {
            View toolBar = rootView.findViewById(R.id.toolbar);
            toolBar.setPadding(0, Device.STATUS_BAR_HEIGHT, 0, 0);
            toolBar.getLayoutParams().height += Device.STATUS_BAR_HEIGHT;
        }

        initActivity(ActivityController.getInstance());
    }

    @Override
    public void onResume() {
        super.onResume();
        setCoverTitle("版块");
        // Replays the counter animation only when this fragment is the selected tab, its views
        // exist, and globalValue1 holds more than one character, meaning the numbers have loaded.
        if(mActivity.getCurrentSelected() == mActivity.getPosition(this) && rootView!=null && globalValue1.getText().length()> 1){
            globalValue1.startRolling(true);
            globalValue0.startRolling(true);
            globalValue2.startRolling(true);
        }
    }

    /**
     * Fills the three header slots from the first three list items by index; extra items are
     * ignored, and a shorter list leaves the remaining slots empty. For example, a two-item list
     * fills slots 0 and 1 only. If the payload is not a List, nothing changes. Failures are only
     * logged.
     */
    private void loadBoardTopNumberTask() {
        ForumApi.getBoardTopNumbers().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BaseResult>() {
            @Override
            public void call(BaseResult baseResult) {
                if (baseResult.data instanceof List) {
                    List<NewBbsBoardTopInfo> topInfoList = (List) baseResult.data;
                    int size = topInfoList.size();
                    for (int i = 0; i < size; i++) {
                        NewBbsBoardTopInfo topInfo = topInfoList.get(i);
                        if (i == 0) {
                            globalValue0.setText(topInfo.getAmount());
                            globalValue0.startRolling(true);
                            globalName0.setText(topInfo.getName());
                        } else if (i == 1) {
                            globalValue1.setText(topInfo.getAmount());
                            globalValue1.startRolling(true);
                            globalName1.setText(topInfo.getName());
                        } else if (i == 2) {
                            globalValue2.setText(topInfo.getAmount());
                            globalValue2.startRolling(true);
                            globalName2.setText(topInfo.getName());
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LogUtil.e(TAG, throwable);
            }
        });
    }

    private void initActivity(ActivityController instance) {
        ActivityController.ActivityPref activityPref = instance.getActivityPref();
        // The floating button is added only when the preference's float_icon_views list names this
        // fragment's simple class name.
        if (activityPref!=null && activityPref.float_icon_views!=null && activityPref.float_icon_views.contains(this.getClass().getSimpleName())) {
            new FloatButton((FrameLayout) rootView.findViewById(R.id.frame_layout));
        }
    }
}
