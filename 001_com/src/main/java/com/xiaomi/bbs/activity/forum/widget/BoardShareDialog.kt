/*
 * Shows a forum share poster in a full-screen dialog and sends it to WeChat friends or Moments.
 * setShareData stores the board header info, and onViewCreated later reads it to fill the poster
 * image, description, name and QR code, so setShareData must be called before the view is created.
 * onViewCreated also builds the two share icons, and tapping the poster container shows or hides
 * them. Tapping an icon captures the poster container as a bitmap into posterBitmap. It then hands
 * the stored share fields and that bitmap to ShareUtil and dismisses the dialog.
 */
package com.xiaomi.bbs.activity.forum.widget

import android.app.Dialog
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.xiaomi.bbs.R
import com.xiaomi.bbs.model.NewBbsNewsListTopInfo
import com.xiaomi.bbs.util.DensityUtil
import com.xiaomi.bbs.util.share.ShareUtil
import com.xiaomi.bbs.widget.StateDrawable

import kotlinx.android.synthetic.main.board_share_dialog.*

/**
 * 论坛分享海报对话框
 */
class BoardShareDialog : DialogFragment(), View.OnClickListener {

    // Created in onViewCreated from the host activity and null before that; the share calls use a
    // safe call on it.
    private var shareUtil: ShareUtil? = null

    private var rootView: View? = null
    private var posterBitmap: Bitmap? = null
    private var imageUrl: String? = null
    private var title: String? = null
    private var summary: String? = null
    private var description: String? = null
    private var link: String? = null

    private var extraText: String? = null

    // Set by setShareData and read only in onViewCreated.
    private var topInfo: NewBbsNewsListTopInfo? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(activity, R.style.Theme_AlertDialog)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater?.inflate(R.layout.board_share_dialog, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        shareUtil = ShareUtil(activity)

        // 顶部信息
        poster_image.setImageURI(topInfo?.navimg)
        poster_forum_description.text = topInfo?.description?.trim()
        // If topInfo or its name is null, the concatenation yields the text "- null".
        poster_forum_name.text = "- " + (topInfo?.name)
        poster_qr_code.setImageURI(topInfo?.qrCode)
        // Each tap switches the share icon row between GONE and VISIBLE.
        poster_share_container.setOnClickListener {
            val shareLayout = iconContainer
            if (shareLayout.visibility == View.GONE) {
                shareLayout.visibility = View.VISIBLE

            } else {
                shareLayout.visibility = View.GONE

            }
        }
        btn_close.setOnClickListener {
            dismiss()
        }
        // 添加上分享图标
        addShareIcons(iconContainer)


    }


    override fun onResume() {
        super.onResume()

        // Sizes the dialog window to fill the parent in both directions each time the fragment
        // resumes.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }


    /**
     * 内容分享区域
     */

    private fun addShareIcons(layout: LinearLayout) {
        val width = DensityUtil.dip2px(42.5f)

        val data = mutableListOf<IconData>()

        data.add(IconData(R.drawable.forum_share_wx, "微信"))
        data.add(IconData(R.drawable.forum_share_fc, "朋友圈"))
        // Icons are added in list order, so WeChat friends comes first, then Moments.
        for (i in 0 until data.size) {
            addShareIcon(layout, width, i, data[i])
        }
    }

    private fun addShareIcon(layout: LinearLayout, iconWidth: Int, index: Int, data: IconData) {
        // 加内容
        val iconView = createIconView(data.title, data.iconRes)

        val childParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(100f))
        // Both children carry weight 1, so the row's spare width is split evenly between them.
        childParams.weight = 1f
        layout.addView(iconView, childParams)
    }


    /**
     * 保存分享参数
     */
    private fun setShareFields(description: String, summary: String, title: String?, imageUrl: String, posterBitmap: Bitmap?, link: String?) {
        this.description = description
        this.summary = summary
        this.title = title
        this.imageUrl = imageUrl
        this.posterBitmap = posterBitmap
        this.link = link
    }


    fun setShareData(headerInfo: NewBbsNewsListTopInfo) {
        topInfo = headerInfo

        // The description fills both description and summary, while title and link are cleared.
        // posterBitmap is passed back unchanged because the poster bitmap is only captured when a
        // share icon is tapped.
        this.setShareFields(headerInfo.description, headerInfo.description, null, headerInfo.navimg, posterBitmap, null)
    }


    private fun createIconView(label: String, iconResId: Int): View {
        // 外容器
        val root = View.inflate(context, R.layout.forum_share_icon_view, null)
        // 相关内容处理
        if (label.isNullOrEmpty() || iconResId == 0) {
            root.visibility = View.GONE
        } else {
            (root.findViewById(com.xiaomi.passport.R.id.title) as TextView).text = label
            val drawable = arrayOf(context.resources.getDrawable(iconResId))

            (root.findViewById(R.id.icon) as ImageView).setImageDrawable(StateDrawable(drawable))

            // 添加事件
            root.tag = iconResId
            root.setOnClickListener(this)
        }

        return root
    }

    override fun onClick(v: View?) {
        val icon = v?.tag

        // A null view or any tag other than the two share drawables falls through with no action.
        if (icon == R.drawable.forum_share_wx) {
            shareToWeixin()
        } else if (icon == R.drawable.forum_share_fc) {
            shareToCircle()
        }
    }

    /**
     * 分享到朋友圈
     */
    private fun shareToCircle() {
        // 执行截图操作
        captureShareArea()


        // captureShareArea has just refreshed posterBitmap, so the current poster image goes out
        // with the share fields. The dialog closes after the call.
        shareUtil?.shareToWXCircle(description, summary, title, imageUrl, posterBitmap)
        dismiss()
    }


    /**
     * 分享到微信好友
     */
    private fun shareToWeixin() {
        // 执行截图操作
        captureShareArea()

        // Uses the same fields and freshly captured bitmap as the Moments path, but targets a
        // WeChat friend.
        shareUtil?.shareToWeiXin(description, summary, title, imageUrl, posterBitmap)
        dismiss()
    }


    private fun captureShareArea() {
        // Builds the container's drawing cache before captureView reads it.
        poster_share_container.buildDrawingCache()

        val shareContainer: RelativeLayout = poster_share_container
        this.posterBitmap = Bitmap.createBitmap(captureView(shareContainer))
    }

    private fun captureView(view: View?): Bitmap {
        // Enabling the cache lets drawingCache return a rendered bitmap. The cache is turned off
        // again once createBitmap has been called on it.
        view?.isDrawingCacheEnabled = true
        val bitmap = Bitmap.createBitmap(view?.drawingCache)
        view?.isDrawingCacheEnabled = false
        return bitmap
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Pairs a share icon's drawable resource with its label text.
    private data class IconData(var iconRes: Int, var title: String)

}
