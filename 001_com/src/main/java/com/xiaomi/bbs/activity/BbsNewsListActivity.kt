/*
 * Shows one forum board: a zooming header with the board's banner, counts, moderator and follow
 * button, a row of filter tabs, and a paged list of posts fed to PostAdapter. On create it reads
 * the board from the launching intent and builds the views. loadBoardData then asks for the header
 * info and the tab list; a successful tab list makes loadTabThreads fetch page 1 of each tab in
 * TABS, store each as JSON through BbsPostDbAdapter2, and show the hot tab. Tab clicks read from
 * the in-memory caches first, then the database, then the network. Scrolling to the end calls
 * loadNextPage, and local broadcasts keep follow, delete, digest and pinned state in step.
 */
package com.xiaomi.bbs.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.google.gson.Gson
import com.xiaomi.bbs.R
import com.xiaomi.bbs.activity.forum.model.FollowResult
import com.xiaomi.bbs.activity.forum.widget.BoardShareDialog
import com.xiaomi.bbs.adapter.PostAdapter
import com.xiaomi.bbs.dao.BoardDao
import com.xiaomi.bbs.db.BbsPostDbAdapter2
import com.xiaomi.bbs.model.ForumData
import com.xiaomi.bbs.model.ForumListItemInfo
import com.xiaomi.bbs.model.NewBbsNewsListTopInfo
import com.xiaomi.bbs.model.ThreadTypeList
import com.xiaomi.bbs.model.api.BaseResult
import com.xiaomi.bbs.model.api.FansApi
import com.xiaomi.bbs.model.api.ForumApi
import com.xiaomi.bbs.ui.BaseListItem
import com.xiaomi.bbs.ui.BbsThreadFilterTab
import com.xiaomi.bbs.ui.zoom.CustomListView
import com.xiaomi.bbs.ui.zoom.IRefreshListener
import com.xiaomi.bbs.util.DensityUtil
import com.xiaomi.bbs.util.Device
import com.xiaomi.bbs.util.ImageUtil
import com.xiaomi.bbs.util.LogUtil
import com.xiaomi.bbs.util.ToastUtil
import com.xiaomi.bbs.util.Utils
import com.xiaomi.bbs.widget.tablayout.TabIconView2
import com.xiaomi.bbs.xmsf.account.LoginManager
import com.xiaomi.passport.R as PassportR

import java.util.ArrayList

import rx.Observable
import rx.Observer
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import rx.functions.Func2
import rx.schedulers.Schedulers

/**
 * Screen for a single board, identified by boardId. Nearly all fields are written on the main
 * thread, because every network result is observed on AndroidSchedulers.mainThread() before it
 * touches views or paging state.
 */
class BbsNewsListActivity : BaseActivity() {

    private var listView: CustomListView? = null
    private var titleView: TextView? = null
    private var backButton: TabIconView2? = null
    private var moreButton: TabIconView2? = null
    private var headerBackground: SimpleDraweeView? = null
    private var noContentArea: View? = null
    private var forumNameView: TextView? = null
    private var bannerSummaryView: TextView? = null
    private var moderatorView: TextView? = null
    private var followerCountView: TextView? = null
    private var followButton: TextView? = null
    private var descriptionView: TextView? = null
    private var bannerPhoto: SimpleDraweeView? = null
    private var errorTipView: TextView? = null
    private var titleBar: View? = null
    private var filterTab: BbsThreadFilterTab? = null
    private var postButton: ImageView? = null
    private var emptyView: TextView? = null
    private var emptyImage: ImageView? = null
    private var headerView: View? = null
    private var footerView: View? = null
    private var headerTabContainer: ViewGroup? = null
    private var filterTabContainer: View? = null
    /**
     * True when the last page received was non-empty. The scroll listener only asks for another
     * page while this is set.
     */
    private var hasMoreData: Boolean = false
    /**
     * Set while loadThreadList or loadNextPage has a request in flight. It stops pull-to-refresh
     * and end-of-list paging from overlapping a running request.
     */
    private var isLoadingMore: Boolean = false
    /**
     * Next page to request in loadNextPage. Each non-empty page advances it by one, so after the
     * first page of 20 posts it becomes 2. Refresh and tab switches reset it to 1.
     */
    private var pageNumber = 1
    private var postAdapter: PostAdapter? = null
    private var boardId: String? = null
    private var boardName: String? = null
    private var boardTodayPosts: String? = null
    private var iconUrl: String? = null
    /**
     * Follow state as an int: 1 means followed, and any other value is shown as not followed by
     * updateFollowButton.
     */
    private var followStatus = 0
    private var boardActionReceiver: BoardActionReceiver? = null
    private var threadTypeList: ThreadTypeList? = null
    private var topInfo: NewBbsNewsListTopInfo? = null
    /**
     * Created again on each loadBoardData call and closed in onDestroy. It holds page 1 of each
     * tab as JSON, keyed by board id and tab name.
     */
    private var dbAdapter: BbsPostDbAdapter2? = null
    /**
     * Name of the tab the list is showing. loadNextPage uses it to pick the tab, and the broadcast
     * receiver uses it to pick which cache to edit.
     */
    private var currentTab = TAB_HOT

    /**
     * Serializes whole API results into the database in loadTabThreads.
     */
    private val gson by lazy { Gson() }
    /**
     * Per-tab in-memory copies of the first page, tested with checkNotNull before use. The hot
     * cache also carries topData, the pinned posts that addTopPosts places at the head of the
     * list.
     */
    private val hotCache by lazy { ForumListItemInfo() }
    private val latestCache by lazy { ForumListItemInfo() }
    private val digestCache by lazy { ForumListItemInfo() }

    /**
     * Order matters: the login listener is registered before any request so a login during loading
     * still refreshes follow state. Views must exist before loadBoardData, because its callbacks
     * write into them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LoginManager.getInstance().addLoginListener(mAccountListener)
        setCustomContentView(R.layout.bbs_newsreader_list)
        readIntentExtras()
        initViews()
        loadBoardData()
        fetchFollowStatus()
        boardActionReceiver = BoardActionReceiver(this)
        // Registered for the life of the activity and unregistered in onDestroy.
        boardActionReceiver!!.register()
    }

    /**
     * Reads board id, name and icon from the launching intent. An empty icon extra falls back to
     * the icon BoardDao knows for the board id, and stays null if both are missing.
     */
    private fun readIntentExtras() {
        val intent = intent
        boardId = intent.getStringExtra(EXTRA_KEY_BOARD_ID)
        boardName = intent.getStringExtra(EXTRA_KEY_BOARD_NAME)
        iconUrl = intent.getStringExtra(EXTRA_KEY_BOARD_ICON)
        if (TextUtils.isEmpty(iconUrl) && boardId != null) {
            iconUrl = BoardDao.getInstance().getForumIcon(boardId)
        }
        intent.getStringExtra(EXTRA_KEY_BOARD_POSTS)

        // Sets the activity title to the board name, which can be null if the extra was not
        // passed.
        title = boardName
    }

    /**
     * Hides the default title bar and wires the translucent nav bar, list, refresh and post
     * button. It builds the header and footer views before attaching the adapter.
     */
    private fun initViews() {
        val oldTitleBar = findViewById<View>(R.id.title_bar_container)
        // The stock title bar is replaced by navBar, whose background alpha applyTitleAlpha
        // changes while scrolling.
        oldTitleBar?.visibility = View.GONE
        setTintColor(Color.TRANSPARENT)
        titleBar = findViewById(R.id.navBar)
        backButton = findViewById<View>(R.id.back_btn) as TabIconView2
        moreButton = findViewById<View>(R.id.moreBtn) as TabIconView2
        titleView = findViewById<View>(PassportR.id.title) as TextView

        backButton!!.setBackgroundColor(0xFFFFFF)
        // Each TabIconView2 gets two drawables. applyTitleAlpha later calls transformPage with 1
        // minus the title alpha.
        backButton!!.init(R.drawable.arrow_left_white_shadow, R.drawable.arror_left_black_big)
        moreButton!!.init(R.drawable.share_icon_shadow, R.drawable.share_icon_big)

        backButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })

        moreButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showShareDialog()
            }
        })

        // The share button starts hidden; showShareDialog also returns early until topInfo has
        // loaded.
        moreButton!!.visibility = View.GONE

        errorTipView = findViewById<View>(R.id.no_content_tip) as TextView
        filterTabContainer = findViewById(R.id.bbs_thread_filter_tab_container)
        listView = findViewById<View>(R.id.list_view) as CustomListView
        // boardName must be set by the launching intent; the !! throws a NullPointerException when
        // it is missing.
        postAdapter = PostAdapter(this, boardName!!)

        listView!!.isDownable = false
        // Pull-to-refresh restarts from page 1 and reruns loadBoardData. It is skipped while a
        // page load is in flight.
        listView!!.setRefreshListener(object : IRefreshListener {
            override fun refresh() {
                if (!isLoadingMore) {
                    pageNumber = 1
                    loadBoardData()
                }
            }

            // Paging is driven by mRecPostScrollListener rather than by this callback.
            override fun loadMore() {
            }
        })

        postButton = findViewById<View>(R.id.post_thread_icon) as ImageView
        postButton!!.setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View) {
                openPostEditor()
            }
        })
        // The header views are added here, before setAdapter. On older platform versions,
        // ListView.addHeaderView must be called before an adapter is set.
        initHeaderViews()
        initFooterView()
        listView!!.setAdapter(postAdapter)
        // The scroll listener drives paging, the floating filter tab and the title bar fade.
        listView!!.setOnScrollListener(mRecPostScrollListener)
        // 标题栏消费触摸事件，不传给下面的列表
        val touchListener = object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                return true
            }
        }
        // Returning true from onTouch consumes every touch on the nav bar.
        titleBar!!.setOnTouchListener(touchListener)

    }

    /**
     * Undoes the registrations made in onCreate and closes the database adapter, if one was
     * created.
     */
    override fun onDestroy() {
        super.onDestroy()
        LoginManager.getInstance().removeLoginListener(mAccountListener)
        dbAdapter?.closeDb()
        boardActionReceiver?.unregister()
    }

    /**
     * Needs topInfo from loadBoardData. The dialog is built but not shown when the header info has
     * not arrived.
     */
    private fun showShareDialog() {
        val dialog = BoardShareDialog()
        if (topInfo != null) {
            dialog.setShareData(topInfo!!)
            dialog.show(supportFragmentManager, "BoardShareDialog")
        }
    }
    /**
     * Opens the post editor only for a logged-in user whose rights allow posting. If either check
     * fails, the rights toast is shown. The bundle carries the board id and name to the editor.
     */
    private fun openPostEditor() {
        if (checkLogin() && LoginManager.getInstance().mBbsUserInfo.rights.allowpost) {
            val bundle = Bundle()
            bundle.putString("extra_from_board_id", boardId)
            bundle.putString("extra_from_board_name", boardName)
            UIHelper.PluginBuilder("100001", 1).withExtBundle(bundle).startActivity(this)
        }else{
            ToastUtil.show(resources.getString(R.string.rights_allowpost_false))
        }
    }

    /**
     * Inflates the board header and the inline tab row and adds them to the list as positions 0
     * and 1. The background image becomes the list's zoom view with a weight of 1.2.
     */
    private fun initHeaderViews() {
        val inflater = LayoutInflater.from(this)
        headerView = inflater.inflate(R.layout.bbs_thread_list_header2, null)
        headerTabContainer = inflater.inflate(R.layout.bbs_thread_header_list_tab_scroll, null) as ViewGroup
        // This view comes from the activity layout, not the header. It is made visible when the
        // header request fails or the tab list returns code 601 or 602.
        noContentArea = findViewById(R.id.no_content_display_area)
        headerBackground = headerView!!.findViewById<View>(R.id.forum_header_background) as SimpleDraweeView
        forumNameView = headerView!!.findViewById<View>(R.id.forum_name) as TextView
        bannerSummaryView = headerView!!.findViewById<View>(R.id.banner_board_summary) as TextView
        moderatorView = headerView!!.findViewById<View>(R.id.banner_moderator) as TextView
        bannerPhoto = headerView!!.findViewById<View>(R.id.banner_photo) as SimpleDraweeView
        followerCountView = headerView!!.findViewById<View>(R.id.follower_count) as TextView
        followButton = headerView!!.findViewById<View>(R.id.followBtn) as TextView
        followButton!!.setOnClickListener(object : android.view.View.OnClickListener{
            override fun onClick(v: android.view.View?) {
                onFollowButtonClick()
            }
        })
        descriptionView = headerView!!.findViewById<View>(R.id.forum_description) as TextView

        // Header order fixes list positions: 0 is the board header and 1 is the tab row.
        // setSelectionFromTop(2, …) in the tab listener relies on this to reach the first post.
        listView!!.addHeaderView(headerView)
        listView!!.addHeaderView(headerTabContainer)
        listView!!.setTopZoomView(headerBackground)
        listView!!.topZoom!!.setWeight(1.2f)
    }

    /**
     * Re-queries follow state whenever the account logs in or out. fetchFollowStatus does nothing
     * when no user is logged in.
     */
    internal var mAccountListener: LoginManager.AccountListener = object : LoginManager.AccountListener {

        override fun onLogin(userId: String, authToken: String, security: String) {
            fetchFollowStatus()
        }

        override fun onInvalidAuthonToken() {

        }

        override fun onLogout() {
            fetchFollowStatus()
        }
    }

    /**
     * The footer shows the empty or error message. It is added to the list only when a tab has no
     * posts or a load fails.
     */
    private fun initFooterView() {
        footerView = LayoutInflater.from(this).inflate(R.layout.bbs_thread_list_footer, null)
        emptyView = footerView!!.findViewById<View>(R.id.empty_view) as TextView
        emptyImage = footerView!!.findViewById<View>(R.id.empty_img) as ImageView
    }

    /**
     * Keeps the button's selected flag equal to the follow state. onFollowButtonClick reads that
     * flag to choose between follow and unfollow.
     */
    private fun updateFollowButton() {
        if (followStatus == 1) {
            followButton!!.text = "已关注"
            followButton!!.setTextColor(resources.getColor(R.color.all9))
            followButton!!.isSelected = true
        } else {
            followButton!!.text = "关注"
            followButton!!.setTextColor(resources.getColor(R.color.appOrange))
            followButton!!.isSelected = false
        }
    }

    /**
     * Requires a network connection, otherwise it shows a toast and returns. A selected button
     * means followed, so a click unfollows; otherwise it follows.
     */
    private fun onFollowButtonClick() {
        val network = Utils.Network.isNetWorkConnected(this)
        if (!network) {
            ToastUtil.show(R.string.network_error)
            return
        }
        if (followButton!!.isSelected) {
            unfollowBoard(this, boardId)
        } else {
            followBoard(this, boardId)
        }
    }

    /**
     * Starts two independent requests for the board, one for the header numbers and one for the
     * thread type tabs. Only the tab list result goes on to load posts, through setupFilterTabs
     * and loadTabThreads. With no network it returns after a toast, before any request is made.
     */
    private fun loadBoardData() {
        dbAdapter = BbsPostDbAdapter2(this)
        val network = Utils.Network.isNetWorkConnected(this)
        if (!network) {
            ToastUtil.show(R.string.network_error)
            return
        }
        // 获取版块头部信息
        ForumApi.getNewsListTopNumbers(boardId).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        object : Action1<BaseResult<Any>> {

                            override fun call(result: BaseResult<Any>?) {

                                if (result != null) {
                                    // The data field may hold either the parsed header info or a
                                    // plain message string, and the message is shown as a toast.
                                    if (result.data is NewBbsNewsListTopInfo) {
                                        LogUtil.d(TAG, "" + (result.data as NewBbsNewsListTopInfo).toString())
                                        topInfo = result.data as NewBbsNewsListTopInfo
                                        bindTopInfo(result.data as NewBbsNewsListTopInfo)
                                    } else if (result.data is String) {
                                        ToastUtil.show("" + (result.data as String).toString())
                                    }
                                }

                            }
                        },
                        object : Action1<Throwable> {
                            // A failed header request shows a toast and reveals the no-content
                            // area over the list.
                            override fun call(e: Throwable?) {
                                ToastUtil.show("加载失败")
                                noContentArea!!.visibility = View.VISIBLE
                                LogUtil.e(TAG, e.toString())
                            }
                        }
                )
        // 获取话题分类
        ForumApi.getBoardTypeList(boardId).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        object : Action1<BaseResult<Any>> {

                            override fun call(result: BaseResult<Any>?) {
                                if (result != null) {
                                    // On success, the server tabs become the filter tab items.
                                    // Page 1 of all three fixed tabs is then fetched and cached.
                                    if (result.code == BaseResult.SUCCESS_CODE) {
                                        if (result.data is ThreadTypeList) {
                                            threadTypeList = result.data as ThreadTypeList
                                            // 解析到的标签
                                            val list = threadTypeList!!.tabs
                                            setupFilterTabs(list)
                                            loadTabThreads(TABS)
                                        }
                                    } else if (result.code == 601) {
                                        postButton!!.visibility = View.GONE
                                        noContentArea!!.visibility = View.VISIBLE
                                        errorTipView!!.setText(result.msg)
                                        errorTipView!!.setTextSize(12f)
                                        errorTipView!!.setTextColor(resources.getColor(R.color.all9))
                                    } else if (result.code == 602) {
                                        postButton!!.visibility = View.GONE
                                        noContentArea!!.visibility = View.VISIBLE
                                        errorTipView!!.setText(result.msg)
                                        errorTipView!!.setTextSize(12f)
                                        errorTipView!!.setTextColor(resources.getColor(R.color.all9))
                                    }
                                }
                            }
                        },
                        Action1<Throwable> { e -> e.printStackTrace() }
                )
    }

    /**
     * 检查当前用户是否关注了该版
     * 只有用户已登录时才可以
     */
    private fun fetchFollowStatus() {
        // Only logged-in users are queried. The result's isfollow value replaces followStatus and
        // restyles the button.
        val accountManager = LoginManager.getInstance()
        if (accountManager.hasLogin()) {
            FansApi.isFollowForum(accountManager.getUserId(), boardId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<BaseResult<*>> {

                        override fun onCompleted() {

                        }

                        override fun onError(e: Throwable) {
                            e.printStackTrace()
                        }

                        override fun onNext(baseResult: BaseResult<*>?) {
                            if (baseResult != null) {
                                if (baseResult.data is FollowResult) {
                                    val result = baseResult.data as FollowResult
                                    followStatus = result.isfollow
                                    updateFollowButton()
                                }
                            }
                        }
                    })
        }
    }

    /**
     * Follows board s once the user passes checkLogin. On success it adds one to the follower
     * count shown in the header, sets followStatus to 1, broadcasts the change and shows the
     * server message. A non-success code shows the server message instead.
     */
    private fun followBoard(c: Context, s: String?) {
        if (!checkLogin()) {
            return
        }
        FansApi.followForum(s)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<BaseResult<*>> {

                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }

                    override fun onNext(baseResult: BaseResult<*>) {
                        if (baseResult.code == BaseResult.SUCCESS_CODE) {
                            if (baseResult.data is FollowResult) {
                                val result = baseResult.data as FollowResult
                                val followerCount = followerCountView!!.text
                                // The count text is built in bindTopInfo as a three-character
                                // prefix followed by the number. Skipping three characters leaves
                                // only the digits, so a shown count of 128 becomes 129 here.
                                val digits = followerCount.subSequence(3, followerCount.length)
                                if(TextUtils.isDigitsOnly(digits)){
                                    val followerBefore = Integer.parseInt(digits.toString())
                                    followerCountView!!.text = "关注 " + (followerBefore+1).toString()
                                }
                                followStatus = 1
                                Utils.Board.broadcastFollowBoardAction(c, s, true)
                                ToastUtil.show(result.message)
                                updateFollowButton()
                            }
                        } else {
                            ToastUtil.show(baseResult.msg)
                        }
                    }
                })
    }

    /**
     * Mirror of followBoard: on success it sets followStatus to 0, subtracts one from the shown
     * count, broadcasts the change and restyles the button.
     */
    private fun unfollowBoard(c: Context, s: String?) {
        if (!checkLogin()) {
            return
        }
        FansApi.unFollowForum(s)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<BaseResult<*>> {

                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }

                    override fun onNext(baseResult: BaseResult<*>) {
                        if (baseResult.code == BaseResult.SUCCESS_CODE) {
                            if (baseResult.data is FollowResult) {
                                val result = baseResult.data as FollowResult
                                followStatus = 0
                                val followerCount = followerCountView!!.text
                                val digits = followerCount.subSequence(3, followerCount.length)
                                if(TextUtils.isDigitsOnly(digits)){
                                    val followerBefore = Integer.parseInt(digits.toString())
                                    followerCountView!!.text = "关注 " + (followerBefore-1).toString()
                                }
                                Utils.Board.broadcastFollowBoardAction(c, s, false)
                                ToastUtil.show(result.message)
                                updateFollowButton()
                            }
                        } else {
                            ToastUtil.show(baseResult.msg)
                        }
                    }
                })
    }

    /**
     * For each tab name, fetches page 1 on the io scheduler. The flatMap result selector runs with
     * both the tab and its result, and replaces that tab's database row with the JSON of the
     * result. Only the tab name travels on to the main thread, where just the hot tab is read back
     * and displayed. The latest and digest rows stay in the database until their tabs are clicked.
     */
    private fun loadTabThreads(types: List<String>) {
        Observable.from(types)
                .subscribeOn(Schedulers.io())
                .flatMap(object : Func1<String, Observable<out BaseResult<*>>> {
                    override fun call(s: String?): Observable<out BaseResult<*>> {
                        return ForumApi.getThreadListByFid(boardId, 1, s)
                    }
                }, object : Func2<String, BaseResult<*>, String> {
                    override fun call(tab: String?, result: BaseResult<*>?): String {
                        if (result != null) {
                            // Delete then insert keeps a single row per board and tab. A null
                            // result leaves the old row in place.
                            dbAdapter?.delete(boardId!!, tab!!)
                            dbAdapter?.insert(boardId!!, tab!!, gson.toJson(result))
                        } else {
                            LogUtil.e(TAG,"result is null")
                        }
                        return tab!!
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( object : Action1<Any>{
                    override fun call(it: Any?) {

                        val tab = it as String
                        // Only the hot tab is shown at start-up; the other tabs are only written
                        // to the database.
                        if(TextUtils.equals(TAB_HOT, tab)){
                            val info = dbAdapter?.query(boardId!!, tab)

                            if (info != null) {
                                // 缓存数据
                                hotCache.setData(info)
                                // 获取置顶帖子
                                if(info.topData != null && info.topData.size > 0){
                                    // 将置顶帖子加入列表
                                    addTopPosts(info, false)
                                }
                                // An empty hot page shows the footer with the empty-board message
                                // and clears the adapter.
                                if (info.forumData.size == 0) {

                                    emptyView?.text = "还没有人发布主题，快来抢沙发~"
                                    listView?.addFooterView(footerView)
                                    postAdapter?.updateData(null)
                                } else {

                                    listView?.removeFooterView(footerView)
                                    postAdapter?.updateData(info.forumData)
                                }
                                // Any non-empty first page counts as "has more", which moves
                                // pageNumber from 1 to 2 for the first scroll-to-end load.
                                hasMoreData = if(info.forumData != null && info.forumData.size > 0) {
                                    postAdapter!!.updateData(info.forumData)
                                    info.forumData.size > 0
                                } else {
                                    false
                                }
                                if (hasMoreData) {
                                    pageNumber++
                                }

                            } else {

                                // When the database query returns nothing, the error image and
                                // server-trouble message are shown in the footer.
                                emptyImage?.setImageResource(R.drawable.essay_error)
                                emptyView?.text = "服务器开小差，请稍候再试"

                                // The footer is removed before it is added, so the list does not
                                // end up with it twice.
                                if (listView == null || listView!!.footerViewsCount != 0) {
                                    listView?.removeFooterView(footerView)
                                }
                                listView?.addFooterView(footerView)
                                postAdapter?.updateData(null)
                            }
                        }

                    }
                }, Action1<Throwable> { e -> e.printStackTrace() })

    }

    /**
     * Puts the pinned posts from info.topData at the head of info.forumData and pushes the result
     * to the adapter. It returns early when there is no pinned data or no forumData. With more
     * than three pinned posts, it adds a toggle row of view type 22 below them. When fewer is
     * false, only three pinned posts appear and the toggle says more; when fewer is true, all of
     * them appear and the toggle says fewer. Pinned rows get view type 15.
     */
    private fun addTopPosts(info: ForumListItemInfo?, fewer: Boolean){
        if(info == null || info.topData == null || info.topData.size == 0 || info.forumData == null){
            return
        }
        val topData = ArrayList<ForumData>()
        var showAllOrFewerBtn: ForumData? = null
        // Example with 5 pinned posts and fewer false: the leading type 15 and 22 rows are
        // stripped, then the list becomes P1, P2, P3, toggle, followed by the ordinary posts.
        if(info.topData.size > 3) {
            // 删除列表开头已有的置顶帖子，防止列表中重复出现
            var pinnedCount = 0
            for(item in info.forumData){
                val vt = item.viewType
                // Counts only the unbroken run of pinned and toggle rows at the start of the list,
                // stopping at the first ordinary post. These are rows left by an earlier call, so
                // repeated calls do not stack copies.
                if((vt != null && vt.toInt() == 15) || (vt != null && vt.toInt() == 22)){
                    pinnedCount++
                } else {
                    break
                }
            }
            if(pinnedCount != 0){
                // Removing index 0 pinnedCount times deletes exactly that leading run.
                for(i in 0..pinnedCount - 1){
                    info.forumData.removeAt(0)
                }
            }
            // 置顶帖子大于3条，添加一个查看更多按钮
            showAllOrFewerBtn = ForumData()
            showAllOrFewerBtn.viewType = 22
            showAllOrFewerBtn.setSubject(getString(if (fewer) R.string.fewer else R.string.more))
            // The toggle is not a thread, so it has no tid. Lookups by tid in the broadcast
            // receiver never match it.
            showAllOrFewerBtn.tid = null
            // The click handler is stored on the row via setExtraObject. It decides by comparing
            // the clicked TextView's text with the more string, then rebuilds from hotCache, not
            // from info.
            showAllOrFewerBtn.setExtraObject(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val moreView = v as TextView
                    if (getString(R.string.more) == moreView.text) {
                        // 显示所有置顶帖子
                        addTopPosts(hotCache, true)
                    } else {
                        // 显示前3条置顶帖子
                        addTopPosts(hotCache, false)
                    }

                }

            })
            if(fewer){
                topData.addAll(info.topData)
            } else { // 仅显示前3条帖子
                // Keeps the first three pinned posts in server order.
                topData.addAll(info.topData.subList(0, 3))

            }
        } else {

            // 置顶的帖子只有三条或者三条以下
            // 删除列表开头已有的置顶帖子，防止列表中重复出现
            while (info.forumData.size > 0 && (info.forumData[0].viewType?.toInt() == 15 || info.forumData[0].viewType?.toInt() == 16)) {
                info.forumData.removeAt(0)
            }
            topData.addAll(info.topData)

            // The last pinned post becomes the type 16 row. With pinned posts A and B, B is
            // inserted as type 16, and then A goes in front of it as type 15, giving A, B,
            // followed by the ordinary posts.
            showAllOrFewerBtn = topData.last()
            showAllOrFewerBtn.viewType = 16
            info.forumData.add(0, showAllOrFewerBtn)
            topData.remove(showAllOrFewerBtn)
            // Cleared so the shared insert step below does not add the last pinned post a second
            // time.
            showAllOrFewerBtn = null
        }
        if(showAllOrFewerBtn != null){
            info.forumData.add(0, showAllOrFewerBtn)
        }

        // Walking the list in reverse while inserting at index 0 leaves the pinned posts in their
        // original order.
        for (thread in topData.reversed()) {
            thread.viewType = 15
            info.forumData.add(0, thread)
        }
        postAdapter?.updateData(info.forumData)

    }

    /**
     * Fetches page 1 of a tab from the network; it is used when a clicked tab has no cached or
     * stored data. isLoadingMore is set for the life of the request. A tab cache is filled only if
     * it is still empty. Code 1001 shows the server error in the footer.
     */
    private fun loadThreadList(tab: String?) {
        ForumApi.getThreadListByFid(boardId, 1, tab)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(object : Action0 {
                    override fun call() {
                        isLoadingMore = true
                    }
                }).doAfterTerminate(object : Action0 {
                    override fun call() {
                        isLoadingMore = false
                    }
                }).subscribe(object : Subscriber<BaseResult<*>>() {

                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }

                    override fun onNext(baseResult: BaseResult<*>) {
                        if (baseResult.code == 0) {
                            if (baseResult.data is ForumListItemInfo) {
                                val info = baseResult.data as ForumListItemInfo
                                hasMoreData = if(info.forumData != null && info.forumData.size > 0) {
                                    if (info.forumData.size == 0) {
                                        listView?.addFooterView(footerView)
                                        postAdapter?.updateData(null)
                                    } else {

                                        listView?.removeFooterView(footerView)
                                        when(tab){
                                            // Only the first page seen is cached; a cache that
                                            // already holds data is kept.
                                            TAB_HOT -> {
                                                // 缓存热门帖子数据
                                                if(!hotCache.checkNotNull()){
                                                    hotCache.setData(info)
                                                }
                                            }
                                            TAB_LATEST -> {
                                                // 缓存最新帖子数据
                                                if(!latestCache.checkNotNull()){
                                                    latestCache.setData(info)
                                                }
                                            }
                                            TAB_DIGEST -> {
                                                // 缓存精华帖子数据
                                                if(!digestCache.checkNotNull()){
                                                    digestCache.setData(info)
                                                }
                                            }
                                        }
                                        // 获取置顶帖子
                                        if(TextUtils.equals(tab, TAB_HOT)){
                                            // 将置顶帖子加入列表
                                            addTopPosts(info, false)
                                        }

                                        postAdapter?.updateData(info.forumData)
                                    }
                                    // A non-empty page sets hasMoreData, and the following check
                                    // advances pageNumber.
                                    info.forumData.size > 0
                                } else {
                                    false
                                }
                                if (hasMoreData) {
                                    pageNumber++
                                }
                            }
                        } else if (baseResult.code == 1001) {

                            emptyImage?.setImageResource(R.drawable.essay_error)
                            if (baseResult.error != null) {

                                emptyView?.text = baseResult.error
                            }
                            if (listView == null || listView!!.footerViewsCount != 0) {
                                listView?.removeFooterView(footerView)
                            }
                            listView?.addFooterView(footerView)
                            postAdapter?.updateData(null)
                        }
                    }
                })
    }

    /**
     * Fills two tab bars with the same server tabs: the floating bar in the activity layout and
     * the inline bar inside the list header. Only the inline bar gets the click listener and is
     * then bound to the floating bar. It can run again after a refresh, so old items are cleared
     * first.
     */
    private fun setupFilterTabs(list: List<ThreadTypeList.Tab>) {
        val oldTab = filterTabContainer!!.findViewById<View>(R.id.bbs_thread_filter_tab) as BbsThreadFilterTab
        // 首次绘制前隐藏悬浮的筛选栏
        filterTabContainer!!.getViewTreeObserver().addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                val observer = filterTabContainer!!.getViewTreeObserver()
                if (observer.isAlive) {
                    observer.removeOnPreDrawListener(this)
                }
                filterTabContainer!!.visibility = android.view.View.GONE
                // Returning true lets the pending draw go ahead.
                return true
            }
        })
        filterTab = headerTabContainer!!.findViewById<View>(R.id.bbs_thread_filter_tab) as BbsThreadFilterTab
        val clickListener = object : BbsThreadFilterTab.OnTabClickListener {
            // A tab view is either a TextView or a LinearLayout whose first child is the label, so
            // both shapes are recoloured. Selected tabs are orange, and deselected ones are grey
            // on the unselected background.
            override fun OnTabClick(deselected: View?, selected: View?, position: Int, hasClicked: Boolean) {
                if (deselected != null) {
                    if (deselected is TextView) {
                        deselected.setTextColor(resources.getColor(R.color.all9))
                        deselected.setBackgroundResource(R.drawable.thread_filter_tab_unselected)
                    } else if (deselected is LinearLayout) {
                        val textView = deselected.getChildAt(0) as TextView
                        textView.setTextColor(resources.getColor(R.color.all9))
                        textView.setBackgroundResource(R.drawable.thread_filter_tab_unselected)
                    }
                }
                if (selected is TextView) {
                    selected.setTextColor(resources.getColor(R.color.appOrange))
                    selected.setBackgroundResource(R.drawable.thread_filter_tab_selected)
                } else if (selected is LinearLayout) {
                    val textView = selected.getChildAt(0) as TextView
                    textView.setTextColor(resources.getColor(R.color.appOrange))
                    textView.setBackgroundResource(R.drawable.thread_filter_tab_selected)
                }
                // Data is loaded only when hasClicked is true. Positions 0, 1 and 2 map to the
                // hot, latest and digest tabs. Each tab tries its memory cache, then the database
                // (filling the cache on a hit), then loadThreadList.
                if (hasClicked) {
                    var info: ForumListItemInfo? = ForumListItemInfo()
                    when (position) {
                        0 -> {
                            currentTab = TAB_HOT
                            if(hotCache.checkNotNull()){
                                // The hot tab copies its cache into a new object through setData,
                                // while latest and digest use their cache objects directly.
                                info?.setData(hotCache)
                            } else {
                                // 从数据库获取数据
                                info = dbAdapter?.query(boardId!!, currentTab)
                                if (info != null) {
                                    // 放入缓存
                                    hotCache.setData(info)
                                }
                            }
                        }
                        1 -> {
                            currentTab = TAB_LATEST
                            if(latestCache.checkNotNull()){
                                info = latestCache
                            } else {
                                // 从数据库获取数据
                                info = dbAdapter?.query(boardId!!, currentTab)
                                if (info != null) {
                                    // 放入缓存
                                    latestCache.setData(info)
                                }
                            }
                        }
                        2 -> {
                            currentTab = TAB_DIGEST
                            if(digestCache.checkNotNull()){
                                info = digestCache
                            } else {
                                // 从数据库获取数据
                                info = dbAdapter?.query(boardId!!, currentTab)
                                if (info != null) {
                                    // 放入缓存
                                    digestCache.setData(info)
                                }
                            }
                        }
                    }
                    // A tab switch always restarts paging from page 1.
                    pageNumber = 1
                    if(info != null){
                        // Data found without a forumData list is treated as missing and goes to
                        // the network.
                        if(info.forumData != null){ // 本地缓存中获取
                            // 获取置顶帖子
                            if(position == 0 && info.topData != null && info.topData.size != 0){
                                // 替换原来的帖子信息，保证置顶帖子存在于列表
                                addTopPosts(info, false)
                            }
                            // 设置空列表提示
                            when (position) {
                                0 -> {

                                    emptyImage?.setImageResource(R.drawable.essay_deleted)
                                    emptyView?.text = "还没有人发布主题，快来抢沙发~"
                                }
                                1 -> {

                                    emptyImage?.setImageResource(R.drawable.essay_deleted)
                                    emptyView?.text = "还没有人发布主题，快来抢沙发~"
                                }
                                2 -> {

                                    emptyImage?.setImageResource(R.drawable.essay_deleted)
                                    emptyView?.text = "还没有精华主题，快来发布吧~"
                                }
                            }
                            // An empty tab shows the footer with that tab's empty message; a
                            // non-empty tab removes the footer.
                            if (info.forumData.size == 0) {
                                listView?.removeFooterView(footerView)
                                listView?.addFooterView(footerView)
                                postAdapter?.updateData(null)
                            } else {
                                listView?.removeFooterView(footerView)
                                postAdapter?.updateData(info.forumData)
                            }
                            pageNumber = 1
                            hasMoreData = if(info.forumData != null && info.forumData.size > 0) {
                                postAdapter!!.updateData(info.forumData)
                                info.forumData.size > 0
                            } else {
                                false
                            }
                            if (hasMoreData) {
                                pageNumber++
                            }
                            // Position 2 is the first post after the two header rows. The offset
                            // of title bar height plus floating bar height plus status bar height
                            // puts that post just below the pinned bars.
                            listView?.setSelectionFromTop(2, resources.getDimensionPixelSize(R.dimen.title_bar_height) + filterTabContainer!!.height + Device.STATUS_BAR_HEIGHT)
                            filterTabContainer?.visibility = View.VISIBLE
                        } else {
                            loadThreadList(currentTab)
                        }

                    } else {
                        loadThreadList(currentTab)
                    }
                }
            }
        }
        // When the floating bar already has items, both bars are cleared so a second call does not
        // add the tabs twice.
        if (oldTab.getItemContainer().childCount > 0) {
            oldTab.getItemContainer().removeAllViews()
            filterTab?.getItemContainer()?.removeAllViews()
        }

        oldTab.addItem(list, 0)
        filterTab?.addItem(list, 0)
        filterTab?.setOnTabClickListener(clickListener)
        filterTab?.bind(oldTab, true)
    }

    /**
     * Binds the header info to the views: a blurred banner, the name in both the header and the
     * title bar, the thread and follower counts, and the moderator. The three-character prefix of
     * the follower text is the one followBoard and unfollowBoard skip when they adjust the count.
     */
    private fun bindTopInfo(info: NewBbsNewsListTopInfo) {
        loadBlurredImage(headerBackground, info.navimg, 2, 1)
        forumNameView!!.text = info.name
        val digest = String.format("讨论 %s", info.threadsTotal.toString() + "")
        val follow = String.format("关注 %s", info.focusUserTotal)
        followerCountView!!.text = follow
        titleView!!.text = info.name
        bannerSummaryView!!.text = digest
        moderatorView!!.text = "版主:  " + info.moderator

        val description = info.description
        // TextUtils.isDigitsOnly returns true for an empty string. So an empty description is
        // hidden, as are null and all-digit descriptions.
        if(description != null && !TextUtils.isDigitsOnly(description)) {
            descriptionView!!.text = description.trim()
        } else { // 如果板块介绍为空或是数字则不显示
            descriptionView!!.visibility = View.GONE
        }

        if (iconUrl != null) {
            // The icon from the intent or BoardDao is requested at 66.67dp converted to pixels,
            // with 75 passed as the second parameter of ImageUtil.xmTFSCompressWithQa.
            bannerPhoto!!.setImageURI(ImageUtil.xmTFSCompressWithQa(iconUrl, DensityUtil.dip2px(66.67f), 75))
        }
    }

    /**
     * Loads url into the view through Fresco with a box-blur postprocessor. Here it is called with
     * radius 2 and one iteration. It passes the view's current controller as the old controller,
     * and returns early when the url is empty.
     */
    private fun loadBlurredImage(view: SimpleDraweeView?, url: String?, radius: Int, iterations: Int) {
        if (url == null || TextUtils.isEmpty(url)) {
            return
        }
        val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setPostprocessor(IterativeBoxBlurPostProcessor(radius, iterations))
                .build()
        val controller = Fresco.newDraweeControllerBuilder()
                .setOldController(view!!.controller)
                .setImageRequest(request)
                .build()
        view.controller = controller
    }

    /**
     * Requests page pageNumber of currentTab and appends its posts to the adapter's list in place.
     * A non-empty page moves pageNumber on by one; an empty page clears hasMoreData, which ends
     * paging until the next refresh or tab switch.
     */
    private fun loadNextPage() {
        ForumApi.getThreadListByFid(boardId, pageNumber, currentTab)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(object : Action0 {
                    override fun call() {
                        isLoadingMore = true
                    }
                }).doAfterTerminate(object : Action0 {
                    override fun call() {
                        isLoadingMore = false
                    }
                }).subscribe(object : Observer<BaseResult<*>> {
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable?) {
                        e?.printStackTrace()
                    }

                    override fun onNext(baseResult: BaseResult<*>?) {
                        if (baseResult != null) {
                            if (baseResult.code == 0) {
                                if (baseResult.data is ForumListItemInfo) {
                                    val data = postAdapter?.getData()
                                    val info = baseResult.data as ForumListItemInfo
                                    var loadData:ArrayList<ForumData>? = null
                                    hasMoreData = if(info.forumData != null && info.forumData.size > 0) {
                                        loadData = info.forumData
                                        data?.addAll(loadData)
                                        postAdapter?.updateData(data)
                                        loadData.size > 0
                                    } else {
                                        false
                                    }
                                    if (hasMoreData) {
                                        pageNumber++
                                    }
                                }
                            }
                        }
                    }
                })
    }

    /**
     * Tracks the last visible position to trigger paging, shows or hides the floating filter bar,
     * and fades the title bar as the header scrolls away.
     */
    private val mRecPostScrollListener = object : AbsListView.OnScrollListener {
        internal var mLastVisiblePosition: Int = 0
        internal var mTotalItem: Int = 0


        // Pages only when scrolling stops with the last item in view. For example, 2 headers and
        // 20 posts give a total of 22, so a last visible position of 21 matches.
        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
            if (mLastVisiblePosition + 1 == mTotalItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && !isLoadingMore && hasMoreData) {
                loadNextPage()
            }
            updateFilterTabVisibility()

        }

        override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {

            mLastVisiblePosition = listView!!.lastVisiblePosition
            mTotalItem = totalItemCount
            // Past position 2 the header rows are off screen, so the floating bar is always shown.
            if (firstVisibleItem > 2) {
                filterTabContainer!!.visibility = View.VISIBLE
            } else {

                updateFilterTabVisibility()
            }
            // The header's top turns negative as it scrolls up. With a header of 600px, a floating
            // bar of 120px and a status bar of 60px, the range is 420px, so a top of -210 gives a
            // ratio of 0.5.
            val scrollDistance = headerView!!.top
            var currentRadio = 0f
            if (scrollDistance < 0) {
                currentRadio = -scrollDistance / (headerView!!.height.toFloat() - filterTabContainer!!.height.toFloat() - Device.STATUS_BAR_HEIGHT)
            }
            applyTitleAlpha(currentRadio)
        }
    }

    /**
     * Shows the floating bar once the inline tab row reaches the bottom of the title bar and
     * status bar. It is also shown when the first child on screen is a post row. It is hidden only
     * after the bar has been measured (width above 0).
     */
    private fun updateFilterTabVisibility() {
        if (headerTabContainer != null) {
            if (headerTabContainer!!.top <= resources.getDimensionPixelSize(R.dimen.title_bar_height) + Device.STATUS_BAR_HEIGHT) {
                filterTabContainer!!.visibility = View.VISIBLE
            } else {
                if (listView!!.getChildAt(0) is BaseListItem<*>) {
                    filterTabContainer!!.visibility = View.VISIBLE
                } else {
                    if(filterTabContainer!!.width > 0) {
                        filterTabContainer!!.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Fades the nav bar from transparent to opaque as ratio goes from 0 to 1, clamped at 1. The
     * buttons get 1 - alpha. The status bar tint is opaque white only at alpha 1 and transparent
     * otherwise. At ratio 0.5, the background alpha is 127, the title alpha is 0.5 and the tint
     * alpha is 0.
     */
    private fun applyTitleAlpha(ratio: Float) {
        var alpha = ratio
        if (alpha > 1) {
            alpha = 1f
        }
        if (titleBar != null && titleBar!!.background != null) {
            // Drawable.mutate gives this view its own drawable state, so the alpha change does not
            // reach other views sharing the same drawable.
            val bckground = titleBar!!.background.mutate()
            bckground.alpha = (alpha * 255).toInt()
            backButton!!.transformPage(1 - alpha)
            moreButton!!.transformPage(1 - alpha)
            titleView!!.alpha = alpha
            if (tintManager != null) {
                if (alpha != 1f) {
                    alpha = 0f
                }
                tintManager.setTintColor(Color.argb((alpha * 255).toInt(), 255, 255, 255))
            }
        }
    }

    /**
     * An inner class, so it can write the activity's follow state, caches and adapter data. It
     * listens through LocalBroadcastManager, which only delivers broadcasts sent inside this app
     * process.
     */
    private inner class BoardActionReceiver(context: Context) : BroadcastReceiver() {
        private var localBroadcastManager: LocalBroadcastManager? = LocalBroadcastManager.getInstance(context)
        fun register() {
            val filter = IntentFilter()
            filter.addAction("follow_board")
            filter.addAction("thread_delete_action")
            filter.addAction("thread_digest_action")
            filter.addAction("thread_sticky_action")
            localBroadcastManager?.registerReceiver(this, filter)
        }

        fun unregister(){
            localBroadcastManager?.unregisterReceiver(this)
            // Nulled after unregistering, so any later register or unregister call is a no-op
            // through the safe call.
            localBroadcastManager = null
        }

        override fun onReceive(context: Context, intent: Intent) {

            val tag = ForumViewerActivity::class.java.simpleName
            LogUtil.d(tag, intent.action)
            val bundle = intent.extras
            // Every handled broadcast must carry extras; an intent without extras throws at the
            // !!.
            LogUtil.d(tag, bundle!!.keySet().toString())
            val action = intent.action
            // Takes the follow state from the broadcast's board_like_status extra. The board id is
            // not checked against boardId.
            if (TextUtils.equals(action, "follow_board")) {
                val isFollow = intent.getBooleanExtra("board_like_status", false)
                followStatus = if (isFollow) 1 else 0
                updateFollowButton()
            } else if (TextUtils.equals(action, "thread_delete_action")) {
                val tid = intent.getStringExtra("thread_id_key")
                val threads = postAdapter?.getData()
                if(threads != null) {
                    for (thread in threads){
                        if(TextUtils.equals(thread.tid, tid)){
                            if(currentTab == TAB_HOT){
                                if(hotCache.topData.contains(thread)){
                                    hotCache.topData.remove(thread)
                                }
                                hotCache.forumData.remove(thread)
                            } else if(currentTab == TAB_LATEST){
                                latestCache.forumData.remove(thread)
                            } else if(currentTab == TAB_DIGEST){
                                digestCache.forumData.remove(thread)
                            }
                            threads.remove(thread)
                            postAdapter?.updateData(threads)
                            break
                        }
                    }
                }
            } else if (TextUtils.equals(action, "thread_digest_action")) {
                    val tid = intent.getStringExtra("thread_id_key")
                    val digest = intent.getBooleanExtra("thread_is_digest_key", false)
                    val threads = postAdapter?.getData()
                    if(threads != null) {
                        for (thread in threads){
                            if(TextUtils.equals(thread.tid, tid)){
                                if(digest){
                                    thread.setDigest(1)
                                } else {
                                    thread.setDigest(0)
                                }
                                postAdapter?.updateData(threads)
                                return
                            }
                        }
                    }

            } else if (TextUtils.equals(action, "thread_sticky_action")) {
                if(currentTab == TAB_HOT) { //只做热点模块的置顶处理
                    val tid = intent.getStringExtra("thread_id_key")
                    val sticky = intent.getBooleanExtra("thread_is_sticky_key", false)
                    val threads = postAdapter?.getData()
                    if(threads != null) {
                        for (thread in threads){
                            if(TextUtils.equals(thread.tid, tid)){
                                if(sticky){
                                    val first = threads[0]
                                    if(first != null) {
                                        val firstVT = first.viewType
                                        if (firstVT == 15) { // 置顶帖子已经显示
                                            hotCache.topData.add(thread)
                                            thread.viewType = 15
                                        } else if (firstVT == 16) { // 置顶帖子已经显示
                                            hotCache.topData.add(thread)
                                            thread.viewType = 15
                                        } else {
                                            if(hotCache.checkNotNull()){
                                                hotCache.topData.add(thread)
                                            }
                                            thread.viewType = 16
                                        }
                                    } else {
                                        hotCache.topData.add(thread)
                                        thread.viewType = 15
                                    }
                                    if(hotCache.checkNotNull()){
                                        hotCache.forumData.remove(thread)
                                    }
                                    threads.remove(thread)
                                    threads.add(0, thread)
                                } else {
                                    hotCache.topData.remove(thread)
                                    threads.remove(thread)
                                }
                                postAdapter?.updateData(threads)
                                break
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Intent extra keys and tab names shared with callers. TABS fixes the order in which
     * loadTabThreads fetches the tabs.
     */
    companion object {
        internal val TAG = BbsNewsListActivity::class.java.simpleName
        val EXTRA_KEY_BOARD_ID = "extra_board_id"
        val EXTRA_KEY_BOARD_NAME = "extra_board_name"
        val EXTRA_KEY_BOARD_TODAYPOSTS = "extra_board_todayposts"
        val EXTRA_KEY_BOARD_POSTS = "extra_board_posts"
        val EXTRA_KEY_BOARD_FAVORTIMES = "extra_board_favortimes"
        val EXTRA_KEY_BOARD_ICON = "extra_board_icon"

        val TAB_LATEST = "latest"
        val TAB_HOT = "hot"
        val TAB_DIGEST = "digest"
        val TABS = listOf(TAB_HOT, TAB_LATEST, TAB_DIGEST)

        /**
         * Launches the board screen. It does nothing when the context is null or the board id is
         * empty. Today-post, post and favourite counts are put on the intent alongside the id,
         * name and icon.
         */
        @JvmStatic
        fun openThreadListOfBoard(boardId: String, act: Context?, boardName: String, todayPosts:String, posts:String, favorTimes:String, icon:String) {
            if (act == null || TextUtils.isEmpty(boardId)) {
                return
            }
            val intent = Intent()
            intent.setClass(act, BbsNewsListActivity::class.java)
            intent.putExtra(EXTRA_KEY_BOARD_ID, boardId)
            intent.putExtra(EXTRA_KEY_BOARD_NAME, boardName)
            intent.putExtra(EXTRA_KEY_BOARD_TODAYPOSTS, todayPosts)
            intent.putExtra(EXTRA_KEY_BOARD_POSTS, posts)
            intent.putExtra(EXTRA_KEY_BOARD_FAVORTIMES, favorTimes)
            intent.putExtra(EXTRA_KEY_BOARD_ICON, icon)
            act.startActivity(intent)
        }

        /**
         * Same extras as openThreadListOfBoard, plus FLAG_ACTIVITY_NEW_TASK. The platform requires
         * this flag when startActivity is called from a context that is not an Activity.
         */
        fun openThreadListOfBoardFromPush(boardId: String, act: Context?, boardName: String, todayPosts:String, posts:String, favorTimes:String, icon:String) {
            if (act == null || TextUtils.isEmpty(boardId)) {
                return
            }
            val intent = Intent()
            intent.setClass(act, BbsNewsListActivity::class.java)
            intent.putExtra(EXTRA_KEY_BOARD_ID, boardId)
            intent.putExtra(EXTRA_KEY_BOARD_NAME, boardName)
            intent.putExtra(EXTRA_KEY_BOARD_TODAYPOSTS, todayPosts)
            intent.putExtra(EXTRA_KEY_BOARD_POSTS, posts)
            intent.putExtra(EXTRA_KEY_BOARD_FAVORTIMES, favorTimes)
            intent.putExtra(EXTRA_KEY_BOARD_ICON, icon)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            act.startActivity(intent)
        }
    }
}
