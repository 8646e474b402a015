/*
 * Shows a list of favorited posts, either forum threads or short essays, each with its author,
 * time, text, images, an optional card and counters for forwards, replies and likes. newView
 * inflates a row and caches its views in a UserViewHolder kept in the row's tag, and bindView
 * reads that holder back to fill the row from an EssayData item. Taps on a row open the thread or
 * essay through openItem. The forward and like counters first check login, and a like call updates
 * the shared FeelingBean and the counter when the server confirms it. Multi-image posts go through
 * bindImages, addImageView and loadThumbnail in that order, because the last one reads the size
 * the middle one computes.
 */
package com.xiaomi.bbs.activity.usercenter.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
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
import com.xiaomi.bbs.activity.forum.model.EssayData
import com.xiaomi.bbs.activity.forum.model.FeelingBean
import com.xiaomi.bbs.activity.forum.model.ImagesBean
import com.xiaomi.bbs.activity.forum.widget.EssayCardWidget
import com.xiaomi.bbs.activity.user.adapter.UserViewHolder
import com.xiaomi.bbs.adapter.BaseDataAdapter
import com.xiaomi.bbs.fragment.EssayPublishFragment
import com.xiaomi.bbs.model.api.BaseResult
import com.xiaomi.bbs.model.api.ThreadApi
import com.xiaomi.bbs.util.DensityUtil
import com.xiaomi.bbs.util.Device
import com.xiaomi.bbs.util.ImageUtil
import com.xiaomi.bbs.util.ToastUtil
import com.xiaomi.bbs.util.Utils
import com.xiaomi.bbs.widget.MLLinkMovementMethod
import com.xiaomi.bbs.widget.flowlayout.FlowLayout
import com.xiaomi.bbs.widget.smiley.SmileyParser
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import rx.Observer
import rx.android.schedulers.AndroidSchedulers

/**
 * Items come from BaseDataAdapter, which owns the data list, getItem and the mContext used
 * throughout; the context is cast to Activity and to AccountActivity in click handlers, so it must
 * be one.
 */
class FavoriteListAdapter(context: Context) : BaseDataAdapter<EssayData>(context) {

    /**
     * The short format is used for posts from the current year, and the long one adds the year for
     * older posts.
     */
    private val shortDateFormat = SimpleDateFormat("MM-dd HH:mm")
    private val longDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")

    private val packageName: String
    /**
     * Captured once at construction, so an adapter that stays alive across New Year compares
     * against the old year.
     */
    private val currentYear: Int
    private val imageMargin: Int
    private val likeIconSize: Int
    /**
     * Edge length in pixels for the forward icon; setCompoundDrawables draws with the drawable's
     * own bounds, so they must be set explicitly.
     */
    private val iconSize = DensityUtil.dip2px(16.67f)
    /**
     * Written by addImageView for every image and read by loadThumbnail right after, so both calls
     * must run in that order; it is 0 until the first image is added.
     */
    private var imageSize: Int = 0

    /**
     * Requested pixel size for the single thumbnail of a thread row; avatarSize plays the same
     * role for the author avatar.
     */
    private val thumbnailSize = DensityUtil.dip2px(80f)
    private val avatarSize = DensityUtil.dip2px(20f)

    init {
        packageName = context.packageName
        currentYear = Calendar.getInstance().get(Calendar.YEAR)
        imageMargin = context.resources.getDimensionPixelOffset(R.dimen.padding_small)
        likeIconSize = DensityUtil.dip2px(16.67f)
    }

    /**
     * Builds one row and stores its holder in the view tag; bindView casts the tag back, so any
     * row it receives must have been made here.
     */
    override fun newView(context: Context, position: Int, data: EssayData, parent: ViewGroup): View {
        val view = View.inflate(mContext, R.layout.favorite_item_layout, null)
        val holder = UserViewHolder(view)
        holder.timeView = view.findViewById(R.id.timeView) as TextView
        holder.authorView = view.findViewById(R.id.nameView) as TextView
        holder.subjectView = view.findViewById(R.id.subjectView) as TextView
        holder.showMoreView = view.findViewById(R.id.show_more) as TextView
        holder.avatarView = view.findViewById(R.id.avatarView) as SimpleDraweeView
        holder.threadImage = view.findViewById(R.id.thread_single_img) as SimpleDraweeView
        holder.threadContent = view.findViewById(R.id.thread_content) as TextView
        holder.forwardView = view.findViewById(R.id.essay_forward) as TextView
        holder.replyCountView = view.findViewById(R.id.essay_reply_count) as TextView
        holder.likeCountView = view.findViewById(R.id.essay_like_count) as TextView
        holder.flowLayout = view.findViewById(R.id.imageContainer) as FlowLayout
        holder.essayCardWidget = view.findViewById(R.id.essay_card_widget) as EssayCardWidget
        holder.contentContainer = view.findViewById(R.id.content_container)
        view.tag = holder
        return view
    }

    /**
     * Fills a reused row. Every branch sets visibility for the parts it controls, because a
     * recycled view still shows whatever the previous item left there.
     */
    override fun bindView(view: View, position: Int, data: EssayData) {
        val holder = view.tag as UserViewHolder

        // The double-bang operators throw if the item or its feeling is null; author may stay null
        // and is checked further down.
        val feeling = data!!.feeling
        val author = data!!.author
        val type = feeling!!.type

        // The link movement method makes spans in the subject clickable, while the plain click
        // listener still opens the whole item.
        holder.subjectView.movementMethod = MLLinkMovementMethod.getInstance()
        holder.subjectView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                openItem(position)
            }
        })
        // Thread items need a non-empty thread id to open; other types go to the essay screen with
        // the same id.
        holder.showMoreView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (TextUtils.equals(data!!.feeling!!.type, "thread")) {
                    val threadId = data!!.feeling!!.threadId
                    if (!TextUtils.isEmpty(threadId)) {
                        UIHelper.viewThread(mContext, threadId, null, data.author!!.miid, 0)
                    }
                } else {
                    UIHelper.viewEssay(mContext as Activity, data!!.feeling!!.threadId)
                }
            }
        })
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                openItem(position)
            }
        })
        // Items with an empty type hide the whole row instead of binding partial data.
        if (!TextUtils.isEmpty(type)) {
            view.visibility = View.VISIBLE
            // The dateline string is parsed as a number of seconds; a non-numeric value throws
            // NumberFormatException and ends the bind.
            val dateline = java.lang.Long.parseLong(feeling!!.dateline)
            // Thread rows show the title in the subject (at most two lines), the message below it
            // and at most one thumbnail taken from the first image.
            if (isThreadType(type)) {
                holder.threadContent.visibility = View.VISIBLE
                SmileyParser.setText(holder.threadContent, feeling!!.message)
                holder.flowLayout.visibility = View.GONE
                holder.subjectView.maxLines = 2
                val images = feeling!!.images
                // Only images[0] is shown here; further images of a thread are ignored in the
                // list.
                if (images == null || images!!.size == 0) {
                    holder.threadImage.visibility = View.GONE
                } else {
                    holder.threadImage.visibility = View.VISIBLE
                    val attachmentBean = images[0]
                    holder.threadImage.setImageURI(ImageUtil.xmTFSCompressWithQa(attachmentBean.attachment, thumbnailSize, 75))
                }
                // With no title the whole content container is hidden, so the message line inside
                // it is hidden too.
                if (feeling!!.title == null || TextUtils.isEmpty(feeling!!.title)) {
                    holder.contentContainer.visibility = View.GONE
                } else {
                    holder.contentContainer.visibility = View.VISIBLE
                    holder.subjectView.text = feeling!!.title
                }
            } else {
                // Essay rows put the message itself into the subject, capped at five lines, and
                // show all images in the flow layout.
                holder.threadImage.visibility = View.GONE
                holder.subjectView.maxLines = 5
                // Show the "more" link only when the subject needs more than five lines
                holder.subjectView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        // The listener removes itself on its first call, so the line count is
                        // measured once per bind after layout; returning true lets that frame
                        // draw.
                        holder.subjectView.viewTreeObserver.removeOnPreDrawListener(this)
                        val noMore = holder.subjectView.lineCount <= 5
                        holder.showMoreView.visibility = if (noMore) View.GONE else View.VISIBLE
                        return true
                    }
                })
                holder.threadContent.visibility = View.GONE
                // bindImages repeats the null and empty check, but the visibility is set here as
                // well so both branches state it.
                if (feeling!!.images == null || feeling!!.images!!.size == 0) {
                    holder.flowLayout.visibility = View.GONE
                } else {
                    holder.flowLayout.visibility = View.VISIBLE
                    val images = feeling!!.images!!
                    bindImages(images, holder.flowLayout)
                }
                // A message made only of spaces or control characters counts as empty, because
                // trim drops every character up to ' '.
                if (feeling!!.message == null || TextUtils.isEmpty(feeling!!.message!!.trim { it <= ' ' })) {
                    holder.contentContainer.visibility = View.GONE
                } else {
                    holder.contentContainer.visibility = View.VISIBLE
                    // Mentions are turned into content first and then smileys are parsed into the
                    // subject view.
                    val content = Utils.Essay.getAtContent(feeling!!.message, mContext)
                    SmileyParser.setText(holder.subjectView, content)
                }
            }
            // The card widget is reused with the row, so it is hidden explicitly when the item has
            // no card.
            if (data!!.card != null) {
                holder.essayCardWidget.visibility = View.VISIBLE
                holder.essayCardWidget.innerBind(data!!.card)
            } else {
                holder.essayCardWidget.visibility = View.GONE
            }
            // Zero forwards shows the label text instead of the number 0; replies and likes follow
            // the same rule.
            if (!hasForwards(feeling)) {
                holder.forwardView.text = "转发"
            } else {
                holder.forwardView.text = feeling!!.forwardTimes.toString()
            }
            val drawable: Drawable
            // The icon and enabled state depend on data.isForward, independent of the forward
            // count shown.
            if (data!!.isForward) {
                drawable = mContext.resources.getDrawable(R.drawable.share_icon)
                holder.forwardView.isEnabled = true
            } else {
                drawable = mContext.resources.getDrawable(R.drawable.share_icon_unable)
                holder.forwardView.isEnabled = false
            }
            drawable.setBounds(0, 0, iconSize, iconSize)
            holder.forwardView.setCompoundDrawables(drawable, null, null, null)

            if (!hasReplies(feeling)) {
                holder.replyCountView.text = "评论"
            } else {
                holder.replyCountView.text = feeling!!.replies.toString()
            }
            val likeStatus = feeling!!.likeStatus
            updateLikeCount(likeStatus, holder.likeCountView)
            holder.forwardView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Forwarding needs a logged-in account and a known author, because the
                    // author's name and id go into the publish form.
                    if ((mContext as AccountActivity).checkLogin() && author != null) {
                        forwardEssay(feeling!!.threadId, author!!.username, author!!.miid)

                    }
                }
            })
            holder.likeCountView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if ((mContext as AccountActivity).checkLogin()) {
                        onClickLike(feeling, holder.likeCountView)
                    }
                }
            })
            // The server time is in seconds, so it is multiplied by 1000 for Date; the Calendar
            // only serves to read that date's year.
            val date = Date(1000 * dateline)
            val c = Calendar.getInstance()
            c.time = date
            // For example, a post whose year equals currentYear shows as "MM-dd HH:mm", while one
            // from an earlier year gets the "yyyy-MM-dd HH:mm" form.
            val sdf = if (currentYear == c.get(Calendar.YEAR)) shortDateFormat else longDateFormat
            holder.timeView.text = sdf.format(date)

            // With a null author the name and avatar views are left as the previous item set them.
            if (author != null) {
                holder.authorView.text = author.username
                holder.authorView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        UIHelper.gotoUserInfoActivity(mContext, author.miid, author.username)
                    }
                })
                // Avatars that are not network URLs fall back to the bundled empty-avatar
                // drawable.
                if (URLUtil.isNetworkUrl(author.avatar)) {
                    holder.avatarView.setImageURI(ImageUtil.xmTFSCompressWithQa(author.avatar, avatarSize, 75))
                } else {
                    holder.avatarView.setImageURI(Utils.Resources.getDrawableUri(R.drawable.bbs_avatar_empty))
                }
                holder.avatarView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        UIHelper.gotoUserInfoActivity(mContext, author.miid, author.username)
                    }
                })
            }
        } else {
            view.visibility = View.GONE
        }
    }

    /**
     * Looks the item up again by position at click time, so it opens whatever item the adapter now
     * holds there.
     */
    private fun openItem(position: Int) {
        val data = getItem(position)
        if (data != null) {
            val threadId = data.feeling!!.threadId
            if (TextUtils.equals(data.feeling!!.type, "thread")) {
                // The author id is optional here, unlike the show-more handler, which dereferences
                // author directly.
                var miid: String? = null
                if (data.author != null) {
                    miid = data.author!!.miid
                }
                if (!TextUtils.isEmpty(threadId)) {
                    UIHelper.viewThread(mContext, threadId, null, miid, 0)
                }
            } else {
                UIHelper.viewEssay(mContext as Activity, threadId)
            }
        }
    }

    private fun hasReplies(feeling: FeelingBean?): Boolean {
        return feeling!!.replies > 0
    }

    private fun hasForwards(feeling: FeelingBean?): Boolean {
        return feeling!!.forwardTimes > 0
    }

    private fun isThreadType(type: String?): Boolean {
        return TextUtils.equals(type, "thread")
    }

    /**
     * Opens the publish fragment in forward mode ("isRT"), passing the thread id and the parent
     * author so the new post refers to it.
     */
    private fun forwardEssay(tid: String, username: String, parentAuthorId: String) {
        val bundle = Bundle()
        bundle.putBoolean("isRT", true)
        bundle.putString("tid", tid)
        bundle.putString("parentAuthor", username)
        bundle.putString("parentAuthorId", parentAuthorId)

        Utils.DispatchAction.toFragment(mContext, EssayPublishFragment::class.java.name, bundle)
    }

    /**
     * Does nothing for a null bean, shows a toast when offline or already liked, and otherwise
     * sends the like request.
     */
    fun onClickLike(feelingBean: FeelingBean?, likeCountView: TextView) {
        if (!Utils.Network.isNetWorkConnected(mContext)) {
            ToastUtil.show(R.string.network_error)
            return
        }
        if (feelingBean != null) {
            val likeStatusBean = feelingBean.likeStatus
            if (!likeStatusBean.isIsLike()) {
                // The result is delivered on the main thread, since onNext changes the TextView.
                ThreadApi.likeThread(feelingBean.threadId).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<BaseResult<*>> {
                    override fun onCompleted() {

                    }

                    // A failed request only prints the stack trace; the bean and the counter stay
                    // as they were.
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }

                    override fun onNext(baseResult: BaseResult<*>) {
                        // Only a success code updates the local state: the bean is marked liked,
                        // its count goes up by one and the counter is redrawn from it, for example
                        // 4 becomes 5.
                        if (baseResult.code == BaseResult.SUCCESS_CODE) {
                            likeStatusBean.setIsLike(true)
                            likeStatusBean.likeCount = likeStatusBean.likeCount + 1
                            updateLikeCount(likeStatusBean, likeCountView)
                        } else {
                            ToastUtil.show(baseResult.msg)
                        }
                    }
                })
            } else {
                ToastUtil.show("您已赞过~")
            }
        }
    }

    /**
     * Shows "赞" for a count of zero and the number otherwise, then decides whether to swap the
     * icon.
     */
    private fun updateLikeCount(likeStatus: FeelingBean.LikeStatusBean, likeCountView: TextView) {
        val likeCount = likeStatus.likeCount

        if (likeCount == 0) {
            likeCountView.text = "赞"
        } else {
            likeCountView.text = likeCount.toString()
        }

        val isLike = likeStatus.isIsLike()

        val tag = likeCountView.tag

        // The view tag holds the like flag last applied, and the icon is replaced only when this
        // condition passes.
        if (tag == null || tag != likeCount) {
            likeCountView.tag = isLike
            likeCountView.setCompoundDrawables(getLikeIcon(isLike), null, null, null)
        }
    }

    /**
     * Returns a fresh drawable each time with square bounds of likeIconSize pixels, as
     * setCompoundDrawables requires bounds.
     */
    private fun getLikeIcon(like: Boolean): Drawable {
        val drawable: Drawable
        if (like) {
            drawable = mContext.resources.getDrawable(R.drawable.forum_like_big)
        } else {
            drawable = mContext.resources.getDrawable(R.drawable.like_grey_big)
        }
        drawable.bounds = Rect(0, 0, likeIconSize, likeIconSize)
        return drawable
    }

    /**
     * Clears any image views left from a recycled row before adding new ones, and hides the layout
     * when there is nothing to show.
     */
    private fun bindImages(it: List<ImagesBean>?, parent: FlowLayout) {
        parent.removeAllViews()
        parent.visibility = View.VISIBLE
        if (it == null || it.isEmpty()) {
            parent.visibility = View.GONE
            return
        }
        // A single image is added at full row width; several images are added at a third of the
        // width each, and each view's tag is its index.
        if (it.size == 1) {
            val attachment = it[0].attachment
            val view = SimpleDraweeView(mContext)
            view.tag = 0
            addImageView(0, view, parent, true, it)
            loadThumbnail(attachment, view)
        } else {
            for (i in 0..it.size - 1) {
                val attachment = it[i].attachment
                val view = SimpleDraweeView(mContext)
                view.tag = i
                addImageView(i, view, parent, false, it)
                loadThumbnail(attachment, view)
            }

        }
    }

    private fun loadThumbnail(attachment: String, view: SimpleDraweeView) {
        // The URL asks the server for a compressed image of imageSize at quality 75, and the
        // resize options keep the decoded bitmap at that size.
        val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(ImageUtil.xmTFSCompressWithQa(attachment, imageSize, 75)))
                .setResizeOptions(ResizeOptions(imageSize, imageSize))
                .setAutoRotateEnabled(true)
                .build()

        val controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.controller)
                .build() as PipelineDraweeController
        view.controller = controller
    }

    private fun addImageView(position: Int, view: View, parent: FlowLayout, single: Boolean, it: List<ImagesBean>) {
        // Width is the screen minus 40dp; for example 1080 px minus 120 px (40dp at density 3)
        // gives 960 for one image and 320 for each of several.
        imageSize = if (single) Device.DISPLAY_WIDTH - DensityUtil.dip2px(40f) else (Device.DISPLAY_WIDTH - DensityUtil.dip2px(40f)) / 3
        val params = FlowLayout.LayoutParams(imageSize, imageSize)
        // Three images fit per row: columns 0 and 1 get a right margin and column 2 none, so index
        // 4 gets a margin (4 % 3 = 1) and index 5 does not.
        val right = if ((position % 3) < 2) imageMargin else 0
        params.setMargins(0, imageMargin, right, 0)
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Every image in the post is passed, with this image's index as the starting page.
                openPhotoViewer(v.context, position, getImageUrls(it))
            }
        })
        parent.addView(view, params)
    }

    /**
     * The viewer gets the URL list, the start index and an empty subject through intent extras.
     */
    private fun openPhotoViewer(context: Context, curIndex: Int, imageUrls: ArrayList<String>) {
        val i = Intent(context, PhotoViewerActivity::class.java)
        i.putStringArrayListExtra("ext_data_list", imageUrls)
        i.putExtra("ext_cur_index", curIndex)
        i.putExtra("ext_subject", "")
        context.startActivity(i)
    }

    /**
     * A null list gives an empty result; otherwise the attachments are copied in order, so indexes
     * match the image views' positions.
     */
    private fun getImageUrls(it: List<ImagesBean>?): ArrayList<String> {
        val urls: ArrayList<String>
        if (it == null) {
            urls = ArrayList(0)
        } else {
            urls = ArrayList(it!!.size)
            for (bean in it!!) {
                urls.add(bean.attachment)
            }
        }
        return urls
    }
}
