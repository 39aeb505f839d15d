package g3.module.pickimage.utils

import android.view.View
import g3.module.pickimage.appinterface.OnCustomClickListener

/**
 * The picker's press feedback: the app's own scale-on-touch, handing the click to the picker's
 * listener.
 */
object UtilsLibAnimKotlin {
    fun setOnCustomTouchViewScaleNotOther(view: View, listener: OnCustomClickListener) {
        lib.mylibutils.UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(view) { v, event ->
            listener.onCustomClick(v, event)
        }
    }
}
