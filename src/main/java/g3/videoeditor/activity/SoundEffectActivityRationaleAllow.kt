/*
 * Callback for accepting a permission rationale dialog: it logs the click, then runs the supplied
 * permission request.
 */
package g3.videoeditor.activity

import lib.mylibutils.MyLog

class SoundEffectActivityRationaleAllow(private val requestPermission : () -> Unit) : () -> Unit{
    override fun invoke() {
        MyLog.d(
            "requestMultiplePermissionWithListener",
            "PermissionAppUtils.showDialogAllow clickOk"
        )
        requestPermission.invoke()
    }
}
