/*
 * Action for the denied-permission dialog: logs, runs the supplied open-settings function, then
 * finishes the activity, in that order.
 */
package g3.videoeditor.activity

import lib.mylibutils.MyLog

 internal class OpenSettingsAction(
        private val openAppSetting: () -> Unit,
        private val activity: SoundEffectActivity,
    ) : () -> Unit {
        override operator fun invoke() {
            MyLog.d("requestMultiplePermissionWithListener", "PermissionAppUtils.showDialogDenied open setting")
            openAppSetting.invoke()
            activity.finish()
        }
    }
