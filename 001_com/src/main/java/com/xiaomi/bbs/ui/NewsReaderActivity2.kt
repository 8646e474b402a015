/*
 * Fills one forum-post list row from a ForumData: avatar, title with an optional digest badge and
 * custom color, author, VIP level icon, author group, summary, date, view/reply/like counts,
 * favourite time, an optional 4:3 cover and an activity-status badge. onFinishInflate caches the
 * child views, init stores the date formatter, and bind writes the fields. Rows are recycled, so
 * the group, summary, favourite-time and cover views are shown or hidden on every bind rather than
 * left as they were. setStatusBadge draws the badge background into a fresh bitmap and sets the
 * matching label and text color.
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
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.xiaomi.bbs.R
import com.xiaomi.bbs.activity.forum.widget.CenterImageSpan
import com.xiaomi.bbs.model.ForumData
import com.xiaomi.bbs.util.DensityUtil
import com.xiaomi.bbs.util.Device
import com.xiaomi.bbs.util.ImageUtil
import com.xiaomi.bbs.util.LogUtil
import com.xiaomi.bbs.util.TimeUtil
import com.xiaomi.bbs.util.Utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class NewsReaderActivity2(mContext: Context, attrs: AttributeSet) : BaseListItem<ForumData>(mContext, attrs) {
    private val context: Context = mContext
    private var avatarView: SimpleDraweeView? = null
    private var titleView: TextView? = null
    private var authorView: TextView? = null
    private var groupView: TextView? = null
    private var dateView: TextView? = null
    private var statsView: TextView? = null
    private var summaryView: TextView? = null
    private var levelIcon: ImageView? = null
    private var favTimeView: TextView? = null
    private var coverContainer: View? = null
    private var coverView: SimpleDraweeView? = null
    /**
     * Set only through init; bind dereferences it with !! for posts older than a week, so init
     * must run before bind.
     */
    private var dateFormat: SimpleDateFormat? = null
    private var coverUri: Uri? = null
    /**
     * Activity status values compared in setStatusBadge: 1, 3 and 5 get the orange badge, while 2
     * and 4 get the light grey one.
     */
    private val statusCode1 = 1
    private val statusCode2 = 2
    private val statusCode3 = 3
    private val statusCode4 = 4
    private val statusCode5 = 5

    /**
     * Looks up each child view once after inflation; bind uses !! on most of them, so the inflated
     * layout must contain these ids.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        avatarView = findViewById(R.id.avatar_view) as SimpleDraweeView
        titleView = findViewById(R.id.title_view) as TextView
        authorView = findViewById(R.id.author_view) as TextView
        groupView = findViewById(R.id.group_view) as TextView
        dateView = findViewById(R.id.date_view) as TextView
        coverView = findViewById(R.id.image_view) as SimpleDraweeView
        statsView = findViewById(R.id.stats_view) as TextView
        summaryView = findViewById(R.id.summary_view) as TextView
        levelIcon = findViewById(R.id.level_icon) as ImageView
        favTimeView = findViewById(R.id.fav_time_view) as TextView
        coverContainer = findViewById(R.id.activity_cover_container)
    }

    override fun bind(post: ForumData) {
        if (!TextUtils.isEmpty(post.avatar)) {
            avatarView!!.setImageURI(Uri.parse(post.avatar))
        }
        if (!TextUtils.isEmpty(post.subject)) {
            val builder = SpannableStringBuilder()
            if (isDigest(post)) {
                // The label is two characters plus a space; the span over indices 0 to 2 draws the
                // digest drawable in place of the two label characters, and the space remains as a
                // gap before the subject.
                builder.append("精华 ").append(post.subject)
                builder.setSpan(CenterImageSpan(context, R.drawable.forum_digest_big, 4), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            } else {
                builder.append(post.subject)
            }
            titleView!!.text = builder
            val subject_color = post.color
            // Only values starting with '#' are parsed; a malformed one makes parseColor throw,
            // which is only logged, so the title keeps the color it already had. Values without
            // '#' get the fixed dark grey.
            if (!TextUtils.isEmpty(subject_color) && subject_color.startsWith("#")) {
                try {
                    val color = Color.parseColor(subject_color)
                    titleView!!.setTextColor(color)
                } catch (e: Exception) {
                    LogUtil.d(NewsReaderActivity2::class.java.simpleName, "error bg_color!")
                }

            } else {
                titleView!!.setTextColor(Color.parseColor("#FF444444"))
            }

        }
        authorView!!.text = post.author
        // Builds the drawable name from the VIP level; for example, level 3 gives
        // avatar_vip_level_3. The !! throws if uviplevel is null.
        levelIcon!!.setImageResource(
                Utils.Resources.getDrawableId(
                        context, "avatar_vip_level_" + post.uviplevel!!))
        //做成是否显示的验证
        //设置group与时间的逻辑
        if (TextUtils.isEmpty(post.authorGroup)) {
            groupView!!.visibility = View.GONE
        } else {
            groupView!!.visibility = View.VISIBLE
            groupView!!.text = post.authorGroup
        }
        if (!TextUtils.isEmpty(post.summary)) {
            summaryView!!.visibility = View.VISIBLE
            summaryView!!.text = post.summary
        } else {
            summaryView!!.visibility = View.GONE
        }

        val lastpost = post.lastpost
        // Server times are in seconds and are turned into milliseconds. lastpost is used unless it
        // is null or 0; for example, lastpost 0 with dateLine 100 gives 100000 ms.
        val time = if (lastpost == null || lastpost == 0L) post.dateLine * 1000 else lastpost * 1000
        val date = Date(time)
        // Posts less than a week old show a relative time from TimeUtil, while older ones use the
        // formatter passed to init.
        if (System.currentTimeMillis() - time < DateUtils.WEEK_IN_MILLIS) {
            setRelativeTime(time, dateView)
        } else {
            dateView!!.text = dateFormat!!.format(date)
        }

        val authorGroup = post.authorGroup
        if (authorGroup.isEmpty()) {
            groupView?.visibility = View.GONE
        } else {
            groupView?.visibility = View.VISIBLE
            groupView?.text = post.authorGroup
        }
        // Fills views, replies and likes, in that order, into the labelled template.
        statsView!!.text = String.format("%s阅读 · %s评论 · %s赞", post.views, post.replies, post.likes)

        val favTime = post.favTime
        // favTime is in seconds; a null or 0 value hides the view.
        if (favTime != null && favTime != 0L) {
            // The current year is read before cal is moved to the favourite time, so these steps
            // must stay in this order. A favourite from another year uses formatTimeBasic, and one
            // from the current year uses formatTimeBasic2.
            val cal = Calendar.getInstance()
            val year = cal.get(Calendar.YEAR)
            cal.time = Date(favTime * 1000)
            favTimeView?.visibility = View.VISIBLE
            if (year != cal.get(Calendar.YEAR)) {
                favTimeView?.text = TimeUtil.formatTimeBasic(favTime * 1000)
            } else {
                favTimeView?.text = TimeUtil.formatTimeBasic2(favTime * 1000)
            }
        } else {
            favTimeView?.visibility = View.GONE
        }
        val coverPath = post.coverPath
        if (coverPath != null && !coverPath.isEmpty()) {
            coverContainer?.visibility = View.VISIBLE
            // The cover spans the screen width minus twice a dip2px(13.33f) margin, and its height
            // keeps a 4:3 ratio; a 1000 px width gives 750 px. The existing layout params are
            // changed in place.
            val coverWidth = Device.DISPLAY_WIDTH - DensityUtil.dip2px(13.33f) * 2
            val coverHeight = coverWidth * 3 / 4
            coverView?.layoutParams?.height = coverHeight
            coverView?.layoutParams?.width = coverWidth
            // The image URL goes through ImageUtil.xmTFSCompressWithQa with the arguments
            // dip2px(333.33f) and 75, and the result is kept in coverUri.
            coverUri = Uri.parse(ImageUtil.xmTFSCompressWithQa(coverPath, DensityUtil.dip2px(333.33f), 75))
            coverView!!.setImageURI(coverUri)
        } else {
            coverContainer?.visibility = View.GONE
        }

        val status = post.extra.status
        // The status view is looked up on every bind and may be absent, hence the nullable cast;
        // setStatusBadge handles a null view.
        val statusTV = findViewById(R.id.activity_status) as TextView?
        setStatusBadge(status, statusTV)
    }

    override fun init(sdf: SimpleDateFormat) {
        dateFormat = sdf
    }

    /**
     * Requires a non-null view, since it is dereferenced with !!.
     */
    private fun setRelativeTime(time: Long, view: TextView?) {
        view!!.text = TimeUtil.computeFromNowStrNew(time)
    }

    /**
     * Any positive digest value marks the post as digest.
     */
    private fun isDigest(data: ForumData): Boolean {
        return data.digest > 0
    }

    //按状态绘制角标背景并设置状态文字
    private fun setStatusBadge(i: Int, view: TextView?) {
        // Badge size in pixels, taken from dp values divided by 1.2.
        val width = DensityUtil.dip2px(56f / 1.2f)
        val height = DensityUtil.dip2px(24f / 1.2f)

        //调整角的大小．
        val corner = DensityUtil.dip2px(10f)
        val background = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        val canvas = Canvas(background)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // Any status other than 1 to 5 leaves the paint at its default color and the view's text
        // unchanged.
        if (i == statusCode1) {
            paint.color = resources.getColor(R.color.appOrange)
        } else if (i == statusCode2) {
            paint.color = Color.parseColor("#F5F5F5")
        } else if (i == statusCode3) {
            paint.color = resources.getColor(R.color.appOrange)
        } else if (i == statusCode4) {
            paint.color = Color.parseColor("#F5F5F5")
        } else if (i == statusCode5) {
            paint.color = resources.getColor(R.color.appOrange)
        }
        // Outline: the right edge from top to bottom, then along the bottom to x = corner, then a
        // 180-degree arc from 90 degrees through the left side of the height-by-height square,
        // which gives a rounded left end, then back to the top-right corner. With forceMoveTo
        // false, the arc joins the previous point with a straight line.
        val path = Path()
        path.moveTo(width.toFloat(), 0f)
        path.lineTo(width.toFloat(), height.toFloat())
        path.lineTo(corner.toFloat(), height.toFloat())
        path.arcTo(RectF(0f, 0f, height.toFloat(), height.toFloat()), 90f, 180f, false)//绘制半圆
        path.lineTo(width.toFloat(), 0f)
        canvas.drawPath(path, paint)
        canvas.save()
        // A new bitmap and drawable are created for the badge on every bind.
        val drawable = BitmapDrawable(background)
        view?.background = drawable
        // Statuses 1 and 4 share the same label but differ in colors: 1, 3 and 5 use white text on
        // orange, and 2 and 4 use allC text on grey.
        if (i == statusCode1) {
            if (view != null) {
                view.text = "报名结束"
                view.setTextColor(Color.WHITE)
            }

        } else if (i == statusCode2) {
            if (view != null) {
                view.text = "已结束"
            }
            if (view != null) {
                view.text = "已结束"
            }
            view?.setTextColor(view.resources.getColor(R.color.allC))
        } else if (i == statusCode3) {
            if (view != null) {
                view.text = "审核中"
            }
            if (view != null) {
                view.text = "审核中"
            }
            if (view != null) {
                view.setTextColor(Color.WHITE)
            }
        } else if (i == statusCode4) {
            if (view != null) {
                view.text = "报名结束"
            }
            view?.setTextColor(view.resources.getColor(R.color.allC))

        } else if (i == statusCode5) {
            if (view != null) {
                view.text = "进行中"
            }
            if (view != null) {
                view.text = "进行中"
            }
            if (view != null) {
                view.setTextColor(Color.WHITE)
            }

        }

    }
}
