/*
 * Displays one forum item, either a thread with its replies or an essay with its replies, and
 * chooses the mode from the content-type extra. The static viewThread/viewEssay overloads build
 * the launch intent. onCreate reads that intent, registers a local broadcast receiver and a login
 * listener, then starts a pull-to-refresh auto-refresh that calls loadData: it fetches the detail,
 * and in thread mode it then fetches the first reply page. Paging state (pageNumber, hasMore, the
 * two loading flags, sortOrder and pidsFilter) is shared by full loads, sort switches and the
 * scroll-triggered loadMoreReplies, so each of these either resets it or advances it. Favor, like,
 * digest, stick, delete and best-answer actions call the server, update local flags and models,
 * and broadcast the change so other screens can refresh.
 */
package com.xiaomi.bbs.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.forum.ForumConstants;
import com.xiaomi.bbs.activity.forum.ForumReplyActivity;
import com.xiaomi.bbs.activity.forum.ForumReplyDetailActivity;
import com.xiaomi.bbs.activity.forum.ForumRowFactory;
import com.xiaomi.bbs.activity.forum.ForumViewerAdapter;
import com.xiaomi.bbs.activity.forum.model.BbsThreadDetail;
import com.xiaomi.bbs.activity.forum.model.BbsThreadDetailInfo;
import com.xiaomi.bbs.activity.forum.model.BbsThreadReplyList;
import com.xiaomi.bbs.activity.forum.model.CardBean;
import com.xiaomi.bbs.activity.forum.model.EssayDetail;
import com.xiaomi.bbs.activity.forum.model.FeelingBean;
import com.xiaomi.bbs.activity.forum.model.ForumInfoData;
import com.xiaomi.bbs.activity.forum.model.ThreadContent;
import com.xiaomi.bbs.activity.forum.row.ForumReplyRow;
import com.xiaomi.bbs.activity.forum.widget.ForumReplyHolderView;
import com.xiaomi.bbs.activity.photoPicker.PickImageResult;
import com.xiaomi.bbs.business.feedback.detail.FeedbackOptionLoader;
import com.xiaomi.bbs.business.feedback.detail.option.FeedbackOption;
import com.xiaomi.bbs.business.feedback.utils.VolleyRequestPathManager;
import com.xiaomi.bbs.fragment.EssayPublishFragment;
import com.xiaomi.bbs.model.SimpleThreadData;
import com.xiaomi.bbs.model.api.ApiManager;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.EssayApi;
import com.xiaomi.bbs.model.api.ThreadApi;
import com.xiaomi.bbs.model.api.UserApi;
import com.xiaomi.bbs.qanda.askeverybody.AskEverybodyActivity;
import com.xiaomi.bbs.util.StringUtils;
import com.xiaomi.bbs.qanda.util.UiUtil;
import com.xiaomi.bbs.share.ShareDialog;
import com.xiaomi.bbs.share.ShareUtil;
import com.xiaomi.bbs.share.shareplatforms.ShareEntry;
import com.xiaomi.bbs.ui.DeleteDialogFragment;
import com.xiaomi.bbs.ui.ForumReportDialogFragment;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.widget.EmptyLoadingViewPlus;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 话题与子评论详情页
 * 包含：回复，点赞，收藏，分享，管理操作
 */
public class ForumViewerActivity extends BaseActivity implements AbsListView.OnScrollListener {

    /**
     * Pull-to-refresh container around the list; both end*MoreLoading hooks call refreshComplete
     * on it, so any request that goes through those hooks also closes the pull header.
     */
    private PtrClassicFrameLayout ptrLayout;
    private ListView listView;
    /**
     * Row adapter shared with the adapter's rows and with this activity's handlers; its getData
     * list is scanned for the first image when sharing and for matching reply rows when like
     * counts or reply counts change.
     */
    ForumViewerAdapter adapter;
    private EmptyLoadingViewPlus loadingView;

    /**
     * Reply/like/share bar; failed loads and deleted content hide it, and successful detail loads
     * show it again.
     */
    private ForumReplyHolderView bottomBar;

    private SimpleDraweeView titleAvatar;
    private TextView titleView;
    /**
     * Stays empty until a detail response supplies the forum id; toReply returns early while it is
     * empty, so replying is blocked until a load succeeds.
     */
    private String forumId = "";  //版块ID
    private String threadId;
    /**
     * Taken from the intent; bindThreadInfo replaces it with the thread's forum name only when the
     * intent gave none.
     */
    private String boardName; //话题所属版块名称
    private ImageView likeButton;
    private TextView likeCountView;

    /**
     * Zero until the first reply page arrives, then set once to the adapter's row count at that
     * moment; loadThreadReplies uses the zero/non-zero test to choose between setThreadReplys and
     * reloadReply.
     */
    private int replyDataSize;
    private View header;
    private View toolbar;

    /**
     * Measured once by the pre-draw listener in initViews.
     */
    private int toolbarHeight;

    private ImageView replyIcon;

    private TextView replyCountView;

    /**
     * Next page to request, starting at 1; full loads reset it to 1 and each successful page
     * response adds one.
     */
    private int pageNumber = 1;
    /**
     * Set by beginEssayMoreLoading and cleared by endEssayMoreLoading; the essay branch of
     * loadMoreReplies returns while it is true so two pages are never requested at once.
     */
    private boolean essayLoadingMore = false;  //子评论分页加载状态
    /**
     * Set and cleared by the thread loading hooks; loadThreadReplies and the thread branch of
     * loadMoreReplies both return while it is true.
     */
    private boolean threadLoadingMore = false; //话题分页加载状态
    private int firstVisibleItem;  //可视范围内第一项索引
    private int titleBarHeight;  //标题栏高度
    /**
     * Set by updateTitleByScroll while the author name and avatar replace the title; a confirmed
     * single tap on the title opens the author only while this is true.
     */
    private boolean titleShown;  //标题栏头像显示状态

    /**
     * Post ids supplied by the essay detail response; under hot ordering loadMoreReplies slices it
     * 20 ids per page to build pidsFilter.
     */
    private List<String> pidList;
    /**
     * Comma-joined slice of pidList for the current page; loadEssay resets it to null so a full
     * reload sends no filter.
     */
    private String pidsFilter;

    /**
     * Scroll-direction memory: the first visible position, the first child view and its top from
     * the previous scroll-state change, compared in onScrollStateChanged.
     */
    private int lastFirstVisiblePosition;
    private int lastChildTop;
    private View lastChild;

    /**
     * Used as the log tag and to build requestPath; it must stay declared above requestPath
     * because field initializers run in source order.
     */
    private String className = getClass().getSimpleName();
    /**
     * Non-null only after an essay-mode load; the like, share, reply and receiver code branch on
     * whether this or threadInfo is set.
     */
    EssayDetail essayDetail;
    /**
     * Non-null only after a thread-mode load (set in bindThreadInfo); onClickLike and onShareClick
     * try this before essayDetail.
     */
    BbsThreadDetailInfo threadInfo;

    /**
     * Filled by checkFavorStatus and flipped by doFavorOp on success; it chooses between the favor
     * and delete operations and is passed to the share dialogs.
     */
    private boolean favored = false; //话题收藏状态
    /**
     * Both flags are derived from threadInfo's digest and displayorder strings by
     * updateDigestFlag/updateStickyFlag, and flipped by doDigestOp/doStickOp after the server
     * accepts.
     */
    private boolean digested = false;
    private boolean stickied = false;
    private boolean reverseOrder = false;
    private boolean replySent = false;
    /**
     * contentType decides the mode through isThreadMode; position comes from the intent's position
     * extra.
     */
    private int contentType, position;  //内容类型：0=话题

    /**
     * Stays null until the feedback loader delivers its map; getFeedbackOpitions hands it out as
     * is.
     */
    private Map<Integer, FeedbackOption> feedbackOptions;

    /**
     * Draft text and images of an unfinished reply, returned by the reply screen and sent back to
     * it on the next toReply so the draft is restored.
     */
    private String editReplyContent;
    private ArrayList<PickImageResult> editReplyImages;
    /**
     * Loader id and the request codes that onActivityResult uses to tell the reply, essay-repost
     * and reply-detail screens apart.
     */
    private static final int feedbackLoaderId = 0;
    private static final int replyRequestCode = 4;
    private static final int essayRequestCode = 5;
    private static final int replyDetailRequestCode = 6;

    //当前排序方式：0=按时间排序；1=按热度排序
    private int sortOrder = ForumConstants.HOT_DESC;
    /**
     * Gate for loadMoreReplies; full loads set it to true and each page response replaces it with
     * the server's has-more answer.
     */
    private boolean hasMore = true;
    /**
     * Ensures loadData sets the default title only on its first call; later reloads keep whatever
     * title scrolling has set.
     */
    private boolean firstLoad = true;
    /**
     * Latest reply page and thread detail, kept so onActivityResult can remove a deleted reply and
     * rebuild the adapter without a network call.
     */
    private BbsThreadReplyList threadReplyList = null;
    private BbsThreadDetail threadDetail = null;
    /**
     * Non-null while a favor request is in flight; doFavorOp ignores taps until the response or
     * error clears it.
     */
    private Subscription favorSubscription;
    TextView emptyView;

    public static void viewThread(Context context, String threadId, String boardName, String authorId,
                                  int fromType, int position, boolean reverse, int contentType) {
        // A null context or empty thread id makes the call a silent no-op.
        if (context == null || TextUtils.isEmpty(threadId)) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, ForumViewerActivity.class);
        // The extra keys here must match the ones parseIntent reads.
        intent.putExtra("extra_tid", threadId);
        intent.putExtra("extra_board_name", boardName);
        intent.putExtra("extra_author_id", authorId);
        intent.putExtra("extra_from_type", fromType);
        intent.putExtra("extra_position", position);
        intent.putExtra("extra_reverse", reverse);
        intent.putExtra("extra_content_type", contentType);
        context.startActivity(intent);
    }

    public static void viewThread(Context context, String threadId, String boardName, String authorId,
                                  int fromType, int position) {
        // Defaults the reverse flag to true and the content type to 0.
        viewThread(context, threadId, boardName, authorId, fromType, position, true, 0);
    }

    public static void viewThread(Context context, String threadId, String boardName, String authorId,
                                  int fromType) {
        viewThread(context, threadId, boardName, authorId, fromType, 0);
    }

    public static void viewThread(Activity context, String threadId, String boardName, String authorId,
                                  int fromType) {
        // The cast makes this resolve to the Context overload with a position argument; without it
        // the call would not reach the full builder.
        viewThread((Context) context, threadId, boardName, authorId, fromType, 0);
    }

    public static void viewEssay(Context context, String cardId, String boardName, String authorId,
                                 int fromType, int position) {
        // Opens the same activity in essay mode: content type 1, with the card id carried in the
        // thread-id extra.
        viewThread(context, cardId, boardName, authorId, fromType, position, true, 1);
    }

    /**
     * The URL is tested against prefixes in order and the first match wins: the
     * question-and-answer prefix opens that activity, a user-detail marker opens the profile from
     * the text after the last hyphen, thread prefixes open a thread, user prefixes open a profile,
     * and everything else goes to the plugin. The second test matches any URL that contains the
     * user-detail marker, so the fourth branch is reached only through the user/detail/miid form.
     */
    public static void onUrlClick(Context context, String url) {
        if (!TextUtils.isEmpty(url) && url.contains("http://api.forum.example/url/wenda-")) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.xiaomi.bbs", AskEverybodyActivity.class.getCanonicalName()));
            context.startActivity(intent);
        } else if (!TextUtils.isEmpty(url) && url.contains("forum.example/u-detail-")) {
            gotoUserInfoFromUrl(url);
        } else if (!TextUtils.isEmpty(url)
                && (url.contains("http://forum.example/t-")
                || url.contains("http://forum.example/thread/index/tid/"))) {
            // Strips both thread prefixes, so the rest of the URL becomes the thread id; boardName
            // and authorId are passed empty.
            UIHelper.viewThread(context, url.replace("http://forum.example/t-", "").replace("http://forum.example/thread/index/tid/", ""), "", "", 77777);
        } else if (!TextUtils.isEmpty(url) && (url.contains("http://forum.example/u-detail-")
                || url.contains("http://forum.example/user/detail/miid/"))) {
            UIHelper.gotoUserInfoActivity(context, url.replace("http://forum.example/u-detail-", "").
                    replace("http://forum.example/user/detail/miid/", ""), null);
        } else {
            //其余链接统一走插件逻辑
            Bundle bundle = new Bundle();
            // Any unmatched URL, including an empty one, is handed to the plugin builder as the
            // root_url extra.
            bundle.putString("root_url", url);
            new UIHelper.PluginBuilder("500001", 5)
                    .withExtBundle(bundle)
                    .startActivity(context);
        }
    }

    /**
     * Empty input shows the invalid-id toast; otherwise the id is the text after the last hyphen,
     * so a URL ending in u-detail-12345 yields 12345, and any exception from that lookup also ends
     * in the toast.
     */
    private static void gotoUserInfoFromUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            ToastUtil.show(R.string.error_invalid_mi_id);
            return;
        }

        try {
            // With no hyphen, lastIndexOf returns -1 and the substring starts at 0, so the whole
            // URL is passed as the id.
            String miid = url.substring(url.lastIndexOf("-") + 1);
            UIHelper.gotoUserInfoActivity(BbsApp.getContext(), miid, "");
        } catch (Exception ex) {
            ToastUtil.show(R.string.error_invalid_mi_id);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // statusBar comes from the base class and may be null, hence the guard before darkening
        // its icons.
        if (statusBar != null) {
            statusBar.setStatusBarDarkMode(true);
        }

        parseIntent(getIntent());
        // The receiver is registered before the empty-id check, so it is also registered when the
        // activity finishes at once; onDestroy unregisters it whenever it is non-null.
        receiver = new ActionReceiver(this);
        receiver.register();

        // Without a thread id nothing can be loaded, so the activity closes before any layout is
        // inflated.
        if (TextUtils.isEmpty(threadId)) {
            finish();
            return;
        }
        setContentView(R.layout.new_forum_viewer_activity);
        setTranslucentStatus(true);
        setStatusBarTintEnabled(true);
        setTintColor(Color.WHITE);
        findViewById(R.id.title_bar_home).setOnClickListener(view -> finish());
        titleAvatar = (SimpleDraweeView) findViewById(R.id.title_bar_avatar);

        ImageView title_bar_more = (ImageView) findViewById(R.id.title_bar_send_btn);
        title_bar_more.setImageResource(R.drawable.more_icon);
        title_bar_more.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        title_bar_more.setVisibility(View.VISIBLE);
        // The more button opens the thread share dialog in thread mode and the essay share dialog
        // otherwise.
        title_bar_more.setOnClickListener(view -> {
            if (isThreadMode()) {
                onShareClick(false);
            } else {
                showEssayShareDialog();
            }
        });

        // accountListener reloads the page on login and logout; onDestroy removes it.
        LoginManager.getInstance().addLoginListener(accountListener);

        // Used by onScroll as the scroll distance over which the title switches to the author.
        titleBarHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);

        // Starts the feedback-options loader; loaderCallbacks stores its result in
        // feedbackOptions.
        getLoaderManager().initLoader(feedbackLoaderId, null, loaderCallbacks);
        initViews();
    }

    private void parseIntent(Intent intent) {
        // A null intent leaves every field at its default; a missing content-type extra defaults
        // to the thread type.
        if (intent == null) {
            return;
        }
        threadId = intent.getStringExtra("extra_tid");
        boardName = intent.getStringExtra("extra_board_name");
        position = intent.getIntExtra("extra_position", 0);
        reverseOrder = intent.getBooleanExtra("extra_reverse", false);
        contentType = intent.getIntExtra("extra_content_type", ForumConstants.CONTENT_TYPE_THREAD);
    }

    private void initViews() {
        loadingView = (EmptyLoadingViewPlus) findViewById(R.id.loading);
        titleView = (TextView) findViewById(R.id.title_bar_title);
        // Double tap on the title scrolls the list to the top; a confirmed single tap opens the
        // author's profile only in essay mode and only while the author is shown in the title.
        GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                listView.setSelection(0);
                setHeaderVisible(false);
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (titleShown && essayDetail != null) {
                    UIHelper.gotoUserInfoActivity(ForumViewerActivity.this, essayDetail.getAuthor().getMiid(),
                            essayDetail.getAuthor().getUsername());
                }
                return true;
            }
        });
        // Returning true consumes every touch so the detector receives the full down/up sequence
        // it needs to tell single taps from double taps.
        titleView.setOnTouchListener((view, event) -> {
            gestureDetector.onTouchEvent(event);
            return true;
        });

        rootView = findViewById(R.id.root_view);
        // Runs once, on the first pre-draw after layout, to capture measured heights; it removes
        // itself, and returning false cancels that one frame's draw.
        rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                toolbarHeight = toolbar.getMeasuredHeight();
                bottomBarHeight = bottomBar.getMeasuredHeight();
                ForumViewerActivity.this.rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

        header = findViewById(R.id.header);
        toolbar = findViewById(R.id.toolbar);

        replyIcon = (ImageView) findViewById(R.id.reply_icon);
        likeButton = (ImageView) findViewById(R.id.likeButton);
        replyCountView = (TextView) findViewById(R.id.replyCountView);
        likeCountView = (TextView) findViewById(R.id.likeCountView);

        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.ptrLayout);
        listView = (ListView) findViewById(R.id.list_view);
        emptyView = (TextView) findViewById(R.id.empty_view);
        //只有加载失败时底部有重试按钮，此时点击重新加载
        emptyView.setOnClickListener(view -> {
            if (emptyView.getCompoundDrawables()[3] != null) {
                loadData(false);
            }
        });
        // Thread mode reads the author from threadInfo and essay mode from essayDetail; the avatar
        // becomes visible only after a load, through updateTitleByScroll.
        titleAvatar.setOnClickListener(view -> {
            String authorId;
            String author;
            if (isThreadMode()) {
                authorId = threadInfo.getAuthorid();
                author = threadInfo.getAuthor();
            } else {
                authorId = essayDetail.getAuthor().getMiid();
                author = essayDetail.getAuthor().getUsername();
            }
            UIHelper.gotoUserInfoActivity(view.getContext(), authorId, author);
        });
        // Bottom reply bar; its height is measured in the pre-draw listener and it is the anchor
        // for showTopToast.
        bottomBar = (ForumReplyHolderView) findViewById(R.id.forum_viewer_bottom_bar);

        LoginManager.getInstance().addLoginListener(this);

        // The adapter is created empty; it is filled only through the load callbacks below.
        adapter = new ForumViewerAdapter(this);
        listView.setAdapter(adapter);
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                // A pull starts only when the list can no longer scroll upward, so pulling
                // mid-list scrolls instead of refreshing.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resets the row factory's static firstFollow flag before every pull refresh, then
                // performs a full reload with followLoad false.
                ForumRowFactory.firstFollow = false;
                loadData(false);
            }
        });
        listView.setOnScrollListener(this);
        //首次加载
        ptrLayout.autoRefresh();
        // Pads the root by the status-bar height because the status bar is translucent and would
        // otherwise cover the title bar.
        rootView.setPadding(0, Device.STATUS_BAR_HEIGHT, 0, 0);

        //查找收藏状态
        checkFavorStatus();
    }

    /**
     * Null until the loader's onLoadFinished has run.
     */
    public Map<Integer, FeedbackOption> getFeedbackOpitions() {
        return feedbackOptions;
    }

    /**
     * Request path built from the class's simple name and passed to the feedback loader.
     */
    private final String requestPath = VolleyRequestPathManager.getInstance().generateRequestPath(className);

    /**
     * Only the feedback loader id creates a loader; any other id gets null.
     */
    private LoaderManager.LoaderCallbacks<Object> loaderCallbacks = new LoaderManager.LoaderCallbacks<Object>() {
        @Override
        public Loader<Object> onCreateLoader(int id, Bundle args) {
            Loader<Object> loader = null;
            switch (id) {
                case feedbackLoaderId:
                    loader = new FeedbackOptionLoader(ForumViewerActivity.this, requestPath);
                    break;
            }
            return loader;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onLoadFinished(Loader<Object> loader, Object data) {
            // The unchecked cast assumes the feedback loader delivers a map from integer keys to
            // options.
            if (loader.getId() == feedbackLoaderId) {
                @SuppressWarnings("unchecked")
                Map<Integer, FeedbackOption> result = (Map<Integer, FeedbackOption>) data;
                feedbackOptions = result;
            }
        }

        @Override
        public void onLoaderReset(Loader<Object> loader) {

        }
    };

    /**
     * followLoad is passed through to the adapter in thread mode; pull refresh passes false, and
     * login, logout and a successful reply pass true.
     */
    public void loadData(boolean followLoad) {
        if (isThreadMode()) {
            if (firstLoad) {
                titleView.setText(getString(R.string.thread_details));
                firstLoad = false;
            }
            loadThreadDetail(followLoad);
        } else {
            if (firstLoad) {
                titleView.setText(getString(R.string.essay_details));
                firstLoad = false;
            }
            loadEssay();
        }
    }

    final boolean isThreadMode() {
        return contentType == ForumConstants.CONTENT_TYPE_THREAD;
    }

    /**
     * Resets paging, then fetches the detail. The recently-viewed cache is written in doOnNext
     * before observeOn, so it runs on the emitting thread rather than the main thread. On success
     * the detail is bound and the first reply page is chained. The essay loading hooks drive the
     * spinner and close the pull header.
     */
    @SuppressWarnings("unchecked")
    private void loadThreadDetail(final boolean followLoad) {
        pageNumber = 1;
        hasMore = true;
        ThreadApi.getThreadDetail(threadId)
                .doOnNext(this::cacheRecentlyViewed)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::beginEssayMoreLoading)
                .doAfterTerminate(this::endEssayMoreLoading)
                .subscribe(new Subscriber<BaseResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        bottomBar.setVisibility(View.GONE);
                        showStatusMessage("页面加载失败", "error");
                    }

                    @Override
                    public void onNext(BaseResult baseResult) {
                        handleResult(baseResult);
                    }

                    public void handleResult(BaseResult result) {
                        // Only a success code with a BbsThreadDetail payload binds the page;
                        // success with any other payload shows the error message.
                        if(result.code == BaseResult.SUCCESS_CODE) {
                            if (result.data instanceof BbsThreadDetail) {
                                bottomBar.setVisibility(View.VISIBLE);
                                BbsThreadDetail threadDetail = (BbsThreadDetail) result.data;
                                ForumViewerActivity.this.threadDetail = threadDetail;
                                // The adapter receives the detail before any replies, so the reply
                                // rows are added after the thread's own rows.
                                adapter.setThreadDetail(threadDetail, followLoad);
                                //话题信息模型
                                BbsThreadDetailInfo threadDetailInfo = threadDetail.getThread();
                                // forumId must be set here before replies are shown, because
                                // toReply, deleteThread, doDigestOp and doStickOp all send it.
                                forumId = threadDetailInfo.getForumId();  //话题 所属 板块ID
                                bindThreadInfo(threadDetail.getThread());
                                loadingView.stopLoading(true);
                                // Chained after binding, so replies are requested only after a
                                // successful detail load; pageNumber is already 1 from the reset
                                // above.
                                loadThreadReplies(followLoad);
                            } else {
                                bottomBar.setVisibility(View.GONE);
                                showStatusMessage("页面加载失败", "error");
                            }
                        } else if(result.code == 439) {
                            adapter.setDate(null);
                            adapter.notifyDataSetChanged();
                            bottomBar.setVisibility(View.GONE);
                            Utils.Thread.broadcastDeleteAction(ForumViewerActivity.this, threadId);
                            showStatusMessage(result.msg, "delete");
                        } else if(result.code == 437) {
                            adapter.setDate(null);
                            adapter.notifyDataSetChanged();
                            Utils.Thread.broadcastDeleteAction(ForumViewerActivity.this, threadId);
                            bottomBar.setVisibility(View.GONE);
                            showStatusMessage(result.msg, "delete");
                        } else if(result.code == 1) {
                            adapter.setDate(null);
                            adapter.notifyDataSetChanged();
                            bottomBar.setVisibility(View.GONE);
                            Utils.Thread.broadcastDeleteAction(ForumViewerActivity.this, threadId);
                            showStatusMessage(result.msg, "delete");
                        }
                    }
                });
    }

    @SuppressWarnings("unchecked")
    private void loadThreadReplies(final boolean followLoad) {
        if (threadLoadingMore) {
            return;
        }
        ThreadApi.getThreadReplyList(threadId, pageNumber, 20, sortOrder)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::beginThreadMoreLoading)
                .doAfterTerminate(this::endThreadMoreLoading)
                .subscribe(new Subscriber<BaseResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(BaseResult baseResult) {
                        handleResult(baseResult);
                    }

                    public void handleResult(BaseResult result) {
                        if (result.data instanceof BbsThreadReplyList) {
                            // On the first reply response replyDataSize records the row count and
                            // the list goes to setThreadReplys; after that, sort switches and
                            // reloads go to reloadReply. Both paths advance pageNumber and store
                            // the list for later removal of deleted replies.
                            if(replyDataSize == 0) {
                                replyDataSize = adapter.getData().size();
                                pageNumber++;
                                BbsThreadReplyList replyList = (BbsThreadReplyList) result.data;
                                threadReplyList = replyList;
                                hasMore = replyList.getHasMore();
                                adapter.setThreadReplys(replyList, followLoad);
                            } else {
                                BbsThreadReplyList replyList = (BbsThreadReplyList) result.data;
                                pageNumber++;
                                threadReplyList = replyList;
                                hasMore = replyList.getHasMore();
                                adapter.reloadReply(replyList);
                            }
                        }
                    }
                });
    }

    /**
     * Full essay reload: resets paging and the id filter, maps sortOrder to the essay API's order
     * value, and on success binds the essay and its first page of replies.
     */
    private void loadEssay() {
        pageNumber = 1;
        // Remembered so that a failed request restores the earlier hasMore instead of keeping the
        // reset value.
        boolean oldHasMore = hasMore;
        hasMore = true;
        pidsFilter = null;
        // Hot ordering sends 0, time ordering sends -1, and any other sortOrder sends 1.
        int order = 1;
        if(sortOrder == ForumConstants.HOT_DESC) {
            order = 0;
        } else if(sortOrder == ForumConstants.TIME_DESC) {
            order = -1;
        }
        EssayApi.getEssayData(threadId, pageNumber, 20, pidsFilter, order)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::beginEssayMoreLoading)
                .doAfterTerminate(this::endEssayMoreLoading)
                .subscribe(new Subscriber<BaseResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (oldHasMore != hasMore) {
                            hasMore = oldHasMore;
                        }
                        bottomBar.setVisibility(View.GONE);
                        findViewById(R.id.title_bar_send_btn).setVisibility(View.GONE);
                        showStatusMessage("页面加载失败", "error");
                    }

                    @Override
                    public void onNext(BaseResult baseResult) {
                        handleResult(baseResult);
                    }

                    public void handleResult(BaseResult result) {
                        Object object = result.data;
                        LogUtil.d(className, result.toString());
                        if(object instanceof EssayDetail) {
                            EssayDetail detail = (EssayDetail) object;
                            bottomBar.setVisibility(View.VISIBLE);

                            // A card whose type is the string deleted can still be viewed, but
                            // sharing from the bottom bar is turned off.
                            if(detail.getCard() != null && TextUtils.equals(detail.getCard().getType(),
                                    "deleted")) {
                                bottomBar.setShareUnclickable();
                            }

                            findViewById(R.id.title_bar_send_btn).setVisibility(View.VISIBLE);
                            pidList = ((EssayDetail)object).getPidData();
                            // hasMore is true only when the server's more-reply value is positive;
                            // for example 0 stops paging after this first page.
                            hasMore = detail.isMoreReply() > 0;
                            pageNumber += 1;
                            // bindEssayDetail already passes the detail to the adapter and
                            // notifies it; the setData call on the next line repeats that with the
                            // same object.
                            bindEssayDetail(detail);
                            adapter.setData(detail);
                            forumId = detail.getFeeling().getForumId();
                            essayDetail = detail;

                            // For a deleted card both a modify and a delete broadcast are sent for
                            // the card id so list screens drop or update it.
                            if(detail.getCard() != null && TextUtils.equals(detail.getCard().getType(),
                                    "deleted")) {
                                Utils.Essay.broadcastModifyAction(ForumViewerActivity.this,
                                        detail.getFeeling().getCardId());
                                Utils.Essay.broadcastDeleteAction(ForumViewerActivity.this,
                                        detail.getFeeling().getCardId());
                            }
                        } else if (result.code == 100) {
                            adapter.updateData(Collections.<ForumRowFactory.ForumRowWrap>emptyList());
                            bottomBar.setVisibility(View.GONE);
                            findViewById(R.id.title_bar_send_btn).setVisibility(View.GONE);

                            Utils.Essay.broadcastDeleteAction(ForumViewerActivity.this, threadId);
                            Utils.Essay.broadcastModifyAction(ForumViewerActivity.this, threadId);
                            showStatusMessage(result.msg, "delete");
                            listView.setSelection(0);
                            titleAvatar.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Configures emptyView, which the list shows only while the adapter is empty. The error state
     * sets a 120dp picture on top and the retry drawable at the bottom, which the click listener
     * checks for. The delete state sets only the top picture, so tapping it does nothing. Any
     * other flag keeps the previous drawables and changes only the text.
     */
    private void showStatusMessage(String result, String flag) {
        int height = DensityUtil.dip2px(120);
        emptyView.setCompoundDrawablePadding(10); //设置图片间距
        if (TextUtils.equals("error", flag)) {
            Drawable errorDrawable = getResources().getDrawable(R.drawable.essay_error);
            Drawable reloadDrawable = getResources().getDrawable(R.drawable.retry_button);
            reloadDrawable.setBounds(0, 0, DensityUtil.dip2px(100), DensityUtil.dip2px(30));
            errorDrawable.setBounds(0, 0, height, height);
            emptyView.setCompoundDrawables(null, errorDrawable, null, reloadDrawable);
        } else if (TextUtils.equals("delete", flag)) {
            Drawable deleteDrawable = getResources().getDrawable(R.drawable.essay_deleted);
            deleteDrawable.setBounds(0, 0, height, height);
            emptyView.setCompoundDrawables(null, deleteDrawable, null, null);
        }
        emptyView.setText(result);
        emptyView.setTextSize(12.0F); //设置字体大小
        emptyView.setTextColor(getResources().getColor(R.color.all9));
        listView.setEmptyView(emptyView);
    }

    /**
     * Keeps a most-recent-first JSON list of viewed threads in private preferences. A missing or
     * non-thread result, or a thread that SimpleThreadData cannot convert, writes nothing.
     * Otherwise the entry is moved to the front, and commit writes it synchronously.
     */
    void cacheRecentlyViewed(BaseResult result) {
        if (result == null || !(result.data instanceof BbsThreadDetail)) {
            return;
        }

        SimpleThreadData data = SimpleThreadData.fromThreadDetail(((BbsThreadDetail) result.data).getThread());
        if (data == null) {
            return;
        }

        SharedPreferences sp = getApplication().getSharedPreferences("RecentlyViewed", MODE_PRIVATE);
        String list = sp.getString("RecentlyViewed", null);
        if (TextUtils.isEmpty(list)) {
            List<SimpleThreadData> cache = new ArrayList<>();
            cache.add(data);
            sp.edit().putString("RecentlyViewed", ApiManager.gson.toJson(cache)).commit();
        } else {
            List<SimpleThreadData> cache = ApiManager.gson.fromJson(list, new TypeToken<ArrayList<SimpleThreadData>>() {
            }.getType());
            // Removal relies on SimpleThreadData's equals, so a thread viewed again moves to the
            // front instead of appearing twice.
            cache.remove(data);
            // The cap is applied before insertion: a list of 41 drops its last entry and then
            // gains the new one, so the stored list never grows past 41 entries.
            if (cache.size() > 40) {
                cache.remove(cache.size() - 1);
            }
            cache.add(0, data);
            sp.edit().putString("RecentlyViewed", ApiManager.gson.toJson(cache)).commit();
        }
    }

    private LoginManager.AccountListener accountListener = new LoginManager.AccountListener() {
        @Override
        public void onLogin(String userId, String serviceToken, String security) {
            // Login and logout both reload with followLoad true so the adapter can refresh follow
            // state for the new account; only login re-checks the favor state.
            loadData(true);
            checkFavorStatus();
        }

        @Override
        public void onInvalidAuthonToken() {

        }

        @Override
        public void onLogout() {
            loadData(true);
        }
    };

    /**
     * Asks the server whether the item is already favored. The type is 3 for the essay content
     * type, 1 for threads and -1 for any other type; errors are only logged.
     */
    private void checkFavorStatus() {
        if (!LoginManager.getInstance().hasLogin()) {
            return;
        }
        int type = 1;
        if (contentType == ForumConstants.CONTENT_TYPE_ESSAY) {
            type = 3;
        } else if (!isThreadMode()) {
            type = -1;
        }
        UserApi.threadFavorOp(threadId, "check", type)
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
                    public void onNext(BaseResult baseResult) {
                        handleResult(baseResult);
                    }

                    public void handleResult(BaseResult result) {
                        // A success code means favored, code 100 means not favored, and any other
                        // code leaves the flag as it was.
                        if(result.code == BaseResult.SUCCESS_CODE) {
                            favored = true;
                        } else if (result.code == 100) {
                            favored = false;
                        }
                    }
                });
    }

    private void openBoardThreadList() {
        BbsNewsListActivity.Companion.openThreadListOfBoard(forumId, this, boardName, "0", "0", "0", "");
    }

    /**
     * Loads the next page when hasMore allows it and no page is in flight for the current mode.
     * Under hot ordering with a pid list, it first slices the next 20 ids into pidsFilter, and it
     * stops when the slice would be empty.
     */
    private void loadMoreReplies() {
        if (!hasMore) {
            return;
        }
        if (isThreadMode()) {
            if (threadLoadingMore) {
                return;
            }
            if (pidList != null && sortOrder == ForumConstants.HOT_DESC) {
                int limit;
                // Example with 35 pids: page 2 gives limit min(40, 35) = 35 and the slice 20..35
                // with 15 ids; on page 3 the start 40 is at least 35, so hasMore becomes false and
                // no request is sent.
                if (pageNumber * 20 <= pidList.size()) {
                    limit = pageNumber * 20;
                } else {
                    limit = pidList.size();
                }
                if ((pageNumber - 1) * 20 >= limit) {
                    LogUtil.d(className, getString(R.string.no_more_data_hint));
                    hasMore = false;
                    return;
                } else {
                    pidsFilter = TextUtils.join(",", pidList.subList((pageNumber - 1) * 20, limit));
                }
            }
            // The thread request takes pageNumber and sortOrder; the computed pidsFilter is not
            // passed to this call.
            ThreadApi.getThreadReplyList(threadId, pageNumber, 20, sortOrder)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(this::beginThreadMoreLoading)
                    .doAfterTerminate(this::endThreadMoreLoading)
                    .subscribe(new Subscriber<BaseResult>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(BaseResult baseResult) {
                            handleResult(baseResult);
                        }

                        public void handleResult(BaseResult result) {
                            Object obj = result.data;
                            if (obj instanceof BbsThreadReplyList) {
                                BbsThreadReplyList detail = (BbsThreadReplyList) obj;
                                // A reply page replaces hasMore with the server value, advances
                                // pageNumber and appends the rows; an error is only logged and the
                                // same page is requested on the next attempt.
                                hasMore = detail.getHasMore();
                                pageNumber += 1;
                                adapter.append(detail);
                            }
                        }
                    });
        } else {
            if (essayLoadingMore) {
                return;
            }
            if (pidList != null && sortOrder == ForumConstants.HOT_DESC) {
                int limit;
                if (pageNumber * 20 <= pidList.size()) {
                    limit = pageNumber * 20;
                } else {
                    limit = pidList.size();
                }
                if ((pageNumber - 1) * 20 >= limit) {
                    LogUtil.d(className, getString(R.string.no_more_data_hint));
                    hasMore = false;
                    return;
                } else {
                    pidsFilter = TextUtils.join(",", pidList.subList((pageNumber - 1) * 20, limit));
                }
            }
            // Same order mapping as loadEssay: hot gives 0, time gives -1, and anything else gives
            // 1.
            int order = 1;
            if(sortOrder == ForumConstants.HOT_DESC) {
                order = 0;
            } else if(sortOrder == ForumConstants.TIME_DESC) {
                order = -1;
            }
            EssayApi.getEssayData(threadId, pageNumber, 20, pidsFilter, order)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(this::beginEssayMoreLoading)
                    .doAfterTerminate(this::endEssayMoreLoading)
                    .subscribe(new Subscriber<BaseResult>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(BaseResult baseResult) {
                            handleResult(baseResult);
                        }

                        public void handleResult(BaseResult result) {
                            Object obj = result.data;
                            if (obj instanceof EssayDetail) {
                                EssayDetail detail = (EssayDetail) obj;
                                // Paging continues only when the reply list is present and the
                                // more-reply value is positive; otherwise hasMore becomes false.
                                if (detail.getReplys() != null && detail.isMoreReply() > 0) {
                                    hasMore = true;
                                } else {
                                    hasMore = false;
                                }
                                pageNumber += 1;
                                adapter.append(detail);
                            } else if (result.code == 100) {
                                emptyView.setText(result.msg);
                                listView.setEmptyView(emptyView);
                            }
                        }
                    });
        }
    }

    /**
     * Each begin call marks its request as in flight and starts the spinner; the matching end
     * call, run from doAfterTerminate after success or error, clears the flag, stops the spinner
     * and completes the pull refresh.
     */
    final void beginEssayMoreLoading() {
        essayLoadingMore = true;
        loadingView.startLoading(false);
    }

    final void endEssayMoreLoading() {
        essayLoadingMore = false;
        loadingView.stopLoading(true);
        ptrLayout.refreshComplete();
    }

    final void beginThreadMoreLoading() {
        threadLoadingMore = true;
        loadingView.startLoading(false);
    }

    final void endThreadMoreLoading() {
        threadLoadingMore = false;
        loadingView.stopLoading(true);
        ptrLayout.refreshComplete();
    }

    /**
     * Stores the thread model and refreshes the reply count, the like display and the
     * sticky/digest flags from it.
     */
    private void bindThreadInfo(BbsThreadDetailInfo thread) {
        threadInfo = thread;
        setReplyCount(threadInfo.getReplies());
        updateLikeCount(threadInfo);
        if (TextUtils.isEmpty(boardName)) {
            boardName = thread.getForumName();
        }

        // The flags come from Integer.parseInt on server strings, so a non-numeric displayorder or
        // digest throws NumberFormatException here.
        updateStickyFlag();
        updateDigestFlag();
    }

    /**
     * Broadcasts the essay's reply count and like state so other screens stay in sync, then
     * updates the bottom bar and rebinds the adapter. It returns early when the feeling or its
     * thread id is missing, and is also re-run by the receiver after follow or card changes.
     */
    private void bindEssayDetail(EssayDetail essayDetail) {
        if (essayDetail == null || essayDetail.getFeeling() == null) {
            return;
        }
        String essayId = essayDetail.getFeeling().getThreadId();
        if (TextUtils.isEmpty(essayId)) {
            return;
        }
        Utils.Essay.broadcastReplyAction(this, essayId, essayDetail.getFeeling().getReplies());
        FeelingBean.LikeStatusBean likeStatus = essayDetail.getFeeling().getLikeStatus();
        if (likeStatus != null) {
            Utils.Essay.broadcastLikeAction(this, essayId, likeStatus.getLikeCount(), likeStatus.isIsLike());
        }

        setReplyCount(essayDetail.getFeeling().getReplies());
        updateEssayLikeCount(essayDetail);

        adapter.setData(essayDetail);
        adapter.notifyDataSetChanged();
    }

    /**
     * A count of zero centers the icon and hides the number; any other count centers the icon
     * vertically with a 14dp left margin and shows the number beside it.
     */
    private void setReplyCount(int count) {
        replyCountView.setText(count + "");
        if (count == 0) {
            RelativeLayout.LayoutParams replyIconParams = (RelativeLayout.LayoutParams) replyIcon.getLayoutParams();
            replyIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            replyIconParams.setMargins(0, 0, 0, 0);
            replyCountView.setVisibility(View.GONE);
        } else {
            RelativeLayout.LayoutParams replyIconParams = (RelativeLayout.LayoutParams) replyIcon.getLayoutParams();
            replyIconParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            replyIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
            replyIconParams.setMargins(Coder.dip2px(14),0,0,0);
            replyCountView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same layout rule as setReplyCount for the like count, then swaps the icon to match whether
     * the user has liked.
     */
    public void updateLikeCount(BbsThreadDetailInfo thread) {
        BbsThreadDetailInfo.ThreadLike like = thread.getThreadLike();
        int count = like.likeCount;
        likeCountView.setText(String.valueOf(count));
        if (count == 0) {
            RelativeLayout.LayoutParams likeIconParams = (RelativeLayout.LayoutParams) likeButton.getLayoutParams();
            likeIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            likeIconParams.setMargins(0, 0, 0, 0);
            likeCountView.setVisibility(View.GONE);
        } else {
            RelativeLayout.LayoutParams likeIconParams = (RelativeLayout.LayoutParams) likeButton.getLayoutParams();
            likeIconParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            likeIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
            likeIconParams.setMargins(Coder.dip2px(14),0,0,0);
            likeCountView.setVisibility(View.VISIBLE);
        }
        likeButton.setImageResource(like.isLike ? R.drawable.forum_like_big : R.drawable.forum_unlike_big);
    }

    /**
     * Essay version of updateLikeCount; without a like-status object the bar is left as it was.
     */
    private void updateEssayLikeCount(EssayDetail essayDetail) {
        FeelingBean.LikeStatusBean likeStatus = essayDetail.getFeeling().getLikeStatus();
        if (likeStatus != null) {
            int count = likeStatus.getLikeCount();
            likeCountView.setText(String.valueOf(count));
            if (count == 0) {
                RelativeLayout.LayoutParams likeIconParams = (RelativeLayout.LayoutParams) likeButton.getLayoutParams();
                likeIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                likeIconParams.setMargins(0, 0, 0, 0);
                likeCountView.setVisibility(View.GONE);
            } else {
                RelativeLayout.LayoutParams likeIconParams = (RelativeLayout.LayoutParams) likeButton.getLayoutParams();
                likeIconParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                likeIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
                likeIconParams.setMargins(Coder.dip2px(14),0,0,0);
                likeCountView.setVisibility(View.VISIBLE);
            }
            likeButton.setImageResource(likeStatus.isIsLike() ? R.drawable.forum_like_big : R.drawable.forum_unlike_big);
        }
    }

    public void toReply() {
        toReply(null, null, null, null);
    }

    /**
     * Opens the reply editor only for a logged-in user whose rights allow replying, and only after
     * forumId is known. Forum id 1024 marks the reply as an essay reply and adds the deleted-card
     * flag. The saved draft is passed along so an unfinished reply is restored.
     */
    public void toReply(String pid, String ruid, String rrid, String rname) {
        if (!checkLogin()) {
            return;
        }
        if (!LoginManager.getInstance().mBbsUserInfo.rights.allowreply) {
            ToastUtil.show(getResources().getString(R.string.rights_allowreply_false));
            return;
        }
        if (TextUtils.isEmpty(forumId)) {
            return;
        }
        Intent intent = new Intent(this, ForumReplyActivity.class);
        intent.putExtra("extra_tid", threadId);
        intent.putExtra("extra_pid", pid);
        intent.putExtra("extra_fid", forumId);
        intent.putExtra("extra_ruid", ruid);
        intent.putExtra("extra_rrid", rrid);
        if (TextUtils.equals(forumId, "1024")) {
            intent.putExtra("extra_is_essay", true);
            // Reads essayDetail without a null check, so the 1024 branch relies on an essay detail
            // having been loaded.
            if (essayDetail.getCard() != null && TextUtils.equals(essayDetail.getCard().getType(),
                    "deleted")) {
                intent.putExtra("extra_is_deleted", true);
            } else {
                intent.putExtra("extra_is_deleted", false);
            }
        } else {
            intent.putExtra("extra_is_essay", false);
        }
        intent.putExtra("edit_reply_content", editReplyContent);
        intent.putParcelableArrayListExtra("edit_reply_image", editReplyImages);
        intent.putExtra("extra_name", rname);
        startActivityForResult(intent, replyRequestCode);
    }

    public void toReplyDetail(String pid) {
        Intent i = new Intent(this, ForumReplyDetailActivity.class);
        i.putExtra("tid", threadId);
        i.putExtra("pid", pid);
        startActivityForResult(i, replyDetailRequestCode);
        // Zero animations make the detail screen appear without a transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Toggles the favor state on the server: it deletes when favored and favors otherwise, using
     * the same type mapping as checkFavorStatus. Taps are ignored while favorSubscription marks a
     * request in flight, and the response or error clears it.
     */
    public void doFavorOp() {
        if (!checkLogin()) {
            return;
        }
        if (favorSubscription != null) {
            return;
        }
        String operation = favored ? "delete" : "favor";
        int type = 1;
        if (contentType == ForumConstants.CONTENT_TYPE_ESSAY) {
            type = 3;
        } else if (!isThreadMode()) {
            type = -1;
        }
        final String favorOp = operation;
        favorSubscription = UserApi.threadFavorOp(threadId, operation, type)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        favorSubscription = null;
                        // The failure toast is skipped when the activity is already finishing.
                        if (isFinishing()) {
                            return;
                        }
                        if (TextUtils.equals(favorOp, "favor")) {
                            ToastUtil.show("收藏失败");
                        } else if (TextUtils.equals(favorOp, "delete")) {
                            ToastUtil.show("取消收藏失败");
                        }
                    }

                    @Override
                    public void onNext(BaseResult baseResult) {
                        handleResult(baseResult);
                    }

                    public void handleResult(BaseResult result) {
                        LogUtil.d(className, result.toString());
                        favorSubscription = null;
                        // Success flips favored and shows the toast for the operation sent; a new
                        // thread favor is also offered to the system favorites receiver.
                        if(result.code == BaseResult.SUCCESS_CODE) {
                            favored = !favored;
                            if (TextUtils.equals(favorOp, "favor")) {
                                ToastUtil.show("收藏成功");
                                if (isThreadMode()) {
                                    shareToPersonalAssistant();
                                }
                            } else if (TextUtils.equals(favorOp, "delete")) {
                                ToastUtil.show("取消收藏");
                            }
                        } else if (result.code == 100001) {
                            //内容已被删除
                            if (contentType == ForumConstants.CONTENT_TYPE_ESSAY) {
                                ToastUtil.show(getString(R.string.essay_deleted));
                                adapter.setData(null);
                                adapter.notifyDataSetChanged();
                                titleView.setText(getString(R.string.essay_details));
                                loadEssay();
                            } else {
                                ToastUtil.show(getString(R.string.thread_deleted));
                                adapter.setDate(null);
                                adapter.notifyDataSetChanged();
                                loadData(false);
                            }
                        } else {
                            if (TextUtils.equals(favorOp, "favor")) {
                                ToastUtil.show(result.msg);
                            } else if (TextUtils.equals(favorOp, "delete")) {
                                ToastUtil.show("取消收藏失败");
                            }
                        }
                    }
                });
    }

    //分享到系统收藏
    private void shareToPersonalAssistant() {
        String threadUrl = String.format("http://forum.example/t-%s", threadId);
        String subject = threadInfo.getSubject();
        ArrayList<ForumRowFactory.ForumRowWrap> data = adapter.getData();
        String imgPath = null;
        for (int i = 0; i < data.size(); i++) {
            ForumRowFactory.ForumRowWrap row = data.get(i);
            if (TextUtils.equals(ForumRowFactory.Type.IMAGE, row.type)) {
                imgPath = row.content.getImg();
                break;
            }
        }

        String targetImage = TextUtils.isEmpty(imgPath)
                ? "http://cdn.forum.example/b2c-bbs-cms/2015/1106/20151106011508472.jpg" : imgPath;

        Intent intent = new Intent("com.miui.personalassistant.action.FAVORITE");
        Bundle bundle = new Bundle();
        // The data link is the thread URL followed by a fragment that repeats the thread id.
        String wirelessLink = threadUrl + "?#thread/" + threadId;
        bundle.putString("matchComponent", getPackageName());
        bundle.putString("matchAction", Intent.ACTION_VIEW);
        bundle.putString("targetUrl", threadUrl);
        bundle.putString("targetData", wirelessLink);
        bundle.putString("targetTitle", subject);
        if (!TextUtils.isEmpty(imgPath)) {
            bundle.putString("targetImage", ImageUtil.xmTFSCompressWithCut(targetImage, 180, 180));
        }
        intent.putExtras(bundle);
        intent.setPackage("com.miui.personalassistant");
        sendBroadcast(intent, "com.miui.personalassistant.permission.FAVORITE");
    }

    /**
     * Needs a network connection and a login; forum id 1024 is reported as non-thread content. If
     * the dialog reports a deletion, the rows are cleared and the page reloads.
     */
    public void doReportOp() {
        if (!Utils.Network.isNetWorkConnected(this)) {
            ToastUtil.show(R.string.network_error);
            return;
        }
        if (!checkLogin()) {
            return;
        }
        boolean isThread = true;
        if (TextUtils.equals(forumId, "1024")) {
            isThread = false;
        }
        ForumReportDialogFragment dialog = new ForumReportDialogFragment.ForumReportDialogFragmentBuilder()
                .setThreadId(threadId)
                .setIsThread(isThread)
                .create();
        dialog.setDeletedListener(() -> {
            adapter.setDate(null);
            adapter.notifyDataSetChanged();
            loadData(false);
        });
        dialog.show(getSupportFragmentManager(), "ForumReportDialog");
    }

    /**
     * Authors delete their own thread or essay directly. Anyone else gets the delete dialog, whose
     * finish listener closes this activity. Thread mode uses threadInfo and essay mode uses
     * essayDetail, so the matching model must already be loaded.
     */
    public void onDeleteThread() {
        if(isThreadMode()) {   //话题删除
            if(TextUtils.equals(threadInfo.getAuthorid(), LoginManager.getInstance().getUserId())) {
                //自己删除自己的帖子
                deleteThread("");
            } else {
                DeleteDialogFragment dialog = new DeleteDialogFragment.DeleteDialogFragmentBuilder()
                        .setThreadId(threadId)
                        .setForumId(forumId)
                        .create();
                dialog.setFinishListener(this::finish);
                dialog.show(getSupportFragmentManager(), "ThreadDeleteDialog");
            }

        } else {   //子评论删除
            if(TextUtils.equals(essayDetail.getAuthor().getMiid(),LoginManager.getInstance().getUserId())) {
                deleteEssay();
            } else {
                DeleteDialogFragment dialog = new DeleteDialogFragment.DeleteDialogFragmentBuilder()
                        .setThreadId(threadId)
                        .create();
                dialog.setFinishListener(this::finish);
                dialog.show(getSupportFragmentManager(), "EssayDeleteDialog");
            }
        }
    }

    /**
     * The active-network name "no" is treated as offline. On success a delete broadcast goes out
     * before the activity finishes, so list screens drop the essay.
     */
    private void deleteEssay() {
        if (TextUtils.equals(Utils.Network.getActiveNetworkName(this), "no")) {
            ToastUtil.show(R.string.network_error);
            return;
        }
        EssayApi.deleteEssay(threadId, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        ToastUtil.show(R.string.operation_error);
                    }

                    @Override
                    public void onNext(BaseResult baseResult) {
                        handleResult(baseResult);
                    }

                    public void handleResult(BaseResult result) {
                        if(result.code == BaseResult.SUCCESS_CODE) {
                            Utils.Essay.broadcastDeleteAction(ForumViewerActivity.this,threadId);
                            finish();
                            ToastUtil.show(result.msg);
                        } else {
                            ToastUtil.show(result.msg);
                        }
                    }
                });
    }

    /**
     * Deletes the thread or one post, selected by pid, and closes the activity only on success;
     * error and non-success codes both show the delete-failed toast.
     */
    private void deleteThread(final String pid) {
        ThreadApi.deleteThread(threadId, forumId, pid).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        ToastUtil.show(getString(R.string.delete_failed));
                    }

                    @Override
                    public void onNext(BaseResult baseResult) { handleResult(baseResult); }

                    public void handleResult(BaseResult result) {
                        if(result.code == BaseResult.SUCCESS_CODE) {
                            ToastUtil.show(getString(R.string.delete_success));
                            finish();
                        } else {
                            ToastUtil.show(getString(R.string.delete_failed));
                        }
                    }
                });
    }


    //转发子评论或帖子
    public void onEssayClick() {
        // Reposts an essay with its author as the parent, or reposts the thread when no essay is
        // loaded; a deleted essay shows a toast instead.
        Bundle bundle = new Bundle();
        if(essayDetail != null && isEssayDeleted(essayDetail)) {
            ToastUtil.show(getString(R.string.essay_deleted));
        } else {
            if (essayDetail != null) {
                EssayDetail.AuthorBean author = essayDetail.getAuthor();
                FeelingBean feeling = essayDetail.getFeeling();

                bundle.putBoolean("isRT", true);
                bundle.putString("tid", feeling.getThreadId());
                bundle.putString("parentAuthor", author.getUsername());  //原始子评论作者
                bundle.putString("parentAuthorId", author.getMiid());
            } else {
                bundle.putBoolean("isRT", true);
                bundle.putString("tid", threadId);
                bundle.putBoolean("isThread", true);
            }
            Utils.DispatchAction.toFragment(this, EssayPublishFragment.class.getName(),bundle);
        }
    }

    /**
     * Sends digest or undigest depending on the current flag. On success it writes "0" or "1" into
     * the thread model, flips the flag and broadcasts the new value; a failure leaves the flag
     * unchanged.
     */
    public void doDigestOp() {
        final String action = digested ? "undigest" : "digest";
        if (!Utils.Network.isNetWorkConnected(this)) {
            ToastUtil.show(R.string.network_error);
            return;
        }
        ThreadApi.manageThread(action, threadId, forumId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        ToastUtil.show(R.string.operation_error);
                    }

                    @Override
                    public void onNext(BaseResult baseResult) { handleResult(baseResult); }

                    public void handleResult(BaseResult result) {
                        if (result.code == BaseResult.SUCCESS_CODE) {
                            if (digested) {
                                threadInfo.setDigest("0");
                            } else {
                                threadInfo.setDigest("1");
                            }

                            ToastUtil.show(digested ? R.string.set_outstanding_failed : R.string.set_outstanding_success);
                            digested = !digested;
                            Utils.Thread.broadcastDigestAction(ForumViewerActivity.this, threadId, digested);
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.show(R.string.operation_error);
                        }
                    }
                });
    }

    /**
     * Same pattern as doDigestOp for sticking: displayorder becomes "0" or "1", the flag flips and
     * the new value is broadcast.
     */
    public void doStickOp() {
        final String action = stickied ? "unstick" : "stick";
        if (!Utils.Network.isNetWorkConnected(this)) {
            ToastUtil.show(R.string.network_error);
            return;
        }
        ThreadApi.manageThread(action, threadId, forumId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        ToastUtil.show(R.string.operation_error);
                    }

                    @Override
                    public void onNext(BaseResult baseResult) { handleResult(baseResult); }

                    public void handleResult(BaseResult result) {
                        if (result.code == BaseResult.SUCCESS_CODE) {
                            if (stickied) {
                                threadInfo.setDisplayorder("0");
                            } else {
                                threadInfo.setDisplayorder("1");
                            }

                            ToastUtil.show(stickied ? R.string.stick_failed : R.string.stick_success);
                            stickied = !stickied;
                            Utils.Thread.broadcastStickyAction(ForumViewerActivity.this, threadId, stickied);
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.show(R.string.operation_error);
                        }
                    }
                });
    }

    /**
     * Any displayorder greater than 0 counts as stickied, for example "2" gives true and "0" gives
     * false.
     */
    private void updateStickyFlag() {
        if (threadInfo != null) {
            int value = Integer.parseInt(threadInfo.getDisplayorder());
            stickied = value > 0;
        }
    }

    private void updateDigestFlag() {
        if (threadInfo != null) {
            int value = Integer.parseInt(threadInfo.getDigest());
            digested = value > 0;
        }
    }

    /**
     * Likes the thread when threadInfo is loaded, otherwise the essay. Liking is one-way: an
     * existing like only shows a toast, and a missing login stops the call. A non-success response
     * shows the server message and reloads the page.
     */
    public void onClickLike() {
        if (!Utils.Network.isNetWorkConnected(this)) {
            ToastUtil.show(R.string.network_error);
            return;
        }
        if (threadInfo != null) {
            final BbsThreadDetailInfo.ThreadLike like = threadInfo.getThreadLike();
            if (!checkLogin() || like.isLike) {
                if (like.isLike) {
                    ToastUtil.show(R.string.had_click_like);
                }
                return;
            }
            ThreadApi.likeThread(threadId)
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
                        public void onNext(BaseResult baseResult) { handleResult(baseResult); }

                        public void handleResult(BaseResult result) {
                            if (result.code == BaseResult.SUCCESS_CODE) {
                                ToastUtil.show(R.string.like_successed);
                                // The local model is updated only after the server accepts, so the
                                // count shown rises by exactly one per successful like.
                                BbsThreadDetailInfo.ThreadLike l = threadInfo.getThreadLike();
                                l.isLike = true;
                                l.likeCount++;

                                updateLikeCount(threadInfo);
                                Utils.Thread.broadcastLikeAction(ForumViewerActivity.this, threadId, l.likeCount, l.isLike);
                                adapter.notifyDataSetChanged();
                            } else {
                                ToastUtil.show(result.msg);
                                adapter.setDate(null);
                                adapter.notifyDataSetChanged();
                                titleView.setText(getString(R.string.thread_details));
                                loadData(false);
                            }
                        }
                    });
        } else if (essayDetail != null) {
            // essayDetail's feeling is read without a null check in this branch.
            final FeelingBean.LikeStatusBean likeStatus = essayDetail.getFeeling().getLikeStatus();
            if (!checkLogin() || likeStatus.isIsLike()) {
                if (likeStatus.isIsLike()) {
                    ToastUtil.show(R.string.had_click_like);
                }
                return;
            }
            ThreadApi.likeThread(essayDetail.getFeeling().getThreadId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResult>() {
                        @Override
                        public void onNext(BaseResult baseResult) { handleResult(baseResult); }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onCompleted() {
                        }

                        public void handleResult(BaseResult result) {
                            if (result.code == BaseResult.SUCCESS_CODE) {
                                // The broadcast sends count + 1 before applyLikeSuccess increments
                                // the local model, so both carry the same new value.
                                Utils.Essay.broadcastLikeAction(ForumViewerActivity.this,
                                        essayDetail.getFeeling().getThreadId(), likeStatus.getLikeCount() + 1, true);
                                applyLikeSuccess(likeStatus);
                            } else {
                                ToastUtil.show(result.msg);
                                adapter.setData(null);
                                adapter.notifyDataSetChanged();
                                titleView.setText(getString(R.string.essay_details));
                                loadEssay();
                            }
                        }
                    });
        }
    }

    /**
     * Marks the essay liked, adds one to its count and redraws the like button.
     */
    private void applyLikeSuccess(FeelingBean.LikeStatusBean likeStatus) {
        ToastUtil.show(R.string.like_successed);
        likeStatus.setIsLike(true);
        likeStatus.setLikeCount(likeStatus.getLikeCount() + 1);
        updateEssayLikeCount(essayDetail);
    }

    /**
     * In thread mode it opens the share dialog with the first image row, or a default picture, and
     * the current favor, digest and stick flags. In essay mode it requires a login and opens the
     * repost editor, whose result returns through essayRequestCode.
     */
    public void onShareClick(boolean applyReportText) {
        if (threadInfo != null) {
            String rsImgPath = null;
            if (threadInfo.getHaslong().intValue() == 1) {
                rsImgPath = String.format("http://cdn.forum.example/b2c-bbs/weibo/%s.jpg", threadId);
            }
            ArrayList<ForumRowFactory.ForumRowWrap> data = adapter.getData();
            String imgPath = null;
            for (int i = 0; i < data.size(); i++) {
                ForumRowFactory.ForumRowWrap row = data.get(i);
                if (TextUtils.equals(ForumRowFactory.Type.IMAGE, row.type)) {
                    imgPath = row.content.getImg();
                    break;
                }
            }
            String subject = threadInfo.getSubject();
            if (TextUtils.isEmpty(imgPath)) {
                imgPath = "http://cdn.forum.example/b2c-bbs-cms/2015/1106/20151106011508472.jpg";
            }
            List<ShareEntry> shareList = ShareUtil.getShareList(this, imgPath, subject, threadInfo.getAuthorid(), threadInfo.getThreadId());
            ShareUtil.showShareDialog(this, threadInfo.getAuthorid(), threadInfo.getThreadId(), threadInfo.getForumId(), favored, digested, stickied,
                    applyReportText, true, shareList);
        } else if (essayDetail != null && checkLogin()) {
            EssayDetail.AuthorBean author = essayDetail.getAuthor();
            FeelingBean feeling = essayDetail.getFeeling();

            if (author == null || feeling == null) {
                return;
            }
            Bundle bundle = new Bundle();

            bundle.putBoolean("isRT", true);
            bundle.putString("tid", feeling.getThreadId());
            bundle.putString("parentAuthor", author.getUsername());
            bundle.putString("parentAuthorId", author.getMiid());

            Intent intent = new Intent(this, BbsFragmentActivity.class);
            intent.putExtra("fragment", EssayPublishFragment.class.getName());
            intent.putExtra("extra", bundle);
            startActivityForResult(intent, essayRequestCode);
        }
    }

    /**
     * Opens the essay share dialog only when the essay, its author and its feeling are all loaded.
     */
    final void showEssayShareDialog() {
        if (essayDetail == null || essayDetail.getAuthor() == null || essayDetail.getFeeling() == null) {
            return;
        }

        ShareDialog shareDialog = new ShareDialog(this);
        String cardId = essayDetail.getFeeling().getThreadId();
        boolean canBeForward = essayDetail.isCanBeForward();
        String latestSheQuMiId = essayDetail.getAuthor().getMiid();
        shareDialog.setEssayData(cardId, favored, latestSheQuMiId, canBeForward);
        shareDialog.show();
    }

    /**
     * An essay counts as deleted only when its card is present and typed as deleted; a missing
     * card counts as not deleted.
     */
    private boolean isEssayDeleted(EssayDetail authorData) {
        if (authorData.getCard() != null) {
            return TextUtils.equals(authorData.getCard().getType(), "deleted");
        }
        return false;
    }

    /**
     * Switching to hot order does nothing if it is already active. Thread mode restarts at page 1
     * and reloads replies, which go to reloadReply after the first load. Essay mode reloads the
     * whole essay.
     */
    public void onClickHotOrder() {
        if (sortOrder == ForumConstants.HOT_DESC) {
            return;
        }

        sortOrder = ForumConstants.HOT_DESC;
        if (isThreadMode()) {
            pageNumber = 1;
            loadThreadReplies(false);
        } else {
            loadEssay();
        }
    }

    /**
     * Same flow as onClickHotOrder for time ordering.
     */
    public void onClickTimeOrder() {
        if (sortOrder == ForumConstants.TIME_DESC) {
            return;
        }

        sortOrder = ForumConstants.TIME_DESC;
        if (isThreadMode()) {
            pageNumber = 1;
            loadThreadReplies(false);
        } else {
            loadEssay();
        }
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void scrollToReply() {
        // Jumps to the reply header row reported by the adapter.
        listView.setSelection(adapter.getReplyPosition());
        setHeaderVisible(true);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == replyRequestCode) {
            if(data != null) {
                boolean isSuccess = data.getBooleanExtra("send_success", false);
                boolean  isDeleted = data.getBooleanExtra("essay_deleted",false);
                boolean  isReplyDeleted = data.getBooleanExtra("thread_deleted",false);
                String replyDeletedId = data.getStringExtra("reply_deleted");
                editReplyContent = data.getStringExtra("edit_reply_content");
                editReplyImages = data.getParcelableArrayListExtra("edit_reply_image");
                if(isSuccess) {
                    // 回复成功
                    replySent = true;
                    if (essayDetail != null) {
                        int reply = essayDetail.getFeeling().getReplies();
                        // The broadcast count is the loaded count plus one; the reload that
                        // follows fetches the real count from the server.
                        Utils.Essay.broadcastReplyAction(ForumViewerActivity.this, threadId, reply + 1);
                    }
                    ToastUtil.show(getString(R.string.reply_succeed));
                    loadData(true);
                } else if (isReplyDeleted) {
                    adapter.setDate(null);
                    adapter.notifyDataSetChanged();
                    titleView.setText(getString(R.string.thread_details));
                    titleAvatar.setVisibility(View.GONE);
                    loadData(false);
                } else if(isDeleted) {
                    adapter.setData(null);
                    adapter.notifyDataSetChanged();
                    loadEssay();
                } else if (!TextUtils.isEmpty(replyDeletedId) && TextUtils.isDigitsOnly(replyDeletedId)) {
                    List<BbsThreadDetailInfo> replys = threadReplyList.getPosts();
                    BbsThreadDetailInfo removeReply = null;
                    for (BbsThreadDetailInfo p: replys) {
                        if (TextUtils.equals(p.getPostId(), replyDeletedId)) {
                            removeReply =  p;
                            break;
                        }
                    }

                    if (removeReply != null) {
                        replys.remove(removeReply);
                        adapter.setThreadDetail(threadDetail, true);
                        adapter.setThreadReplys(threadReplyList, true);
                    }
                }
            }
        } else if(requestCode == essayRequestCode) {
            //子评论转发删除
            if(data != null) {
                // Either id returned by the repost editor empties the rows and reloads the page;
                // the card-deleted id also sends a modify broadcast.
                String deleteId = data.getStringExtra("essay_deleted");
                if (deleteId != null && !TextUtils.isEmpty(deleteId)) {
                    Utils.Essay.broadcastDeleteAction(this, deleteId);
                    adapter.updateData(Collections.<ForumRowFactory.ForumRowWrap>emptyList());
                    loadData(false);
                }
                String modifyId = data.getStringExtra("essay_card_deleted");
                if (modifyId != null && !TextUtils.isEmpty(modifyId)) {
                    Utils.Essay.broadcastModifyAction(this, modifyId);
                    Utils.Essay.broadcastDeleteAction(this, modifyId);
                    adapter.updateData(Collections.<ForumRowFactory.ForumRowWrap>emptyList());
                    loadData(false);
                }
            }
        } else if (requestCode == replyDetailRequestCode) {
            if(data != null) {
                String postId = data.getStringExtra("reply_post_id");
                int count = data.getIntExtra("reply_count", 0);

                // Copies the reply count returned by the detail screen onto the first reply row
                // with the same post id, then refreshes the adapter.
                ArrayList<ForumRowFactory.ForumRowWrap> allData = adapter.getData();
                for(ForumRowFactory.ForumRowWrap rowWrap : allData) {
                    if(TextUtils.equals(rowWrap.type, ForumRowFactory.Type.REPLY)) {
                        if(TextUtils.equals(rowWrap.detailInfo.getPostId(), postId)) {
                            rowWrap.detailInfo.setReplyCount(count);
                            break;
                        }
                    }
                }
                adapter.updateData(allData);
            }
        }
    }

    /**
     * Shows a 48dp orange banner across the screen width. The y offset of -(48dp + 50dp) places it
     * above the bottom bar. After 500ms it fades out over 1200ms and is dismissed when the fade
     * ends.
     */
    private void showTopToast(String toast) {
        final PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setHeight(Coder.dip2px(48));
        popupWindow.setWidth(Device.DISPLAY_WIDTH);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final TextView textView = new TextView(this);
        textView.setText(toast);
        textView.setBackgroundColor(0xffffa53c);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        textView.setGravity(Gravity.CENTER);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(textView);
        int yOff = -(Coder.dip2px(48) + Coder.dip2px(50));
        popupWindow.showAsDropDown(bottomBar, 0, yOff);

        textView.animate().setStartDelay(500).setDuration(1200).alpha(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                popupWindow.dismiss();
            }
        }).start();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Stopping with the last row visible triggers the next page. The positions come from the
        // latest onScroll call.
        if ((lastVisibleItem + 1) == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            loadMoreReplies();
        }

        View firstChild = view.getChildAt(0);
        int top = firstChild == null ? 0 : firstChild.getTop();
        int firstVisiblePosition = view.getFirstVisiblePosition();

        // Scroll direction comes from comparing the first visible position. When that position is
        // unchanged, the shift of the same first child's top is used instead: a negative dy means
        // the content moved up.
        if (firstVisiblePosition > lastFirstVisiblePosition) {//上滑
            setHeaderVisible(true);
        } else if (firstVisiblePosition < lastFirstVisiblePosition) {//下滑
            setHeaderVisible(false);
        } else {
            if (firstChild != null && lastChild == firstChild) {
                int dy = top - lastChildTop;
                if (dy < 0) {
                    setHeaderVisible(true);
                } else if (dy > 0) {
                    setHeaderVisible(false);
                }
            }
        }
        // Saved after the comparison, so the next call measures movement from this state.
        lastChild = firstChild;
        if (firstChild != null) {
            lastChildTop = firstChild.getTop();
        }
        lastFirstVisiblePosition = firstVisiblePosition;
    }

    /**
     * At 0.4 or more of the title-bar height scrolled, the title shows the author's avatar (30dp,
     * quality 70) and name from whichever model is loaded. Below that it restores the mode's
     * default title.
     */
    private void updateTitleByScroll(float percent) {
        if (percent >= 0.4f) {
            String name = "";
            String avatar = "";
            if (isThreadMode()) {
                if (threadInfo != null) {
                    name = threadInfo.getAuthor();
                    avatar = threadInfo.getAvatar();
                }
            } else {
                if (essayDetail != null) {
                    name = essayDetail.getAuthor().getUsername();
                    avatar = essayDetail.getAuthor().getAvatar();
                }
            }
            titleAvatar.setVisibility(View.VISIBLE);
            int size = DensityUtil.dip2px(30);
            titleAvatar.setImageURI(ImageUtil.xmTFSCompressWithQa(avatar, size, 70));
            titleView.setText(name);
            titleShown = true;
        } else {
            titleAvatar.setVisibility(View.GONE);
            titleShown = false;
            if (isThreadMode()) {
                titleView.setText(getString(R.string.thread_details));
            } else {
                titleView.setText(getString(R.string.essay_details));
            }
        }
    }

    private void setHeaderVisible(boolean visible) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.lastVisibleItem = view.getLastVisiblePosition();
        this.totalItemCount = totalItemCount;

        if (view != null && view.getChildAt(0) != null) {
            if (firstVisibleItem == 0) {
                float y = view.getChildAt(0).getTop() + titleBarHeight;
                if (y > 0) {
                    updateTitleByScroll(0);
                } else {
                    updateTitleByScroll(-y / titleBarHeight);
                }
            } else {
                updateTitleByScroll(1.0f);
            }
        }
    }

    /**
     * Filled by onScroll and read by onScrollStateChanged.
     */
    private int lastVisibleItem = 0;
    private int totalItemCount = 0;
    /**
     * Root layout; it is padded by the status bar height in initViews, and its window token is
     * used to hide the keyboard in onResume.
     */
    private View rootView;
    private ActionReceiver receiver;
    /**
     * Measured once by the pre-draw listener.
     */
    private int bottomBarHeight;

    /**
     * Listens on the app-local broadcast manager for follow, card-modify, board-follow,
     * thread-like and post-like events sent elsewhere in the app. It patches the loaded models in
     * place and refreshes the adapter instead of reloading the page.
     */
    private class ActionReceiver extends BroadcastReceiver {
        private LocalBroadcastManager localBroadcastManager;
        ActionReceiver(Context context) {
            localBroadcastManager = LocalBroadcastManager.getInstance(context);
        }
        public void register() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("follow_action");
            intentFilter.addAction("modify_card");
            intentFilter.addAction("follow_board");
            intentFilter.addAction("like_action");
            intentFilter.addAction("post_like_action");
            localBroadcastManager.registerReceiver(this, intentFilter);
        }
        public void unregister() {
            // Clearing the manager after unregistering means each receiver instance is
            // unregistered once.
            localBroadcastManager.unregisterReceiver(this);
            localBroadcastManager = null;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            String className = ForumViewerActivity.class.getSimpleName();
            LogUtil.d(className, intent.getAction());
            // Reads the extras key set without a null check, so every broadcast handled here is
            // expected to carry extras.
            LogUtil.d(className, intent.getExtras().keySet().toString());
            String action = intent.getAction();
            if (TextUtils.equals(action, "follow_action")) {
                String followerId = intent.getStringExtra("follow_user_key");
                String activeId = LoginManager.getInstance().getUserId();
                String source = intent.getStringExtra("SOURCE");
                boolean followed = intent.getBooleanExtra("is_follow_key", false);
                // The author's fan state becomes 1 when followed and -1 when unfollowed, and 0
                // when the followed id is the logged-in user.
                int follow = followed ? 1 : -1;
                boolean mixinApply = false;
                if(TextUtils.equals(followerId, activeId)) {
                    follow = 0;
                }
                if(essayDetail != null && TextUtils.equals(essayDetail.getAuthor().getMiid(), followerId)) {
                    essayDetail.getAuthor().setIsFan(follow);
                    // The essay is rebound unless the event came from the author row itself, which
                    // already shows the new state.
                    if(!TextUtils.equals(source, "authorRow")) {
                        mixinApply = true;
                    }
                    if (mixinApply) {
                        bindEssayDetail(essayDetail);
                    }
                }
                // The thread's follow flag takes the broadcast value whatever user id the event
                // names.
                if (threadInfo != null) {
                    threadInfo.setFollow(followed);
                    adapter.notifyDataSetChanged();
                }
            } else if(TextUtils.equals(action, "modify_card")) {
                // When the card id matches the loaded essay, the card is marked deleted with a
                // thread or essay message chosen from its old type, forwarding is disabled and the
                // essay is rebound.
                String key = intent.getStringExtra("card_id_key");
                if(essayDetail != null) {
                    FeelingBean feelingBean = essayDetail.getFeeling();
                    if(feelingBean != null && TextUtils.equals(feelingBean.getCardId(), key)) {
                        CardBean card = essayDetail.getCard();
                        String type = card.getType();
                        //标记为已删除
                        card.setType("deleted");
                        if(TextUtils.equals(type, "thread")) {
                            card.setDeleteText(getString(R.string.thread_deleted));
                        } else {
                            card.setDeleteText(getString(R.string.essay_deleted));
                        }
                        essayDetail.setCanBeForward(false);
                        bindEssayDetail(essayDetail);
                    }
                }
            } else if(TextUtils.equals(action, "follow_board")) {
                boolean followBoard = intent.getBooleanExtra("board_like_status", false);
                if (threadInfo == null) {
                    return;
                }
                //更新版块关注状态
                for(ThreadContent content : threadInfo.getContent()) {
                    if(TextUtils.equals(content.getType(), ForumRowFactory.Type.FORUM_INFO)) {
                        ForumInfoData forumInfoData = content.getForumInfoData();
                        if(forumInfoData != null) {
                            forumInfoData.setIsFollow(followBoard);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            } else if(TextUtils.equals(action, "like_action")) {
                String tid = intent.getStringExtra("thread_id_key");
                boolean like = intent.getBooleanExtra("like_status", false);
                int likeCount = intent.getIntExtra("like_count_key", 0);
                if(threadInfo != null) {
                    // The count and like status are copied only for a matching thread id, but the
                    // adapter is refreshed for any id.
                    if(TextUtils.equals(threadInfo.getThreadId(),tid)) {
                        threadInfo.setLikeCount(likeCount);
                        threadInfo.setLikeStatus(like ? 1 : 0);
                    }
                    adapter.notifyDataSetChanged();
                }
            } else if(TextUtils.equals(action, "post_like_action")) {
                String pid = intent.getStringExtra("post_id_key");
                boolean like = intent.getBooleanExtra("like_status", false);
                int likeCount = intent.getIntExtra("like_count_key", 0);
                //更新回复点赞信息
                ArrayList<ForumRowFactory.ForumRowWrap> data = adapter.getData();
                // Updates the like count and status of the first reply row whose post id matches;
                // other rows are left alone.
                for(ForumRowFactory.ForumRowWrap wrap : data) {
                    if(TextUtils.equals(wrap.type, ForumRowFactory.Type.REPLY)) {
                        if(TextUtils.equals(wrap.detailInfo.getPostId(), pid)) {
                            wrap.detailInfo.setLikeCount(likeCount);
                            wrap.detailInfo.setLikeStatus(like ? 1 : 0);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides any soft keyboard left open, for example on returning from the reply editor.
        Utils.SoftInput.hide(this, rootView.getWindowToken());
    }

    @Override
    public void onBackPressed() {
        // Always finishes, so back never pops fragments hosted by this activity.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resumes Fresco's image pipeline in case it was paused while scrolling, then detaches the
        // login listener and the broadcast receiver.
        Fresco.getImagePipeline().resume();
        LoginManager.getInstance().removeLoginListener(accountListener);
        if(receiver != null) {
            receiver.unregister();
        }
    }

    private boolean bestAnswerSet;  //全局标记，有没有设置标记，如果一次设置过了，则不让其他reply设置

    /**
     * True only while no best answer has been set on this screen and the thread model allows it;
     * it reads threadDetail, so it assumes a loaded thread.
     */
    public boolean canSetBestAnswer() {
        return !bestAnswerSet && threadDetail.getThread().canSetBestAnswer();
    }

    /**
     * Marks a reply as the best answer. Once one succeeds, bestAnswerSet blocks further calls on
     * this screen. The call needs network and login. Success here is code 0 rather than
     * SUCCESS_CODE, and a failure shows the server's error text.
     */
    public void setBestAnswer(final String pid, final WeakReference<ForumReplyRow> wr) {
        if (bestAnswerSet) {
            return;
        }
        if (!Utils.Network.isNetWorkConnected(this)) {
            ToastUtil.show(R.string.network_error);
            return;
        }
        if (!checkLogin()) {
            return;
        }
        ThreadApi.setBestAnswer(threadId, pid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e != null) {
                            LogUtil.d(className, "setBestAnswer Exception: " + e.toString());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNext(BaseResult baseResult) { handleResult(baseResult); }

                    public void handleResult(BaseResult result) {
                        if(result.code == 0) {
                            bestAnswerSet = true;
                            UiUtil.showToast(ForumViewerActivity.this, R.string.set_best_answer_success);
                            updateBestAnswer(pid);
                        } else {
                            UiUtil.showToast(ForumViewerActivity.this, result.error);
                        }
                    }
                });
    }

    /**
     * Writes the pid into the loaded thread so the adapter can mark the reply; an empty pid or a
     * missing thread changes nothing.
     */
    private void updateBestAnswer(String pid) {
        if (StringUtils.isEmpty(pid)) {
            return;
        }

        if (threadInfo != null) {
            threadInfo.setBestAnswerPid(pid);
            adapter.notifyDataSetChanged();
        }
    }

    public String getBestAnswerPid() {
        // Returns "" before a thread is loaded, so callers can compare ids without null checks.
        return threadDetail == null || threadDetail.getThread() == null ? "" : threadDetail.getThread().getBestAnswerPid();
    }

    /** A tap on a comment link in a thread's segment view: comments on the post, or the thread when none. */
    public void onClickComment(String pid, String rname) {
        // Passes only the post id and display name, so the reply editor gets null for the replied
        // user and reply id; toReply's login, rights and forum-id checks still apply.
        toReply(pid, null, null, rname);
    }

    public void gotoUserInfoActivity(String uid, String name) {
        UIHelper.gotoUserInfoActivity(this, uid, name);
    }

    /** One page of a thread's replies as the server lists them (the reply-hide plug-in reads it). */
    public static class BbsThreadDetailInfoResult {
        public int code;
        public int page;
        public int pageCount;
        public int location;
        public int hideCount;
        public ArrayList<com.xiaomi.bbs.model.BbsThreadDetailInfo> threadList;
        public String errorDescription;
    }
}
