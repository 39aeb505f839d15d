/*
 * Action for the denied-permission dialog. It logs, runs the supplied openAppSetting function,
 * then finishes the activity, so the library screen closes once settings are opened.
 */
package g3.videoeditor.activity

import lib.mylibutils.MyLog

internal class OpenSettingsDeniedAction(
    private val openAppSetting: () -> Unit,
    private val activity: LibraryMusicActivity
) : () -> Unit {
    override fun invoke() {
        MyLog.d(
            "requestMultiplePermissionWithListener",
            "PermissionAppUtils.showDialogDenied open setting"
        )
        openAppSetting()
        activity.finish()
    }
}
