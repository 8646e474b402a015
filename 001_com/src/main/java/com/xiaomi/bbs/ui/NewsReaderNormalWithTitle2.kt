/*
 * Fills one list row from a ForumData in the same way as the BbsPostInfo row, but with server
 * times in seconds and an extra favourite-time line. bind multiplies dateLine, lastpost and
 * favTime by 1000 before formatting, and it hides the group label when that label is empty.
 * favor_time is shown only when favTime is non-null and non-zero; in that case bind returns early
 * and skips the final hide. init must be called before bind for posts older than seven days,
 * because the stored SimpleDateFormat is dereferenced with !!.
 */
package com.xiaomi.bbs.ui

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.xiaomi.bbs.R
import com.xiaomi.bbs.activity.forum.widget.CenterImageSpan
import com.xiaomi.bbs.model.ForumData
import com.xiaomi.bbs.util.LogUtil
import com.xiaomi.bbs.util.TimeUtil
import com.xiaomi.bbs.util.Utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class NewsReaderNormalWithTitle2(mContext: Context, attrs: AttributeSet) : BaseListItem<ForumData>(mContext, attrs) {
    /**
     * Kept from the constructor so bind can build the digest image span.
     */
    private val context: Context
    /**
     * Null until init is called; bind dereferences it with !! for older posts.
     */
    private var dateFormat: SimpleDateFormat? = null

    init {
        context = mContext
    }


    override fun init(sdf: SimpleDateFormat) {
        this.dateFormat = sdf
    }

    override fun bind(post: ForumData) {
        // An empty avatar URL skips the call, so the view keeps its earlier image.
        if (!TextUtils.isEmpty(post.avatar)) {
            val avatarView = findViewById<SimpleDraweeView>(R.id.author_avatar)
            avatarView?.setImageURI(post.avatar)
        }
        if (!TextUtils.isEmpty(post.subject)) {
            val spannableString = SpannableStringBuilder()
            if (isDigest(post)) {
                // The two label characters come first so the span over 0..2 can draw an image in
                // their place, while the space stays as a gap before the subject.
                spannableString.append("精华 ").append(post.subject)
                spannableString.setSpan(CenterImageSpan(context, R.drawable.forum_digest_big, 4), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            } else {
                spannableString.append(post.subject)
            }
            findViewById<TextView>(R.id.post_subject_tv).text = spannableString
            val bg_color = post.color

            if (!TextUtils.isEmpty(bg_color)) {
                // Only strings starting with '#' are parsed; any other non-empty value falls back
                // to the default grey.
                if (bg_color.startsWith("#")) {
                    try {
                        findViewById<TextView>(R.id.post_subject_tv)
                                .setTextColor(Color.parseColor(bg_color))
                    } catch (e: Exception) {
                        // A malformed colour is only logged, leaving the text colour as it was.
                        LogUtil.d(NewsReaderNormalWithTitle2::class.java.simpleName, "error bg_color!")
                    }
                } else {
                    findViewById<TextView>(R.id.post_subject_tv).setTextColor(Color.parseColor("#FF444444"))
                }
            } else {
                findViewById<TextView>(R.id.post_subject_tv).setTextColor(Color.parseColor("#FF444444"))
            }
        }
        if (!TextUtils.isEmpty(post.summary)) {
            findViewById<TextView>(R.id.post_summary_tv).visibility = TextView.VISIBLE
            findViewById<TextView>(R.id.post_summary_tv).text = post.summary
        } else {
            findViewById<TextView>(R.id.post_summary_tv).visibility = View.GONE
        }
        findViewById<TextView>(R.id.author_username).text = post.author
        val groupLength = post.authorGroup.length

        // Unlike the subject, the group label is hidden when it is empty, so a reused row does not
        // keep showing an earlier group.
        if (groupLength == 0) {
            findViewById<TextView>(R.id.groupTitleView).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.groupTitleView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.groupTitleView).text = post.authorGroup
        }

        // The drawable name is built from the level, so uviplevel 3 looks up "avatar_vip_level_3".
        findViewById<ImageView>(R.id.vipLevel).setImageResource(Utils.Resources.getDrawableId(getContext(), "avatar_vip_level_" + post.uviplevel))

        // server times are in seconds
        var lastTime = post.dateLine * 1000
        // lastpost replaces dateLine only when it is non-null and non-zero; for example, lastpost
        // 1,500 becomes 1,500,000 ms.
        if (post.lastpost != null) {
            if (post.lastpost != 0L) {
                lastTime = post.lastpost * 1000
            }
        }

        val hitTime = Date(lastTime)
        val now = System.currentTimeMillis()

        // Seven days is 604,800,000 ms; anything newer than that shows relative text, and anything
        // older shows the formatted date.
        if (now - lastTime < 7 * 24 * 60 * 60 * 1000) {
            showRelativeTime(lastTime, findViewById(R.id.post_time_tv))
        } else {
            findViewById<TextView>(R.id.post_time_tv).text = dateFormat!!.format(hitTime)
        }
        findViewById<TextView>(R.id.thread_num_info).setText("${post.views}" + "阅读 · " + "${post.replies}评论")

        // A null or zero favTime falls through to the hide at the end of bind.
        if (post.favTime != null) {
            if (post.favTime != 0.toLong()) {
                // The current year is read before the same Calendar is moved to the favourite
                // time, so the comparison is between now and favTime.
                val nowTimeInformat = Calendar.getInstance()
                val nowYear = nowTimeInformat.get(Calendar.YEAR)
                nowTimeInformat.setTime(Date(post.favTime.toLong() * 1000))

                findViewById<TextView>(R.id.favor_time).visibility = View.VISIBLE
                // Favourites from another year use formatTimeBasic, and those from the current
                // year use formatTimeBasic2.
                if (nowYear != nowTimeInformat.get(Calendar.YEAR)) {
                    findViewById<TextView>(R.id.favor_time).text = TimeUtil.formatTimeBasic(post.favTime.toLong() * 1000)
                } else {
                    findViewById<TextView>(R.id.favor_time).text = TimeUtil.formatTimeBasic2(post.favTime.toLong() * 1000)
                }
                // Returning here keeps favor_time visible by skipping the hide below.
                return
            }
        }

        findViewById<TextView>(R.id.favor_time).visibility = View.GONE //拿不到时间，隐藏收藏时间栏目
    }

    private fun showRelativeTime(relativeTime: Long, timeWrapper: TextView?) {
        timeWrapper?.text = TimeUtil.computeFromNowStrNew(relativeTime)
    }

    private fun isDigest(data: ForumData): Boolean {
        // digest is converted to Int, and any positive value counts as a digest post.
        return data.digest.toInt() > 0
    }
}
