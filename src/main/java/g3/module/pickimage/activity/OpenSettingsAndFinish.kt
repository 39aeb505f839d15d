/*
 * Logs that settings are being opened, runs the supplied openAppSetting action, and then finishes
 * the activity. Settings are opened before the finish.
 */
package g3.module.pickimage.activity

import android.util.Log

internal class OpenSettingsAndFinish(
    val openAppSetting: () -> Unit,
    val activity: PickImageActivity
) : () -> Unit {
    override fun invoke() {
        Log.d(
            "requestMultiplePermissionWithListener",
            "PermissionAppUtils.showDialogDenied open setting"
        )
        openAppSetting()
        activity.finish()
    }
}
