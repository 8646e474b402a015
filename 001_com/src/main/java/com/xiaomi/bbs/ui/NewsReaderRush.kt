/*
 * Renders one list row for a floor-grabbing post. bind fills the avatar, title, author, group,
 * timestamps and stats from ForumData. It then reads the grab window from extra.startTime/endTime
 * and classifies it as not started, running or over. updateCountdown shows either a hint or a live
 * countdown driven by a one-second Rx interval, and the single Subscription field holds the active
 * ticker. cancelCountdown runs before each new interval and on detach. updateStatusBadge paints a
 * tag bitmap with a rounded left end behind the status text.
 */
package com.xiaomi.bbs.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.xiaomi.bbs.R
import com.xiaomi.bbs.model.ForumData
import com.xiaomi.bbs.util.DensityUtil
import com.xiaomi.bbs.util.LogUtil
import com.xiaomi.bbs.util.TimeUtil
import com.xiaomi.bbs.util.Utils
import com.xiaomi.bbs.widget.smiley.SmileyParser

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

import rx.Observable
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * 抢楼帖item
 *
 */
class NewsReaderRush(
    private val mContext: Context,
    attrs: AttributeSet
) : BaseListItem<ForumData>(mContext, attrs) {
    private var avatarView: SimpleDraweeView? = null
    private var titleView: TextView? = null
    private var authorView: TextView? = null
    private var timeView: TextView? = null
    private var remainTimeView: TextView? = null
    private var statsView: TextView? = null
    private var groupView: TextView? = null
    /**
     * Supplied through init and only used for times older than 24 hours; bind dereferences it with
     * !!, so init must run before bind reaches that case.
     */
    private var dateFormat: SimpleDateFormat? = null
    private var vipLevelView: ImageView? = null
    private var voteStatusView: TextView? = null
    private var timeContainer: View? = null
    private var hintView: TextView? = null

    /**
     * The active one-second ticker, or null; each subscribe in updateCountdown is preceded by
     * cancelCountdown, so a new ticker replaces rather than joins the old one.
     */
    private var subscription: Subscription? = null

    /**
     * Window bounds in epoch milliseconds, set at the top of bind and reread by the ticker
     * callbacks on every tick.
     */
    private var startTime: Long? = null
    private var endTime: Long? = null

    override fun onFinishInflate() {
        super.onFinishInflate()

        avatarView = findViewById<View>(R.id.avatar) as SimpleDraweeView
        groupView = findViewById<View>(R.id.group) as TextView
        titleView = findViewById<View>(R.id.title) as TextView
        authorView = findViewById<View>(R.id.author) as TextView
        timeView = findViewById<View>(R.id.time) as TextView
        remainTimeView = findViewById<View>(R.id.rush_remain_time) as TextView
        statsView = findViewById<View>(R.id.stats) as TextView
        vipLevelView = findViewById<View>(R.id.vipLevel) as ImageView
        voteStatusView = findViewById<View>(R.id.vote_status) as TextView
        timeContainer = findViewById(R.id.time_container)
        hintView = findViewById<View>(R.id.rush_hint) as TextView
    }

    override fun bind(post: ForumData) {
        // extra holds seconds; multiplying by 1000 makes them comparable with
        // System.currentTimeMillis(). extra must be non-null here.
        startTime = post.extra!!.startTime * 1000
        endTime = post.extra!!.endTime * 1000

        if (post.avatar.isNotEmpty())
            avatarView!!.setImageURI(Uri.parse(post.avatar))

        if (!TextUtils.isEmpty(post.subject)) {
            // Only viewType 4 gets the raw subject; every other value, including null, goes
            // through SmileyParser after trimming whitespace and control characters from both
            // ends.
            if (post.viewType == null || post.viewType != 4) {
                SmileyParser.setText(titleView, post.subject.toString().trim { it <= ' ' })
            } else {
                titleView!!.text = post.subject
            }
        }
        if (post.author.isNotEmpty()) {
            authorView?.text = post.author
        } else {
            authorView?.text = ""
        }
        if (!post.authorGroup.isNullOrEmpty()) { // show author group
            groupView?.visibility = View.VISIBLE
            groupView?.text = post.authorGroup
        } else { // hide textview if no author group
            groupView?.visibility = View.GONE
        }

        // 更新title颜色
        val titleColor = post.color
        // Empty values or values without a leading "#" fall back to the fixed gray; a malformed
        // hex string throws in parseColor, which is caught and logged, leaving the current text
        // color as it was.
        if (TextUtils.isEmpty(titleColor) || !titleColor.startsWith("#")) {
            titleView!!.setTextColor(Color.parseColor("#FF444444"))
        } else {
            try {
                titleView!!.setTextColor(Color.parseColor(titleColor))
            } catch (e: Exception) {
                LogUtil.d(NewsReaderRush::class.java.simpleName, "error bg_color!")
            }

        }

        // The drawable is looked up by a name built from the level, e.g. level 3 gives
        // "avatar_vip_level_3"; uviplevel must be non-null.
        val uviplevel = post.uviplevel
        vipLevelView?.setImageResource(
            Utils.Resources.getDrawableId(
                mContext,
                "avatar_vip_level_${uviplevel!!}"
            )
        )

        val lastpost = post.lastpost
        // A non-null, non-zero lastpost wins over dateLine; both are seconds and become
        // milliseconds.
        val dateTime = if (lastpost != null && lastpost != 0L) lastpost * 1000 else post.dateLine * 1000
        val date = Date(dateTime)
        // Posts under 24 hours old show relative text, e.g. 2 hours gives 7,200,000 ms <
        // 86,400,000 ms; older ones use the injected date format.
        if (System.currentTimeMillis() - dateTime < 24 * 3600 * 1000) {
            setTimeAgo(dateTime, timeView)
        } else {
            timeView!!.text = dateFormat!!.format(date)
        }

        statsView?.text =
            String.format("%s阅读 · %s评论 · %s赞", post.views, post.replies, post.likes)

        // 收藏列表数据
        val favTime = post.favTime
        // A null or zero favTime hides the favorite time; otherwise the year of the favorite is
        // compared with the current year to pick the long or short format.
        if (favTime == null || favTime.toLong() == 0L) {
            findViewById<View>(R.id.favor_time).visibility = (View.GONE)
        } else {
            val nowC = Calendar.getInstance()
            val nowYear = nowC.get(Calendar.YEAR)
            val favoriteC = Calendar.getInstance()
            favoriteC.time = Date(favTime.toLong() * 1000)
            val favYear = favoriteC.get(Calendar.YEAR)
            findViewById<View>(R.id.favor_time).visibility = (View.VISIBLE)
            if (nowYear != favYear) {
                (findViewById<View>(R.id.favor_time) as TextView).text =
                    TimeUtil.formatTimeBasic(favTime.toLong() * 1000)
            } else {
                (findViewById<View>(R.id.favor_time) as TextView).text =
                    TimeUtil.formatTimeBasic2(favTime.toLong() * 1000)
            }
        }

        val curTime = System.currentTimeMillis()
        updateCountdown(post, curTime)
        val status: Int
        // The badge status is computed here against a fresh clock, apart from updateCountdown; an
        // inverted or empty window (startTime >= endTime) shows as not started.
        if (startTime!! >= endTime!!) {
            status = VOTE_STATUS_NOT_STARTED
        } else {
            status = if (startTime!! > System.currentTimeMillis()) {
                VOTE_STATUS_NOT_STARTED
            } else if (endTime!! > System.currentTimeMillis()) {
                VOTE_STATUS_GOING_ON
            } else {
                VOTE_STATUS_END
            }
        }
        updateStatusBadge(status, voteStatusView)
    }

    private fun updateCountdown(post: ForumData, curTime: Long) {
        // The first branch covers an inverted window and changes no views.
        if (startTime!! >= endTime!!) {
            // 数据错误
        } else if (startTime!! > curTime) { // 未开始
            timeContainer?.visibility = View.GONE
            hintView?.visibility = View.VISIBLE
            hintView?.text = "抢楼未开始"
            cancelCountdown()
            // Ticks are produced on the computation scheduler and delivered on the main thread.
            // When the start time passes, the ticker cancels itself and reruns updateCountdown,
            // which then lands in the running branch and starts the end countdown.
            subscription = Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long>{
                    override fun onNext(aLong: Long?) {
                        val remain = startTime!! - System.currentTimeMillis()
                        if (remain > 0) {
                            remainTimeView?.text = formatCountdown(remain)
                        } else {
                            cancelCountdown()
                            updateCountdown(post, System.currentTimeMillis())
                        }
                    }

                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable?) {
                        if (e != null)
                            e.printStackTrace()
                    }

                })

        } else if (endTime!! > curTime) { // 进行中
                timeContainer?.visibility = View.VISIBLE
                hintView?.visibility = View.GONE
                // Set at once so the countdown is not blank until the first tick, which arrives
                // after one second.
                remainTimeView?.text = formatCountdown(endTime!! - System.currentTimeMillis())
                cancelCountdown()
            subscription = Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long>{
                    override fun onNext(aLong: Long?) {
                        // Once the end passes, the ticker stops itself and swaps the countdown for
                        // the ended hint.
                        val remain = endTime!! - System.currentTimeMillis()
                        if (remain > 0) {
                            remainTimeView?.text = formatCountdown(remain)
                        } else {
                            cancelCountdown()
                            timeContainer?.visibility = View.GONE
                            hintView?.run {
                                visibility = View.VISIBLE
                                text = "抢楼已结束"
                            }
                        }
                    }

                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable?) {
                        if (e != null)
                            e.printStackTrace()
                    }

                })
        } else {  // 已结束
            timeContainer?.visibility = View.GONE
            hintView?.run {
                visibility = View.VISIBLE
                text = "抢楼已结束"
            }
        }
    }

    /**
     * Stores the shared date format that bind uses for older timestamps.
     */
    override fun init(sdf: SimpleDateFormat) {
        this.dateFormat = sdf
    }

    /**
     * Passes the elapsed seconds to TimeUtil.computeFromNowStr for the relative wording.
     */
    private fun setTimeAgo(time: Long, view: TextView?) {
        val interval = System.currentTimeMillis() - time
        val ago = TimeUtil.computeFromNowStr(interval / 1000)
        view!!.text = ago
    }

    // 绘制状态标签背景并设置文字
    private fun updateStatusBadge(i: Int, view: TextView?) {
        // The badge is 46.67 by 20 dp; arcWidth (10 dp) is half the height, so the bottom edge
        // ends exactly where the left semicircle starts.
        val poltWidth = DensityUtil.dip2px(46.67f)
        val poltHeight = DensityUtil.dip2px(20f)
        val arcWidth = DensityUtil.dip2px(10f)
        val bitmap: Bitmap =
            Bitmap.createBitmap(poltWidth, poltHeight, Bitmap.Config.ARGB_8888)
        //creates a canvas, where we can draw the path
        val drawCanvas = Canvas(bitmap)
        val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // Only the running state uses the orange fill; not started and ended share a light gray.
        when (i) {
            VOTE_STATUS_GOING_ON -> {
                paint.color = resources.getColor(R.color.appOrange)
            }
            VOTE_STATUS_NOT_STARTED -> {
                paint.color = Color.parseColor("#F5F5F5")
            }
            VOTE_STATUS_END -> {
                paint.color = Color.parseColor("#F5F5F5")
            }
        }
        //init the path
        val path: Path = Path()
        //set the beginning of the line
        path.moveTo(poltWidth.toFloat(), 0f)
        //draw vertical line down
        path.lineTo(poltWidth.toFloat(), poltHeight.toFloat())
        //draw horizontal line left
        path.lineTo(arcWidth.toFloat(), poltHeight.toFloat())
        //draw a arc
        val oval = RectF(0f, 0f, poltHeight.toFloat(), poltHeight.toFloat())
        // Starts at 90° (bottom center of the height-sized square) and sweeps 180° clockwise
        // through the left edge to the top center; with forceMoveTo false, the arc joins the
        // bottom line.
        path.arcTo(oval, 90f, 180f, false)
        //draw horizontal line ot the right
        path.lineTo(poltWidth.toFloat(), 0f)
        //draw the path on the canvas
        drawCanvas.drawPath(path, paint)
        drawCanvas.save()
        val drawer3 = BitmapDrawable(bitmap)
        val drawable: Drawable = drawer3
        view?.setBackground(drawable)
        // The label text and color follow the same status; any value other than running or not
        // started shows as ended.
        when (i) {
            VOTE_STATUS_GOING_ON -> {
                view?.run {
                    text = "抢楼中"
                    setTextColor(Color.WHITE)
                }
            }
            VOTE_STATUS_NOT_STARTED -> {
                view?.run {
                    text = "未开始"
                    setTextColor(resources.getColor(R.color.allC))
                }
            }
            else -> {
                view?.run {
                    text = "已结束"
                    setTextColor(resources.getColor(R.color.allC))
                }
            }
        }
    }

    /**
     * Unsubscribes the current ticker and clears the field; does nothing when no ticker is active.
     */
    private fun cancelCountdown(){
        subscription?.let {
            it.unsubscribe()
            subscription = null
        }
    }

    /**
     * Splits milliseconds into days and clock fields, e.g. 90,061,000 ms gives 1501 minutes and 1
     * second, then 25 hours and 1 minute, then 1 day and 1 hour, formatted as "1天 01:01:01".
     */
    private fun formatCountdown(time: Long): String {
        val timeMins = time / 1000 / 60
        val seconds = time / 1000 % 60
        val timeHours = timeMins / 60
        val minutes = timeMins % 60
        val timeDays = timeHours / 24
        val hours = timeHours % 24
        return String.format("%d天 %02d:%02d:%02d", timeDays, hours, minutes, seconds)
    }

    /**
     * Stops the ticker when the row leaves the window, so callbacks no longer touch its views.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelCountdown()
    }

    /**
     * Status codes shared by bind and updateStatusBadge.
     */
    companion object {

        private const val VOTE_STATUS_GOING_ON = 1
        private const val VOTE_STATUS_NOT_STARTED = 0
        private const val VOTE_STATUS_END = 2
    }
}
