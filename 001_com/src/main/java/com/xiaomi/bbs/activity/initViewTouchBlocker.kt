/*
 * A touch listener that returns true for every event, so the attached view consumes all touches.
 */
package com.xiaomi.bbs.activity

import android.view.MotionEvent
import android.view.View

class initViewTouchBlocker internal constructor() : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // return true 拦截事件传递
        return true
    }
}
