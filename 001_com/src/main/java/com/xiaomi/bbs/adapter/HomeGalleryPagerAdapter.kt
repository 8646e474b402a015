/*
 * Builds the pages of a home banner gallery. Each page is a sized layout holding one image view,
 * which is filled asynchronously with a bitmap loaded through Fresco's image pipeline. Clicking a
 * page records a tracking event and dispatches the entry's action. newView builds the empty page,
 * and bindView then finds the image view as the page's first child, so the two depend on that
 * child order. The decoded bitmap arrives on the pipeline's delivering thread and is posted to the
 * UI thread before it is set.
 */
package com.xiaomi.bbs.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.xiaomi.bbs.activity.AccountActivity
import com.xiaomi.bbs.model.GalleryEntity
import com.xiaomi.bbs.util.ToastUtil
import com.xiaomi.bbs.util.TrackUtil
import com.xiaomi.bbs.util.UIAdapter
import com.xiaomi.bbs.util.Utils
import com.xiaomi.bbs.widget.ResponsiveRelativeLayout

class HomeGalleryPagerAdapter(context: Context?) : BasePageIndicatorAdapter<GalleryEntity>(context) {
    /**
     * Only the most recently created page's image view is kept here. Each page's bitmap is set on
     * the image view inside that page's own layout.
     */
    private var imageView: ImageView? = null

    override fun newView(context: Context?, data: GalleryEntity?, parent: ViewGroup?): View {
        var layout = ResponsiveRelativeLayout(context)
        val width = UIAdapter.getInstance().getWidgetPxValue(19)
        val height = UIAdapter.getInstance().getWidgetPxValue(20)
        // Both sizes are then replaced by the UIAdapter pixel values for widgets 19 and 20.
        val lp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        lp.height = height
        lp.width = width
        // minimumHeight keeps the page at least as tall as the UIAdapter height even if its parent
        // would measure it smaller.
        layout.minimumHeight = height
        layout.layoutParams = lp
        imageView = SimpleDraweeView(context)
        // CENTER_CROP fills the page while keeping the image's aspect ratio, cropping whatever
        // overflows.
        imageView?.scaleType = ImageView.ScaleType.CENTER_CROP
        val rlTemp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT)
        imageView?.layoutParams = rlTemp
        layout.addView(imageView)
        return layout
    }

    override fun bindView(view: View?, position: Int, data: GalleryEntity?) {
        data?.let {
            // The image view is read back from child 0 of this page rather than from the imageView
            // field, because that field only points at the most recently built page.
            val pageImageView = (view as? ViewGroup)?.getChildAt(0) as? ImageView
            view?.isClickable = true
            // The click handler first logs the banner position. It then dispatches the action only
            // when the action has a non-empty type, and otherwise just shows a toast. The
            // adapter's context must be an AccountActivity for the dispatch cast to succeed.
            view?.setOnClickListener({
                HashMap<String, String>().let {
                    it.set("position", position.toString())
                    TrackUtil.track("1_head_banner", it)
                }

                val action = data.action
                if (action != null && !TextUtils.isEmpty(action.type)) {
                    Utils.DispatchAction.dispatch(action, "", mContext as AccountActivity)
                } else {
                    ToastUtil.show("DispatchAction Null")
                }
            })
            val imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(data.image)).build()
            // The adapter itself is passed as the caller context of the request.
            val source = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, this)
            // CallerThreadExecutor runs these callbacks on whichever thread delivers the result,
            // which need not be the UI thread.
            source.subscribe(object : BaseBitmapDataSubscriber() {
                override fun onNewResultImpl(bitmap: Bitmap?) {
                    // The new bitmap is made while still inside the callback, because the bitmap
                    // passed in should not be kept once the callback returns. Only the new bitmap
                    // is posted to the UI thread.
                    if (source.isFinished && null != bitmap) {
                        val newBitmap = Bitmap.createBitmap(bitmap)
                        (mContext as Activity).runOnUiThread(Runnable { pageImageView?.setImageBitmap(newBitmap) })
                    }
                }

                override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>?) {
                    // On failure, the data source is closed so that it is released.
                    dataSource?.close()
                }
            }, CallerThreadExecutor.getInstance())
        }
    }

}
