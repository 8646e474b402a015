/*
 * Shows home header sections, each as an icon and a title, using a view holder. newView inflates
 * the item layout and stores a holder with its title and icon views in the view's tag. bindView
 * reads that holder back to fill the views. A click on an item dispatches the section's action
 * with its title, or shows a toast when the action or its type is missing. updateAdapter replaces
 * the list through the base class.
 */
package com.xiaomi.bbs.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.xiaomi.bbs.activity.AccountActivity
import com.xiaomi.bbs.model.SectionEntity
import com.xiaomi.bbs.util.ToastUtil
import com.xiaomi.bbs.util.Utils

class HomeSectionAdapter(context: Context?) : ArrayAdapter<SectionEntity>(context) {

    override fun newView(context: Context?, position: Int, data: SectionEntity?, parent: ViewGroup?): View {
        val convertView = LayoutInflater.from(context).inflate(com.xiaomi.bbs.R.layout.home_header_section_item, null)
        var holder = HotForumViewHolder()
        holder.titleView = convertView.findViewById(com.xiaomi.bbs.R.id.home_header_section_item_title) as TextView
        holder.iconView = convertView.findViewById(com.xiaomi.bbs.R.id.home_header_section_item_icon) as SimpleDraweeView
        val hierarchy = holder.iconView!!.hierarchy
        // FIT_XY stretches the icon to the view's bounds without keeping its aspect ratio.
        hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_XY
        convertView.tag = holder
        return convertView
    }

    override fun bindView(view: View?, position: Int, data: SectionEntity?) {
        // The tag is set only in newView, so bindView expects views that came from it.
        var holder = view?.tag as HotForumViewHolder
        data?.let {
            holder.titleView?.text = it.title
            // Passing the old controller lets Fresco reuse it when a view is bound again with new
            // data. Animated icons start playing on their own.
            val controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(holder.iconView?.controller)
                    .setUri(it.icon)
                    .setAutoPlayAnimations(true)
                    .build()
            holder.iconView?.setController(controller)
            view?.setOnClickListener {
                dispatchSection(data)
            }
        }
    }

    private fun dispatchSection(data: SectionEntity?) {
        data?.let {
            val action = it.action
            if (action != null && !TextUtils.isEmpty(action.type)) {
                val title = it.title
                // The section title travels with the action, and the adapter's context must be an
                // AccountActivity for this cast.
                Utils.DispatchAction.dispatch(action, title, mContext as AccountActivity)
            } else {
                ToastUtil.show("DispatchAction Null")
            }
        }
    }

    fun updateAdapter(datas: List<SectionEntity>) {
        this.updateData(datas)
    }

    class HotForumViewHolder {
        var titleView: TextView? = null
        var iconView: SimpleDraweeView? = null
    }
}
