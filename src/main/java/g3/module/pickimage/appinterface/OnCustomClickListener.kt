package g3.module.pickimage.appinterface

import android.view.MotionEvent
import android.view.View

interface OnCustomClickListener {
    /**
     * The view may be null, but the motion event is always supplied.
     */
    fun onCustomClick(v: View?, event: MotionEvent)
}
