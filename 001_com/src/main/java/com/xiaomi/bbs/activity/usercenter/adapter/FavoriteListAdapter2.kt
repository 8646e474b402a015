/*
 * Turns a list of ForumData items into rows for a favorites list. newView picks a layout from each
 * item's viewType, and bindView fills any row that is a BaseListItem; a click on the row then
 * opens the item. The same viewType drives both the layout choice and what a click opens. Types 1,
 * 2, 3, 4, 8, 13 and 14 have their own layouts, and every other value falls back to the normal
 * titled layout.
 */
package com.xiaomi.bbs.activity.usercenter.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.xiaomi.bbs.activity.UIHelper
import com.xiaomi.bbs.adapter.BaseDataAdapter

class FavoriteListAdapter2(context: Context?) : BaseDataAdapter<com.xiaomi.bbs.model.ForumData>(context) {

    private var pendingPosition: Int = 0 
    private val shortDateFormat = java.text.SimpleDateFormat("MM-dd HH:mm") 
    private val fullDateFormat = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm") 
    private val itemMargin = com.xiaomi.bbs.util.DensityUtil.dip2px(16.67f) 
    private val inflater = LayoutInflater.from(context)
    private val dateFormat = java.text.SimpleDateFormat("yyyy-MM-dd")
    private var packageName: String = context?.packageName!!
    private var currentYear = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)

    private val paddingSmall = context!!.resources!!.getDimensionPixelSize(com.xiaomi.bbs.R.dimen.padding_small)
    private val imageMargin = com.xiaomi.bbs.util.DensityUtil.dip2px(16.67f)
    private val thumbWidth = com.xiaomi.bbs.util.DensityUtil.dip2px(80f)
    private val thumbSpacing = com.xiaomi.bbs.util.DensityUtil.dip2px(20f)

    override fun newView(context: Context?, position: Int, data: com.xiaomi.bbs.model.ForumData?, parent: ViewGroup?): View {
        // For example, an item with viewType 14 gets the essay layout, while viewType 5 has no
        // case of its own and gets the normal titled layout.
        val viewType = getItemViewType(position)
        return when (viewType) {
            1 -> inflater.inflate(com.xiaomi.bbs.R.layout.bbs_newsreader_normal_with_title2, null)
            2 -> inflater.inflate(com.xiaomi.bbs.R.layout.bbs_newsreader_image_flow2, null)
            3 -> inflater.inflate(com.xiaomi.bbs.R.layout.bbs_newsreader_activity2, null)
            4 -> inflater.inflate(com.xiaomi.bbs.R.layout.bbs_newsreader_voting2, null)
            8-> inflater.inflate(com.xiaomi.bbs.R.layout.bbs_newsglobal_single_image2, null)
            13 -> inflater.inflate(com.xiaomi.bbs.R.layout.bbs_newsreader_rush, null)
            14 -> inflater.inflate(com.xiaomi.bbs.R.layout.bbs_newsreader_essay, null)
            else -> inflater.inflate(com.xiaomi.bbs.R.layout.bbs_newsreader_normal_with_title2, null)
        }
    }

    override fun bindView(view: View, position: Int, data: com.xiaomi.bbs.model.ForumData) {
        if (view is com.xiaomi.bbs.ui.BaseListItem<*>) {
            // init receives the shared yyyy-MM-dd format before bind, so the row already has its
            // date format when it fills itself from data.
            view.init(dateFormat)
            (view as com.xiaomi.bbs.ui.BaseListItem<com.xiaomi.bbs.model.ForumData>).bind(data)
            // The listener captures only the position, and openItem looks the item up again at
            // click time, so the click acts on whatever item sits at that position then.
            view.setOnClickListener { openItem(position) }
        }
    }

    /**
     * Android expects every value returned by getItemViewType to lie between 0 and 14 for this
     * count, so viewTypes in the data must stay within that range.
     */
    override fun getViewTypeCount(): Int = 15

    override fun getItemViewType(position: Int): Int {
        return getItem(position).viewType

    }

    private fun openItem(i: Int) {
        getItem(i)?.let {
            val tid = it.tid
            when (it.viewType) {
                // Type 14 opens the essay screen without checking tid. Other types open the thread
                // only when tid is non-empty, and they pass miid along.
                14 -> UIHelper.viewEssay(mContext as Activity, tid)
                else -> {
                    val miid = it.miid
                    if (tid.isNotEmpty()) UIHelper.viewThread(mContext, tid, null, miid, 0)
                }
            }
        }
    }
}
