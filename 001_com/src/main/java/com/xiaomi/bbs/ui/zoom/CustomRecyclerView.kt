/*
 * Applies the edge-pull handling of CustomListView to a RecyclerView, handing touches to a
 * ZoomWrap around the first or last child when the list sits at that end. A scroll listener added
 * at construction records the scroll state. It also derives the first visible position, the
 * visible count and the item count from the LinearLayoutManager. touchEventHandler reads those
 * fields on every touch, builds the wrappers and routes the event to the top wrapper, the bottom
 * wrapper or RecyclerView, in that order. Here the top pull is taken only while the scroll state
 * is idle, and no caller scroll listener is forwarded.
 */
package com.xiaomi.bbs.ui.zoom

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.xiaomi.bbs.util.LogUtil

class CustomRecyclerView : RecyclerView {

    /**
     * These change only in the scroll callbacks, so before the first scroll they are all 0. With
     * total 0, the end test 0 + 0 >= 0 already holds.
     */
    protected  var currentScrollState: Int = 0
    protected  var mFirstVisibleItem: Int = 0
    protected  var mVisibleItemCount: Int = 0
    protected  var mTotalItemCount: Int = 0

    var topZoom: ZoomWrap? = null
        protected set

    var bottomZoom: ZoomWrap? = null
        protected set

    var isPullable = true
    var isDownable = true

    private var refreshListener: IRefreshListener? = null

    @JvmOverloads constructor(
        context: Context, attrs: AttributeSet?, defStyle: Int
    ) : super(context, attrs, defStyle) {
        initScrollListener(context)
    }

    @JvmOverloads constructor(context: Context, set: AttributeSet?) : this(context, set, 0)

    /**
     * The scroll listener is installed by the primary constructor, which every constructor
     * reaches.
     */
    constructor(context: Context) : this(context, null,0){
    }

    private fun initScrollListener(context: Context) {
        addOnScrollListener(object :OnScrollListener(){

            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                currentScrollState = newState
            }

            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                // Assumes a LinearLayoutManager. The cast throws for any other layout manager.
                val lm = layoutManager as LinearLayoutManager
                mFirstVisibleItem = lm.findFirstVisibleItemPosition()
                // This is the real count of visible positions: positions 15..19 give 5.
                // So the bottom check holds once the last item is within the visible range.
                mVisibleItemCount = lm.findLastVisibleItemPosition() - mFirstVisibleItem + 1
                mTotalItemCount = lm.itemCount

            }
        })
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean = touchEventHandler(ev)

    protected fun interruptTouchEvent(ev:MotionEvent):Boolean = super.onTouchEvent(ev)

    protected fun touchEventHandler(ev:MotionEvent):Boolean {
        if (adapter != null) {
            val firstView = getChildAt(0)
            if (topZoom == null && firstView != null) {
                // Built from the first child on the first touch after an adapter is set, and kept
                // until setTopZoomView replaces it.
                topZoom = ZoomWrap(firstView, true, refreshListener)
                topZoom?.setWeight(0.8f)
            }

            // Rebuilds when the bottom view is still attached but has stopped being the last child
            // and is not scaled. Example: with first 15, visible 5 and total 20, 20 >= 20 holds,
            // so the last child becomes the bottom view with weight 2.0.
            if (bottomZoom == null || (bottomZoom!!.view.parent === this && bottomZoom!!.view !== getChildAt(childCount - 1) && !bottomZoom!!.isScale())) {
                LogUtil.d(TAG,"mFirstVisibleItem + mVisibleItemCount >= mTotalItemCount\t"+ (mFirstVisibleItem + mVisibleItemCount >= mTotalItemCount))
                if (mFirstVisibleItem + mVisibleItemCount >= mTotalItemCount) {

                    val lastView = getChildAt(childCount - 1)
                    LogUtil.d(TAG,"lastView\t"+(lastView!=null))
                    if (lastView != null) {
                        bottomZoom = ZoomWrap(lastView, false, refreshListener)
                        bottomZoom?.setWeight(2.0f)
                    }
                }
            }
        }

        // The top pull needs position 0 first, its top at 0, an idle scroll state and isPullable.
        // If the wrapper returns false, the event goes to RecyclerView scrolling.
        if (topZoom != null && mFirstVisibleItem == 0) {
            val firstView = getChildAt(0)
            val showTop = firstView != null && firstView.top == 0
            if (showTop && currentScrollState == SCROLL_STATE_IDLE && isPullable) {
                val ret = topZoom!!.resolveMotionEvent(ev)
                LogUtil.d(TAG,"top\t"+ret)
                return if (ret) true else super.onTouchEvent(ev)
            }

        }

        if (bottomZoom != null) {
            val isTopActive = if (topZoom != null) topZoom!!.isScale() else false
            // The bottom view takes over once it is the last item and its bottom edge is inside the
            // view, or while it is already stretched. It never acts while the top zoom is scaled.
            val bottomView = bottomZoom!!.view
            // A view detached from this RecyclerView makes isListEnd true, so only the bottom-edge
            // test remains.
            val isListEnd = bottomView.parent !== this || (mFirstVisibleItem + mVisibleItemCount >= mTotalItemCount && bottomView === getChildAt(childCount - 1))
            if (bottomZoom!!.isScale() || (isListEnd && bottomView.getBottom() <= getHeight())) {

                // A true result ends handling here. A false result falls back to normal
                // RecyclerView touch handling.
                if (!isTopActive && isDownable) {
                    val ret = bottomZoom!!.resolveMotionEvent(ev)
                    return if (ret) true else super.onTouchEvent(ev)
                }
            }
        }
        return super.onTouchEvent(ev)
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        if (!gainFocus) {
            resetZooms()
        }
    }

    /**
     * reset the top and bottom zoom
     */
    private fun resetZooms() {
        if (topZoom != null) {
            topZoom!!.reset()
        }

        if (bottomZoom != null) {
            bottomZoom!!.reset()
        }
    }

    /**
     * Only the wrappers are reset here. The internal scroll listener stays registered.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        resetZooms()
    }

    /**
     * A null view is ignored. The old wrapper is reset before it is replaced, and the replacement
     * gets no setWeight call.
     */
    fun setTopZoomView(view:View?){
        if (view != null) {
            topZoom?.reset()
            topZoom = ZoomWrap(view, true, refreshListener)
        }
    }

    fun setBottomZoomView(view:View?){
        if (view != null) {
            bottomZoom?.reset()
            bottomZoom = ZoomWrap(view, false, refreshListener)
        }
    }

    /**
     * Existing wrappers are updated now. Wrappers built later take the stored listener in their
     * constructor.
     */
    fun setRefreshListener(listener:IRefreshListener ){
        refreshListener = listener
        topZoom?.setRefreshListener(refreshListener)
        bottomZoom?.setRefreshListener(refreshListener)
    }

    companion object {
        val TAG = CustomRecyclerView::class.java.simpleName
    }


}
