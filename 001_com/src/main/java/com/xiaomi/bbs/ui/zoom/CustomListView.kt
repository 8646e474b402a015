/*
 * Turns a pull past the first or last row of a ListView into input for a ZoomWrap around that row,
 * and otherwise leaves normal scrolling in place. An internal scroll listener records the scroll
 * state and the visible range, and passes every callback on to any listener set through
 * setOnScrollListener. On each touch, the top wrapper is built from the first child, and the
 * bottom wrapper from the last child once the list end is in view. The event then goes to the top
 * wrapper, then the bottom one, and otherwise to ListView. Losing focus or leaving the window
 * resets both wrappers.
 */
package com.xiaomi.bbs.ui.zoom

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.AbsListView
import android.widget.ListView

import com.xiaomi.bbs.util.LogUtil

class CustomListView : ListView {

    var topZoom: ZoomWrap? = null
    protected set

    var bottomZoom:  ZoomWrap? =null
    protected set

    /**
     * Holds the caller's listener. setOnScrollListener stores it here instead of replacing the
     * internal listener, which forwards every callback to it.
     */
    private var scrollListener:OnScrollListener?=null

    private var refreshListener: IRefreshListener? = null

    /**
     * The last scroll state and visible range reported by the internal listener. touchEventHandler
     * reads these to decide whether the list is at its top or its end.
     */
    protected var currentScrollState: Int = 0
    protected var mFirstVisibleItem: Int = 0
    protected var mVisibleItemCount: Int = 0
    protected var mTotalItemCount: Int = 0

    private val tag = CustomListView::class.java.simpleName

    /**
     * When false, pulls at that end are not offered to the wrapper and fall through to normal
     * scrolling.
     */
    var isPullable = true
    var isDownable = true

    constructor(context: Context) : super(context) {
        initBounceListView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initBounceListView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initBounceListView(context)
    }

    protected fun initBounceListView(mContext: Context) {
            // Calls super directly because the override below only stores the caller's listener.
            super.setOnScrollListener(object : OnScrollListener{
                override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                    currentScrollState = scrollState
                    scrollListener?.onScrollStateChanged(view, scrollState)
                }

                override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                    this@CustomListView.mFirstVisibleItem = firstVisibleItem
                    this@CustomListView.mVisibleItemCount = visibleItemCount
                    this@CustomListView.mTotalItemCount = totalItemCount
                    scrollListener?.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount)
                }
            })
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean = touchEventHandler(ev)

    protected fun interruptTouchEvent(ev:MotionEvent):Boolean = super.onTouchEvent(ev)

    protected fun touchEventHandler(ev:MotionEvent):Boolean {
        if (adapter != null) {
            val firstView = getChildAt(0)
            if (topZoom == null && firstView != null) {
                // The first child seen is wrapped only once. setTopZoomView is the only way to
                // replace it afterwards.
                topZoom = ZoomWrap(firstView, true, refreshListener)
                topZoom?.setWeight(0.8f)
            }

            // Rebuilds the bottom wrapper when none exists, or when its view is still a child but
            // no longer the last child and not scaled. Example: with first 10, visible 5 and total
            // 15, 15 >= 15 holds, so the current last child is wrapped with weight 2.0.
            if (bottomZoom == null || (bottomZoom!!.view.parent === this && bottomZoom!!.view !== getChildAt(childCount - 1) && !bottomZoom!!.isScale())) {
                LogUtil.d(tag,"mFirstVisibleItem + mVisibleItemCount >= mTotalItemCount\t"+ (mFirstVisibleItem + mVisibleItemCount >= mTotalItemCount))
                if (mFirstVisibleItem + mVisibleItemCount >= mTotalItemCount) {

                    val lastView = getChildAt(childCount - 1)
                    LogUtil.d(tag,"lastView\t"+(lastView!=null))
                    if (lastView != null) {
                        bottomZoom = ZoomWrap(lastView, false, refreshListener)
                        bottomZoom?.setWeight(2.0f)
                    }
                }
            }
        }


        // The top pull needs the first item shown, its top flush with the list, a finger drag in
        // progress and isPullable. If the wrapper returns false, the list scrolls normally.
        if (topZoom != null && mFirstVisibleItem == 0) {
            val firstView = getChildAt(0)
            val showTop = firstView != null && firstView.top == 0
            if (showTop && currentScrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && isPullable) {
                val ret = topZoom!!.resolveMotionEvent(ev)
                LogUtil.d(tag,"top\t"+ret)
                return if (ret) true else super.onTouchEvent(ev)
            }

        }

        if (bottomZoom != null) {
            // The bottom pull is skipped while the top wrapper is scaled, so only one end acts at
            // a time.
            val isTopActive = if (topZoom != null) topZoom!!.isScale() else false
            // The bottom view takes over once it is fully on screen as the last item, or while it
            // is already stretched, so a drag that has begun keeps going.
            val bottomView = bottomZoom!!.view
            // A wrapped view that is no longer a child of this list counts as the list end, which
            // leaves only the bottom-edge test.
            val isListEnd = bottomView.parent !== this || (mFirstVisibleItem + mVisibleItemCount >= mTotalItemCount && bottomView === getChildAt(childCount - 1))
            if (bottomZoom!!.isScale() || (isListEnd && bottomView.getBottom() <= getHeight())) {

                if (!isTopActive && isDownable) {
                    val ret = bottomZoom!!.resolveMotionEvent(ev)
                    return if (ret) true else super.onTouchEvent(ev)
                }
            }

        }
        return super.onTouchEvent(ev)
    }


    /**
     * Keeps the internal listener registered; see initBounceListView.
     */
    override fun setOnScrollListener(l: OnScrollListener) {
        scrollListener = l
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

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        resetZooms()
        // Drops the caller's listener on detach. A later attach does not restore it.
        scrollListener = null
    }

    /**
     * A null view is ignored. The old wrapper is reset before it is replaced, and setWeight is not
     * called here, unlike for the wrappers built on touch.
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
     * Existing wrappers get the listener now. Wrappers built later receive the stored one through
     * their constructor.
     */
    fun setRefreshListener(listener:IRefreshListener ){
        refreshListener = listener
        topZoom?.setRefreshListener(refreshListener)
        bottomZoom?.setRefreshListener(refreshListener)
    }

}
