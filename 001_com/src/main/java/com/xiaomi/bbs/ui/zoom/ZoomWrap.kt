/*
 * Stretches a view's height during a vertical drag in one direction and springs it back when the
 * finger lifts. The caller passes touch events to resolveMotionEvent. That method records where
 * the gesture started, turns the travel into a scale factor and resizes the view against its first
 * measured height. On release, reset calls refresh or loadMore on the listener and animates the
 * scale back to 1. When isPull is true, downward travel stretches the view; otherwise upward
 * travel does.
 */
package com.xiaomi.bbs.ui.zoom

import android.animation.ValueAnimator
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import com.xiaomi.bbs.util.Device
import com.xiaomi.bbs.util.LogUtil

class ZoomWrap(val view: View, private val isPull: Boolean, private var mRefreshListener: IRefreshListener?) {
    companion object {
        val TAG = ZoomWrap::class.java.simpleName
    }

    /**
     * The unscaled height that every stretch multiplies. It is 0 if the view is not laid out yet;
     * the pre-draw listener below fills it in once.
     */
    private var baseHeight = view.height
    var scale: Float = 0f
        private set(value) {
            field = value
        }
    private var downY: Float = 0f
    //控制拉伸的缩放幅度
    private var weight = 1.0f

    init {
        if (baseHeight == 0) {
            view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    baseHeight = view.height
                    view.viewTreeObserver.removeOnPreDrawListener(this)
                    return true
                }
            })
        }
    }

    fun isScale(): Boolean {
        // Stays true during a drag and while the spring-back animation runs.
        val result = view.height != baseHeight
        LogUtil.d(TAG, "isScale\t" + result)
        return result
    }

    fun setWeight(weight: Float) {
        this.weight = weight
    }

    internal fun resolveMotionEvent(ev: MotionEvent): Boolean {
        val moveY = ev.y
        //记录初始值
        if (downY == 0f) {
            downY = moveY
        }
        //位移量
        val deltaY = if (isPull) (moveY - downY) else (downY - moveY)
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downY = moveY
            }
            MotionEvent.ACTION_MOVE -> {
                if (deltaY > 0) {
                    // The scale is travel divided by screen height, times weight, plus 1. For
                    // example, 200 px of travel on a 2000 px display with weight 1 gives 1.1.
                    scale = deltaY / Device.DISPLAY_HEIGHT * weight + 1
                    LogUtil.d(TAG, "scale\t" + scale)
                    view.layoutParams.height = (baseHeight * scale).toInt()
                    view.requestLayout()
                    //加载更多时不消耗事件
                    return isPull
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Clearing the start point lets the next gesture set its own start.
                downY = 0f
                reset()
            }
        }
        return false
    }

    internal fun reset() {
        // A scale of 0 means no stretch has happened yet, and 1 means the view is already at rest,
        // so there is nothing to report or animate.
        if (scale == 1f || scale == 0f) {
            return
        }
        if (mRefreshListener != null) {
            if (isPull) {
                // Refresh needs more than 20 percent stretch, but loadMore fires after any
                // stretch.
                if (scale > 1.2) {
                    mRefreshListener!!.refresh()
                }
            } else {
                mRefreshListener!!.loadMore()
            }
        }
        val animator = ValueAnimator.ofFloat(scale, 1.0f)
        animator.addUpdateListener { animation ->
            scale = animation.animatedValue as Float
            LogUtil.d(TAG, "scale\t" + scale)
            view.layoutParams.height = (baseHeight * scale).toInt()
            view.requestLayout()
        }
        animator.start()
    }

    internal fun setRefreshListener(refreshListener: IRefreshListener?) {
        mRefreshListener = refreshListener
    }

}
