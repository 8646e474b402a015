/*
 * Binds a pinned-post row by putting a two-character label before the subject, with
 * CenterImageSpan drawing the sticky drawable over that label; when the subject is empty, the
 * title is left untouched.
 */
package com.xiaomi.bbs.ui

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView

import com.xiaomi.bbs.R
import com.xiaomi.bbs.activity.forum.widget.CenterImageSpan
import com.xiaomi.bbs.model.ForumData

import java.text.SimpleDateFormat

class NewsReaderEndInTop(mContext: Context, attributeSet: AttributeSet) : BaseListItem<ForumData>(mContext, attributeSet) {
    private val context: Context = mContext
    private var dateFormat: SimpleDateFormat? = null

    override fun bind(post: ForumData) {
        if (!TextUtils.isEmpty(post.subject)) {
            val builder = SpannableStringBuilder()
            builder.append("置顶 ").append(post.subject)
            // The span covers indices 0 to 2, which are the label characters; the following space
            // stays as a gap.
            builder.setSpan(CenterImageSpan(context, R.drawable.forum_sticky_big, 4), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            val view = findViewById(R.id.title) as TextView
            view.text = builder
        }
    }

    override fun init(sdf: SimpleDateFormat) {
        dateFormat = sdf
    }
}
