package g3.module.pickimage.appinterface

import android.view.MotionEvent
import android.view.View

interface OnCustomClickListener {
    /**
     * The touched view and the motion event are always supplied.
     */
    fun onCustomClick(v: View, event: MotionEvent)
}
