/*
 * Renders a pinned list row. Its title is the subject prefixed with "置顶" and a space, and the
 * first two characters are drawn as the sticky icon through CenterImageSpan. Rows with an empty
 * subject leave the title untouched. init stores a date format that bind never reads.
 */
package com.xiaomi.bbs.ui

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView

import com.xiaomi.bbs.R
import com.xiaomi.bbs.activity.forum.widget.CenterImageSpan
import com.xiaomi.bbs.model.ForumData

import java.text.SimpleDateFormat

class NewsReaderTopExclusiveEnd(private val mContext: Context, attrs: AttributeSet) :
    BaseListItem<ForumData>(mContext, attrs) {
    private var dateFormat: SimpleDateFormat? = null

    override fun bind(post: ForumData) {
        if (!TextUtils.isEmpty(post.subject)) {
            val text = SpannableStringBuilder()
            text.append("置顶").append(" ").append(post.subject)
            // The span range 0 to 2 covers exactly the two prefix characters, so the icon replaces
            // them and the space separates it from the subject.
            text.setSpan(
                CenterImageSpan(
                    mContext,
                    R.drawable.forum_sticky_big,
                    4
                ), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            val title = findViewById<TextView>(R.id.title)
            title.text = text
        }
    }

    override fun init(sdf: SimpleDateFormat) {
        dateFormat = sdf
    }
}
