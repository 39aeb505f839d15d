/*
 * Action for the OK button of the permission dialog. It logs and requests
 * PermissionConstants.listPermissionsAudio again with the activity's current request code, so the
 * answer arrives under that code in onRequestPermissionsResult.
 */
package g3.videoeditor.activity

import g3.videov2.module.permissionutils.utils.PermissionConstants
import lib.mylibutils.MyLog

internal class ShowDialogAllowAction(
    private val activity: LibraryMusicActivity
) : () -> Unit {

    override fun invoke() {
        MyLog.d(
            "requestMultiplePermissionWithListener",
            "onRequestPermissionsResult PermissionAppUtils.showDialogAllow clickOk"
        )
        activity.requestPermissions(
            PermissionConstants.listPermissionsAudio,
            activity.requestPermissionCodeCurrent
        )
    }
}
