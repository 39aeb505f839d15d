package g3.videov2.module.clickutils

import android.view.View
import lib.mylibutils.UtilLibAnimKotlin

/** Press animation for the video modules' buttons; the same behaviour as [UtilLibAnimKotlin]. */
class LibClickAnimUtils {
    companion object {
        @JvmStatic
        fun setOnCustomTouchViewScaleNotOther(view: View, listener: OnCustomClickListener) {
            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(view) { v, event -> listener.onCustomClick(v, event) }
        }

        /** Extension form of [setOnCustomTouchViewScaleNotOther]. */
        @JvmName("setOnCustomTouchViewScaleNotOtherOn")
        fun View.setOnCustomTouchViewScaleNotOther(listener: OnCustomClickListener) {
            setOnCustomTouchViewScaleNotOther(this, listener)
        }
    }
}
