/*
 * Renders one ForumData post as a list row: author and avatar, an optional favourite time, an
 * image grid, a summary with smileys, an optional card, and forward, reply and like counters. bind
 * looks up each child view, fills it from the data, and wires clicks that open a user profile, a
 * repost screen or a photo viewer, or that send a like. Images go through addImageViews, which
 * picks one large tile or a grid; addImageItem sizes each tile and stores that size in imageSize,
 * which loadImage then reads for its Fresco request. A successful like updates the ForumData in
 * place and redraws the counter through updateLikeView. Forward and like clicks first pass a login
 * check on the hosting AccountActivity.
 */
package com.xiaomi.bbs.ui

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.webkit.URLUtil
import android.widget.TextView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeController
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.xiaomi.bbs.R
import com.xiaomi.bbs.activity.AccountActivity
import com.xiaomi.bbs.activity.PhotoViewerActivity
import com.xiaomi.bbs.activity.UIHelper
import com.xiaomi.bbs.activity.forum.widget.EssayCardWidget
import com.xiaomi.bbs.fragment.EssayPublishFragment
import com.xiaomi.bbs.model.ForumData
import com.xiaomi.bbs.model.api.BaseResult
import com.xiaomi.bbs.model.api.ThreadApi
import com.xiaomi.bbs.util.DensityUtil
import com.xiaomi.bbs.util.Device
import com.xiaomi.bbs.util.ImageUtil
import com.xiaomi.bbs.util.TimeUtil
import com.xiaomi.bbs.util.ToastUtil
import com.xiaomi.bbs.util.Utils
import com.xiaomi.bbs.widget.flowlayout.FlowLayout
import com.xiaomi.bbs.widget.smiley.SmileyParser

import java.util.Calendar
import java.util.Date

import rx.Observer
import rx.android.schedulers.AndroidSchedulers

/**
 * A row view that is refilled by bind for each ForumData; every view reference below is looked up
 * again on each bind rather than cached once.
 */
class NewsEssayView(context: Context, attrs: AttributeSet) : BaseListItem<ForumData>(context, attrs) {
    var authorView: TextView? = null
    var avatarView: SimpleDraweeView? = null
    var forwardView: TextView? = null
    var replyCountView: TextView? = null
    var likeCountView: TextView? = null
    var favTimeTv: TextView? = null
    var threadContent: TextView? = null
    var subjectView: TextView? = null
    var flowLayout: FlowLayout? = null
    var essayCardWidget: EssayCardWidget? = null
    var contentContainer: View? = null
    var readCountView: TextView? = null
    var showMoreView: TextView? = null

    override fun bind(data: ForumData) {
        authorView = findViewById(R.id.nameView) as TextView
        subjectView = findViewById(R.id.subjectView) as TextView
        showMoreView = findViewById(R.id.show_more) as TextView
        avatarView = findViewById(R.id.avatarView) as SimpleDraweeView
        favTimeTv = findViewById(R.id.fav_time) as TextView
        threadContent = findViewById(R.id.thread_content) as TextView
        forwardView = findViewById(R.id.essay_forward) as TextView
        replyCountView = findViewById(R.id.essay_reply_count) as TextView
        likeCountView = findViewById(R.id.essay_like_count) as TextView
        flowLayout = findViewById(R.id.imageContainer) as FlowLayout
        essayCardWidget = findViewById(R.id.essay_card_widget) as EssayCardWidget
        contentContainer = findViewById(R.id.content_container)

        // The thread content view is always hidden; the summary is shown through subjectView
        // instead.
        threadContent!!.setVisibility(View.GONE)

        authorView?.text = data.author
        authorView?.setOnClickListener(View.OnClickListener {
           UIHelper.gotoUserInfoActivity(context, data.miid, data.author)
        })

        // Only http/https avatar URLs are loaded, compressed to avatarSize at quality 75; anything
        // else, including null or empty, falls back to the bundled empty-avatar drawable.
        if (URLUtil.isNetworkUrl(data.avatar)) {
            avatarView?.setImageURI(ImageUtil.xmTFSCompressWithQa(data.avatar, avatarSize, 75))
        } else {
            avatarView?.setImageURI(Utils.Resources.getDrawableUri(R.drawable.bbs_avatar_empty))
        }
        avatarView?.setOnClickListener(object : View.OnClickListener {
           override fun onClick(v: View?) {
               UIHelper.gotoUserInfoActivity(context, data.miid, data.author)
           }
        })

        // favTime is in seconds and is multiplied by 1000 for Date and TimeUtil; a null or zero
        // value hides the time row entirely.
        val favTime = data.favTime
        if (null == favTime || favTime == 0L) {
            favTimeTv?.setVisibility(View.GONE)
        } else {
            val calendar = Calendar.getInstance()
            val current = calendar.get(Calendar.YEAR)
            calendar.setTime(Date(favTime * 1000))
            favTimeTv?.setVisibility(View.VISIBLE)
            // Times in the current year use formatTimeBasic2, while times in other years use
            // formatTimeBasic.
            if (current == calendar.get(Calendar.YEAR)) {
                favTimeTv?.setText(TimeUtil.formatTimeBasic2(favTime * 1000))
            } else {
                favTimeTv?.setText(TimeUtil.formatTimeBasic(favTime * 1000))
            }
        }

        val images = data.images
        if (null == images || images.size == 0) {
            flowLayout!!.setVisibility(View.GONE)
        } else {
            flowLayout!!.setVisibility(View.VISIBLE)
            addImageViews(images, flowLayout!!)
        }

        val summary = data.summary
        // A summary made only of whitespace counts as empty and hides the whole content container,
        // not just the text.
        if (null == summary || TextUtils.isEmpty(summary.trim().toString())) {
            contentContainer!!.setVisibility(View.GONE)
        } else {
            contentContainer!!.setVisibility(View.VISIBLE)
            // The summary is first passed through getAtContent and then through SmileyParser, so
            // both transforms are applied before it is set on subjectView.
            val string = Utils.Essay.getAtContent(data.summary, context)
            SmileyParser.setText(subjectView, string)
        }

        if (data.card != null) {
            essayCardWidget!!.setVisibility(View.VISIBLE)
            essayCardWidget!!.innerBind(data.card)
        } else {
            essayCardWidget!!.setVisibility(View.GONE)
        }

        // When there are no forwards, a fixed label is shown instead of a zero count; the reply
        // and like counters use the same pattern.
        if (!hasForwards(data)) {
            forwardView!!.text = "转发"
        } else {
            forwardView!!.text = data.forwardTimes.toString()
        }

        val drawable: Drawable
        val isForwardable = data.isForwardable
        // Forwarding is allowed only when isForwardable is exactly 1; null or any other value
        // disables the button and shows the greyed icon.
        if (isForwardable == null || isForwardable != 1) {
            drawable = getResources().getDrawable(R.drawable.share_icon_unable)
            forwardView!!.setEnabled(false)
        } else {
            drawable = context.getResources().getDrawable(R.drawable.share_icon)
            forwardView!!.setEnabled(true)
        }

        // setCompoundDrawables uses the drawable's bounds as they are, so the bounds must be set
        // first or the icon would not size correctly.
        drawable.setBounds(0, 0, iconSize, iconSize)
        forwardView!!.setCompoundDrawables(drawable, null, null, null)

        if (!hasReplies(data)) {
            replyCountView!!.text = "评论"
        } else {
            replyCountView!!.text = data.replies.toString()
        }

        updateLikeView(data, likeCountView!!)

        forwardView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Assumes the view's context is an AccountActivity; the cast fails with
                // ClassCastException otherwise, and checkLogin gates the action.
                if ((context as AccountActivity).checkLogin()) {
                    openRepost(data.tid, data.author, data.miid)
                }
            }
        })

        likeCountView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if ((context as AccountActivity).checkLogin()) {
                    likeThread(data, likeCountView!!)
                }
            }
        })
    }

    /**
     * Clears the previous bind's tiles first, because the row view is reused; a null or empty list
     * leaves the layout hidden.
     */
    private fun addImageViews(list: List<String>?, layout: FlowLayout) {
        layout.removeAllViews()
        layout.setVisibility(View.VISIBLE)
        if (null == list || list.isEmpty()) {
            layout.setVisibility(View.GONE)
            return
        }

        // With one image the tile spans the full width. Otherwise each image gets a third-width
        // tile, and its tag records its index.
        if (list.size == 1) {
            val url = list[0]
            // 单个图的特殊处理逻辑
            val simpleDraweeView = SimpleDraweeView(context)
            simpleDraweeView.tag = 0
            // addImageItem must run before loadImage, because it sets imageSize, which loadImage
            // reads for both the URL compression and the resize.
            addImageItem(0, simpleDraweeView, layout, true, list)
            loadImage(url, simpleDraweeView)
        } else {
            var i = 0
            val len = list.size
            while (i < len) {
                val url = list[i]
                val simpleDraweeView = SimpleDraweeView(context)
                simpleDraweeView.tag = i
                addImageItem(i, simpleDraweeView, layout, false, list)

                loadImage(url, simpleDraweeView)
                ++i;
            }
        }
    }

    private fun loadImage(url: String, simpleDraweeView: SimpleDraweeView) {
        val requestBuilder: ImageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(ImageUtil.xmTFSCompressWithQa(url, imageSize, 75)))
                .setResizeOptions(ResizeOptions(imageSize, imageSize))
                .setAutoRotateEnabled(true)
        // Passing the old controller lets Fresco reuse it when the same view is rebound.
        val controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(requestBuilder.build())
                .setOldController(simpleDraweeView.getController()).build() as PipelineDraweeController
        simpleDraweeView.setController(controller)
    }

    private fun addImageItem(position: Int, v: View, parent: FlowLayout, single: Boolean, images: List<String>) {
        // Example: with DISPLAY_WIDTH 1080 and dip2px(40) equal to 120, a single image is 960px
        // square and a grid tile is 960 / 3 = 320px square.
        imageSize = if (single) {
            Device.DISPLAY_WIDTH - DensityUtil.dip2px(40.0f)
        } else {
            (Device.DISPLAY_WIDTH - DensityUtil.dip2px(40.0f)) / 3
        }
        val layoutParams: FlowLayout.LayoutParams = FlowLayout.LayoutParams(imageSize, imageSize);
        // Positions 0 and 1 in each group of three get a right margin of paddingSmall, while
        // positions 2, 5, 8 and so on get none, giving three tiles per row.
        val rightMargin = if (position % 3 < 2) paddingSmall else 0
        layoutParams.setMargins(0, paddingSmall, rightMargin, 0)

        v.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The full image list is copied into an ArrayList so that the viewer can receive
                // it as a string-array-list extra, with the tapped position as its start index.
                openPhotoViewer(v!!.context, position, ArrayList(images))
            }
        })

        parent.addView(v, layoutParams)
    }

    private fun likeThread(data: ForumData, likeCountView: TextView) {
        // With no network, the user sees a toast and no request is sent.
        if (!Utils.Network.isNetWorkConnected(context)) {
            ToastUtil.show(R.string.network_error)
            return
        }

        // An already-liked post is not sent again; the user only gets a toast.
        if (!data.like) {
            ThreadApi.likeThread(data.tid)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<BaseResult<*>> {
                        override fun onNext(baseResult: BaseResult<*>) {
                            // The ForumData is changed only after the server reports SUCCESS_CODE,
                            // so the count and icon stay in step with the server. likes!! throws
                            // if the count is null.
                            if (baseResult.code == BaseResult.SUCCESS_CODE) {
                                data.setLike(true)
                                data.likes = data.likes!! + 1
                                updateLikeView(data, likeCountView)
                            } else {
                                ToastUtil.show(baseResult.msg)
                            }
                        }

                        override fun onCompleted() {

                        }

                        override fun onError(e: Throwable) {
                            // Errors are only printed; the view and the data are left unchanged.
                            e.printStackTrace()
                        }
                    })
        } else {
            ToastUtil.show("您已赞过~")
        }
    }

    private fun updateLikeView(data: ForumData, likeCountView: TextView) {
        // A likes count of zero shows the fixed like label instead of "0".
        var text = data.likes.toString()
        if (data.likes?.toInt() == 0) {
            text = "赞"
        }
        likeCountView.setText(text)

        val like = data.like
        val temTag = likeCountView.getTag()
        // The icon is replaced only when the stored tag differs from data.likes; the tag itself is
        // then set to the Boolean like flag.
        if (temTag == null || temTag != data.likes) {
            likeCountView.setTag(like)
            likeCountView.setCompoundDrawables(getLikeIcon(like), null, null, null)
        }
    }

    private fun getLikeIcon(like: Boolean): Drawable {
        val drawable: Drawable
        if (like) {
            drawable = context.getResources().getDrawable(R.drawable.forum_like_big)
        } else {
            drawable = context.getResources().getDrawable(R.drawable.like_grey_big)
        }
        // The bounds must be set before the drawable goes to setCompoundDrawables, which does not
        // measure it.
        drawable.setBounds(Rect(0, 0, drawableSize, drawableSize))
        return drawable
    }

    private fun openRepost(tid: String, parentAuthor: String, parentAuthorId: String) {
        val bundle = Bundle()
        // isRT marks the publish screen as a repost, and the parent author's name and id travel
        // with the thread id.
        bundle.putBoolean("isRT", true)
        bundle.putString("tid", tid)
        bundle.putString("parentAuthor", parentAuthor)
        bundle.putString("parentAuthorId", parentAuthorId)
        Utils.DispatchAction.toFragment(
                context,
                EssayPublishFragment::class.java.getName(), bundle
        )
    }

    private fun openPhotoViewer(context: Context, index: Int, list: ArrayList<String>) {
        val intent = Intent(context, PhotoViewerActivity::class.java)
        intent.putStringArrayListExtra("ext_data_list", list)
        intent.putExtra("ext_cur_index", index)
        // An empty subject is sent alongside the image list and the start index.
        intent.putExtra("ext_subject", "")
        context.startActivity(intent)
    }

    private fun hasReplies(data: ForumData): Boolean {
        // A null replies count throws on !! rather than returning false; only counts above zero
        // count as having replies.
        return data.replies?.toInt()!! > 0
    }

    private fun hasForwards(data: ForumData): Boolean {
        // The same rule applies to forwardTimes: a null value throws, and only counts above zero
        // show the number.
        return data.forwardTimes?.toInt()!! > 0
    }

    /**
     * This is shared between addImageItem, which writes it, and loadImage, which reads it; its
     * value is whatever the latest tile sizing set.
     */
    private var imageSize: Int = 0
    /**
     * The forward icon is a 16.67dp square, converted to pixels once when the view is built.
     */
    private val iconSize = DensityUtil.dip2px(16.67f)
    private val currentYear = Calendar.getInstance().get(Calendar.YEAR)
    /**
     * paddingSmall is the top margin of each image tile and the right margin between tiles in a
     * row.
     */
    private val paddingSmall = context.resources.getDimensionPixelOffset(R.dimen.padding_small)
    private val drawableSize = DensityUtil.dip2px(16.67f)
    private val maxImageWidth = DensityUtil.dip2px(80f)
    private val avatarSize = DensityUtil.dip2px(20f)
}
