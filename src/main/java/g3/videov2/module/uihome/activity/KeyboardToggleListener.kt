/*
 * Logs each soft keyboard show or hide event and stores the visibility in Constants, where other
 * code can read it.
 */
package g3.videov2.module.uihome.activity

import g3.videov2.module.uihome.utils.Constants
import g3.videov2.module.uihome.utils.KeyboardView

import lib.mylibutils.MyLog

/** KeyboardToggleListener trong initListenerKey. */
class KeyboardToggleListener internal constructor() : KeyboardView.SoftKeyboardToggleListener {
    override fun onToggleSoftKeyboard(isVisible: Boolean) {
        MyLog.d("LOC_VP_KEY", "isVisible=$isVisible")
        Constants.setVisibleKeyboard(isVisible)
    }
}
