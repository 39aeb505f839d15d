package lib.mylibutils

import android.view.MotionEvent
import android.view.View

/**
 * Passes the touched view and its raw MotionEvent to the click handler.
 */
interface OnCustomClickListener {
    fun OnCustomClick(v: View, event: MotionEvent)
}
