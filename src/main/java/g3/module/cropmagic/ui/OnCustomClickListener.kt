/*
 * Callback that hands over a touched view and its motion event, either possibly null.
 */
package g3.module.cropmagic.ui

import android.view.MotionEvent
import android.view.View

public interface OnCustomClickListener {
    fun onCustomClick(v: View?, event: MotionEvent?)
}
