/*
 * Renders one ForumData post as a voting entry in a list. onFinishInflate looks up the child views
 * once, and init must hand over the date format before bind runs, because bind uses it with !! for
 * any post older than a day. bind fills the subject, author, group, VIP badge, post and favourite
 * times, and the view and reply counts. It then passes the vote status to setVoteStatus, which
 * draws a tag bitmap as the status label's background.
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

class NewsReaderVoting2(mContext: Context, attrs: AttributeSet) : BaseListItem<ForumData>(mContext, attrs) {

    private val context: Context = mContext
    private var avatarView: SimpleDraweeView? = null
    private var subjectView: TextView? = null
    private var authorView: TextView? = null
    private var timeView: TextView? = null
    private var favTimeView: TextView? = null
    private var votingNumberView: TextView? = null
    private var viewsRepliesView: TextView? = null
    private var dateFormat: SimpleDateFormat? = null
    private var vipLevelView: ImageView? = null
    private var voteStatusView: TextView? = null
    private var authorGroupView: TextView? = null
    /**
     * Only status 1 and 0 are handled, in both the paint color and the label text. Any other value
     * keeps the Paint's default color and leaves the label text as it was.
     */
    private val statusVoting = 1
    private var statusEnded = 0

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Each cast throws if the inflated layout lacks that id, so the layout must contain all
        // ten views.
        avatarView = findViewById(R.id.forum_item_avatar) as SimpleDraweeView
        subjectView = findViewById(R.id.forum_item_subject) as TextView
        authorView = findViewById(R.id.forum_item_author) as TextView
        timeView = findViewById(R.id.forum_item_last_post) as TextView
        votingNumberView = findViewById(R.id.voting_number) as TextView
        viewsRepliesView = findViewById(R.id.forum_item_post) as TextView
        vipLevelView = findViewById(R.id.forum_item_vip_level) as ImageView
        voteStatusView = findViewById(R.id.vote_status) as TextView
        authorGroupView = findViewById(R.id.forum_item_author_group) as TextView
        favTimeView = findViewById(R.id.forum_item_fav_time) as TextView
    }

    override fun bind(post: ForumData) {
        var avatar: String = post.avatar ?: ""
        // An empty avatar skips setImageURI, so the view keeps whatever image it already held.
        if (avatar.length > 0) {
            avatarView!!.setImageURI(Uri.parse(avatar))
        }
        if (!TextUtils.isEmpty(post.subject)) {
            // Subjects with viewType 4 are shown as given. All others are trimmed and passed
            // through SmileyParser.
            if (post.viewType != null && post.viewType == 4) {
                subjectView!!.text = post.subject
            } else {
                val subject = post.subject
                subject?.let { subject ->
                    // strip leading and trailing whitespace and control characters
                    var strStart = 0
                    var strEnd = subject.length - 1
                    var flag = false
                    // The loop has two phases. While flag is false it moves strStart past chars <=
                    // 32. Once flag is true it moves strEnd back instead. For "  hi \n", strStart
                    // stops at 2 and strEnd goes 5→3, giving "hi". An all-blank subject ends with
                    // strStart > strEnd and yields "".
                    while (strStart <= strEnd) {
                        val value = if (!flag) subject[strStart] else subject.get(strEnd)
                        val matchesEmpty = value <= 32.toChar()
                        if (!flag) {
                            if (!matchesEmpty) {
                                flag = true
                            } else {
                                ++strStart
                            }
                        } else {
                            if (!matchesEmpty) {
                                break
                            }
                            --strEnd
                        }
                    }
                    val temp = subject.subSequence(strStart, strEnd + 1).toString()
                    SmileyParser.setText(subjectView, temp)
                }
            }
        }
        if (post.author.isEmpty()) {
            authorView?.setText("")
        } else {
            authorView?.setText(post.author)
        }
        val bg_color = post.color
        val prefix = "#"
        // Only values starting with "#" are parsed. If parsing fails, the error is logged and the
        // subject keeps its current text color. Any other value falls back to a fixed gray.
        if (!TextUtils.isEmpty(bg_color) && bg_color.startsWith(prefix)) {
            try {
                subjectView!!.setTextColor(Color.parseColor(bg_color))
            } catch (e: Exception) {
                LogUtil.d(NewsReaderVoting2::class.java.simpleName, "error bg_color!")
            }
        } else {
            subjectView!!.setTextColor(Color.parseColor("#FF444444"))
        }
        if (post.authorGroup.isEmpty()) {
            authorGroupView?.visibility = View.GONE
        } else {
            authorGroupView?.visibility = View.VISIBLE
            authorGroupView?.setText(post.authorGroup)
        }
        // The drawable name is built from uviplevel, which must not be null because of the !!.
        vipLevelView?.setImageResource(Utils.Resources.getDrawableId(context, "avatar_vip_level_" + post.uviplevel!!))
        val last_post = post.lastpost
        val mSecs: Long
        // lastpost is preferred, and dateLine is used when it is null or 0. Both are in seconds
        // and are scaled to milliseconds.
        if (last_post != null && last_post != 0L) {
            mSecs = last_post * 1000
        } else {
            mSecs = post.dateLine * 1000
        }
        val date = Date(mSecs)
        // Times less than 24 hours old show as relative text. Older ones use the format from init.
        if (java.lang.System.currentTimeMillis() - mSecs < 24 * 3600 * 1000) {
            setRelativeTime(mSecs, timeView)
        } else {
            timeView!!.setText(dateFormat!!.format(date))
        }
        val fav_time = post.favTime
        if (fav_time != null && fav_time != 0L) {
            val nowCalendar = Calendar.getInstance()
            val current_year = nowCalendar.get(Calendar.YEAR)

            // This is the same Calendar object, not a copy. current_year is read before setTime
            // overwrites it, which keeps the year comparison correct.
            val favCalendar = nowCalendar
            favCalendar.setTime(Date(fav_time * 1000))
            favTimeView?.setVisibility(View.VISIBLE)
            // Favourites from another year use formatTimeBasic, and those from the current year
            // use formatTimeBasic2.
            if (current_year != favCalendar.get(Calendar.YEAR)) {
                favTimeView?.setText(TimeUtil.formatTimeBasic(fav_time * 1000))
            } else {
                favTimeView?.setText(TimeUtil.formatTimeBasic2(fav_time * 1000))
            }

        } else {
            favTimeView?.setVisibility(View.GONE)
        }
        viewsRepliesView?.setText(String.format("%s阅读 · %s评论", post.views, post.replies))
        val extra = post.extra
        // The amount is truncated by toInt before display.
        votingNumberView!!.setText(extra.amount.toInt().toString())
        setVoteStatus(extra.status, voteStatusView)

    }

    override fun init(sdf: SimpleDateFormat) {
        dateFormat = sdf
    }

    private fun setRelativeTime(mSecs: Long, timeView: TextView?) {
        // The elapsed milliseconds are converted to seconds for computeFromNowStr.
        val diff = java.lang.System.currentTimeMillis() - mSecs
        timeView!!.setText(TimeUtil.computeFromNowStr(diff / 1000))
    }

    // draws a tag background with a rounded left edge and sets the status label
    private fun setVoteStatus(i: Int, view: TextView?) {
        // A new 46.67×20 dp bitmap is drawn on every bind. The radius is half the height, so the
        // left end forms a full semicircle. At density 2 this is about 93×40 px with radius 20.
        val width = DensityUtil.dip2px(46.67f)
        val height = DensityUtil.dip2px(20f)
        val radius = DensityUtil.dip2px(10f)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val cas = Canvas(bitmap)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        if (i == statusVoting) {
            paint.color = resources.getColor(R.color.appOrange)
        } else if (i == statusEnded) {
            paint.color = Color.parseColor("#F5F5F5")
        }
        val path = Path()
        path.moveTo(width.toFloat(), 0f)
        path.lineTo(width.toFloat(), height.toFloat())
        // The line ends at (radius, height). This is the bottom point of the height×height oval,
        // so arcTo joins it without a gap.
        path.lineTo(radius.toFloat(), height.toFloat())
        val oval = RectF(0f, 0f, height.toFloat(), height.toFloat())
        // The sweep starts at 90° (bottom) and runs 180° through the left edge to the top. The
        // next line then closes the shape at the top-right corner.
        path.arcTo(oval, 90f, 180f)
        path.lineTo(width.toFloat(), 0f)
        cas.drawPath(path, paint)
        cas.save()
        val background = BitmapDrawable(bitmap)
        view?.setBackground(background)

        if (i == statusVoting) {
            view?.setText("投票中")
            view?.setTextColor(Color.WHITE)
        } else if (i == statusEnded) {
            view?.setText("已结束")
            // The ended label uses the allC color resource and sits on the light #F5F5F5 tag.
            view?.setTextColor(view?.resources?.getColor(R.color.allC)!!)
        }
    }

}
