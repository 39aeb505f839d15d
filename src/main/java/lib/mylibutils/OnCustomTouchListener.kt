package lib.mylibutils

import android.view.MotionEvent
import android.view.View

/**
 * Splits touch handling into down, up, move-out, and all other actions.
 */
interface OnCustomTouchListener {
    fun OnCustomTouchDown(v: View, event: MotionEvent)
    fun OnCustomTouchUp(v: View, event: MotionEvent)
    fun OnCustomTouchMoveOut(v: View, event: MotionEvent)
    fun OnCustomTouchOther(v: View, event: MotionEvent)
}
