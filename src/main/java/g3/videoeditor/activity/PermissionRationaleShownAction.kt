/*
 * Handles OK on the permission dialog by logging and asking again for the audio permission list.
 */
package g3.videoeditor.activity

import g3.videov2.module.permissionutils.utils.PermissionConstants
import lib.mylibutils.MyLog

class PermissionRationaleShownAction(
    private val activity: SoundEffectActivity
) : () -> Unit {
    override fun invoke() {
        MyLog.d(
                "requestMultiplePermissionWithListener",
                "onRequestPermissionsResult PermissionAppUtils.showDialogAllow clickOk"
        )

        // Request the audio permissions again with the current request code.
        activity.requestPermissions(
                PermissionConstants.listPermissionsAudio,
                activity.requestPermissionCodeCurrent
        )
    }
}
