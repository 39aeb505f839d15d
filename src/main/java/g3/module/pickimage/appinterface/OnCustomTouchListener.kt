/*
 * Callback contract that splits a view's touch handling into down, up, moved-out and other events;
 * the view may be null.
 */
package g3.module.pickimage.appinterface

import android.view.MotionEvent
import android.view.View

interface OnCustomTouchListener {
    fun onCustomTouchDown(v: View?, event: MotionEvent)
    fun onCustomTouchUp(v: View?, event: MotionEvent)
    fun onCustomTouchMoveOut(v: View?, event: MotionEvent)
    fun onCustomTouchOther(v: View?, event: MotionEvent)
}
