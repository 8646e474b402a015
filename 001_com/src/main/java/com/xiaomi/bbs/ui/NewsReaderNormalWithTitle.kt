/*
 * Fills one forum-post list row from a BbsPostInfo: bind looks up each child view by id and writes
 * the avatar, subject, summary, author, group, VIP badge, time and counts into it. The subject
 * gets a leading digest image span when digest is positive, and takes the post's colour when that
 * colour starts with '#'. init must run before bind for any post older than seven days, because
 * that branch dereferences the stored SimpleDateFormat. Branches that skip a view leave whatever
 * an earlier bind put there.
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
import com.xiaomi.bbs.model.BbsPostInfo
import com.xiaomi.bbs.util.LogUtil
import com.xiaomi.bbs.util.TimeUtil
import com.xiaomi.bbs.util.Utils

import java.text.SimpleDateFormat
import java.util.Date

class NewsReaderNormalWithTitle(mContext: Context, attrs: AttributeSet) : BaseListItem<BbsPostInfo>(mContext, attrs) {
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

    override fun bind(post: BbsPostInfo) {
        // An empty avatar URL skips the call, so the view keeps its earlier image.
        if (!TextUtils.isEmpty(post.authorAvatarUrl)) {
            val avatarView = findViewById<SimpleDraweeView>(R.id.author_avatar)
            avatarView?.setImageURI(post.authorAvatarUrl)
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
                        LogUtil.d(NewsReaderNormalWithTitle::class.java.simpleName, "error bg_color!")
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
        findViewById<TextView>(R.id.groupTitleView).text = post.authorgroup
        findViewById<ImageView>(R.id.vipLevel).setImageResource(Utils.Resources.getDrawableId(getContext(), "avatar_vip_level_" + post.vipLevel))
        // The last reply time replaces the creation time unless it is zero, and the chosen value
        // is passed to Date as milliseconds.
        var lastTime = post.dateline
        if (post.lastpost != 0L) {
            lastTime = post.lastpost
        }

        val hitTime = Date(lastTime)
        val now = System.currentTimeMillis()

        // Seven days is 604,800,000 ms, so a post from three days ago shows relative text and one
        // from ten days ago shows a formatted date.
        if (now - lastTime < 7 * 24 * 60 * 60 * 1000) {
            showRelativeTime(lastTime, findViewById(R.id.post_time_tv))
        } else {
            findViewById<TextView>(R.id.post_time_tv).text = dateFormat!!.format(hitTime)
        }
        findViewById<TextView>(R.id.thread_num_info).setText("${post.views}" + "阅读 · " + "${post.replies}评论 · " + "${post.views}赞")
    }

    private fun showRelativeTime(relativeTime: Long, timeWrapper: TextView?) {
        timeWrapper?.text = TimeUtil.computeFromNowStrNew(relativeTime)
    }

    /**
     * Any positive digest value counts as a digest post.
     */
    private fun isDigest(info: BbsPostInfo): Boolean {
        return info.digest > 0
    }
}
