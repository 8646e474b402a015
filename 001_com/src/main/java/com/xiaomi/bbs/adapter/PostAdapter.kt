/*
 * Turns a board's ForumData list into rows. Each item's viewType picks one of several layouts, and
 * rows that are BaseListItem views fill themselves from the item. A click on any row opens its
 * thread within the given board. Types 1, 2, 3, 4, 8, 13, 15, 16 and 22 have their own layouts,
 * and all other values fall back to the normal titled layout.
 */
package com.xiaomi.bbs.adapter

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.xiaomi.bbs.activity.UIHelper
import com.xiaomi.bbs.util.TrackUtil
import java.text.SimpleDateFormat

class PostAdapter(private val activity: Activity, private val boardName: String) : BaseDataAdapter<com.xiaomi.bbs.model.ForumData>(activity) {

    private var inflater: LayoutInflater = LayoutInflater.from(activity)
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd")

    /**
     * Android expects every viewType read from the data to lie between 0 and 22 for this count.
     * For example, type 22 maps to the "more" layout.
     */
    override fun getViewTypeCount() = 23

    /**
     * mData is read directly, so the position must lie within the list.
     */
    override fun getItemViewType(position: Int) = (mData[position] as com.xiaomi.bbs.model.ForumData).viewType

    override fun newView(context: Context?, position: Int, data: com.xiaomi.bbs.model.ForumData?, parent: ViewGroup?): View {
        return when (getItemViewType(position)) {
            1 -> inflater.inflate(com.xiaomi.bbs.R.layout.bbs_newsreader_normal_with_title2, null)
            2 -> inflater.inflate(com.xiaomi.bbs.R.layout.bbs_newsreader_image_flow2, null)
            3 -> inflater.inflate(com.xiaomi.bbs.R.layout.bbs_newsreader_activity2, null)
            4 -> inflater.inflate(com.xiaomi.bbs.R.layout.bbs_newsreader_voting2, null)
            8 -> inflater.inflate(com.xiaomi.bbs.R.layout.bbs_newsglobal_single_image2, null)
            13 -> inflater.inflate(com.xiaomi.bbs.R.layout.bbs_newsreader_rush, null)
            15 -> inflater.inflate(com.xiaomi.bbs.R.layout.bbs_newsreader_top_exclusive_end, null)
            16 -> inflater.inflate(com.xiaomi.bbs.R.layout.bbs_newsreader_end_in_top, null)
            22 -> inflater.inflate(com.xiaomi.bbs.R.layout.bbs_newsreader_more, null)
            else -> inflater.inflate(com.xiaomi.bbs.R.layout.bbs_newsreader_normal_with_title2, null)
        }
    }

    override fun bindView(view: View?, position: Int, data: com.xiaomi.bbs.model.ForumData?) {
        if (view is com.xiaomi.bbs.ui.BaseListItem<*>) {
            @Suppress("UNCHECKED_CAST")
            view as com.xiaomi.bbs.ui.BaseListItem<com.xiaomi.bbs.model.ForumData?>
            view.init(dateFormat);
            view.bind(data)
        }
        // The listener is set whether or not the row is a BaseListItem. It does nothing when data
        // is null or tid is empty.
        view?.setOnClickListener {
            data?.let {
                if(!TextUtils.isEmpty(it.tid)) {
                    // Before the thread opens, a tracking event records the forum id and thread
                    // id, and boardName is passed on to the thread view.
                    TrackUtil.track2("t",""+it.fid.toString(),it.tid.toString())
                    UIHelper.viewThread(activity, it.tid.toString(), boardName, null, 0)
                }
            }
        }
    }

}
