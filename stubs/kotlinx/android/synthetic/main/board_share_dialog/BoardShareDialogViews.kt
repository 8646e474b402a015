// Stands in for the view properties that the Kotlin Android Extensions Gradle plug-in generated
// for layout board_share_dialog (kotlinx.android.synthetic): each property finds its view by id
// in the fragment's view. Only the properties that BoardShareDialog reads.
package kotlinx.android.synthetic.main.board_share_dialog

import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.xiaomi.bbs.R

/**
 * Throws without a fragment view, where the plug-in's code gives null and caches views.
 */
val Fragment.poster_share_container: RelativeLayout get() = view!!.findViewById<View>(R.id.poster_share_container) as RelativeLayout
val Fragment.poster_image: SimpleDraweeView get() = view!!.findViewById<View>(R.id.poster_image) as SimpleDraweeView
val Fragment.poster_qr_code: SimpleDraweeView get() = view!!.findViewById<View>(R.id.poster_qr_code) as SimpleDraweeView
val Fragment.poster_forum_description: TextView get() = view!!.findViewById<View>(R.id.poster_forum_description) as TextView
val Fragment.poster_forum_name: TextView get() = view!!.findViewById<View>(R.id.poster_forum_name) as TextView
val Fragment.iconContainer: LinearLayout get() = view!!.findViewById<View>(R.id.iconContainer) as LinearLayout
val Fragment.btn_close: ImageView get() = view!!.findViewById<View>(R.id.btn_close) as ImageView
