/*
 * Binds the expand/collapse row of a forum list: it shows the subject in tvMore with a down or up
 * arrow and attaches the click listener carried in the data item.
 */
package com.xiaomi.bbs.ui

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.xiaomi.bbs.R
import com.xiaomi.bbs.model.ForumData

import java.text.SimpleDateFormat

class NewsReaderMore(mContext: Context, attributeSet: AttributeSet) : BaseListItem<ForumData>(mContext, attributeSet) {
    private val context: Context = mContext
    private var dateFormat: SimpleDateFormat? = null

    override fun bind(post: ForumData) {
        if (!TextUtils.isEmpty(post.subject)) {
            val view = findViewById(R.id.tvMore) as TextView
            view.setText(post.subject)
            // === compares String references, not contents, so the down arrow appears only when
            // subject is the very instance returned by getString; every other subject gets the up
            // arrow.
            if(getContext().getString(R.string.more) === post.subject){
                val drawable = ContextCompat.getDrawable(getContext(), R.drawable.more_arrow_down)
                // setCompoundDrawables draws only with explicit bounds, so a 27 by 27 pixel box is
                // set first.
                drawable!!.setBounds(0, 0, 27,27)
                (findViewById(R.id.tvMore) as TextView).setCompoundDrawables(null, null, drawable,null)
                (findViewById(R.id.tvMore) as TextView).compoundDrawablePadding = 18
            }else{
                val drawable = ContextCompat.getDrawable(getContext(), R.drawable.more_arrow_up)
                drawable!!.setBounds(0, 0, 27,27)
                (findViewById(R.id.tvMore) as TextView).setCompoundDrawables(null, null, drawable,null)
                (findViewById(R.id.tvMore) as TextView).compoundDrawablePadding = 18
            }

        }
        // extraObject must be a View.OnClickListener, or the cast throws. The empty listener on
        // nrmMore makes the container clickable, so taps outside tvMore are consumed with no
        // action.
        if(post.extraObject != null){
            (findViewById(R.id.tvMore) as TextView).setOnClickListener(post.extraObject as View.OnClickListener)
            (findViewById(R.id.nrmMore) as LinearLayout).setOnClickListener{}
        }
    }

    override fun init(sdf: SimpleDateFormat) {
        dateFormat = sdf
    }
}
