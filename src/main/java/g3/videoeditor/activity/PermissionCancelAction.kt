/*
 * Handles cancel on the permission dialog by logging, showing a short cancel message and finishing
 * the activity.
 */
package g3.videoeditor.activity

import android.widget.Toast
import g3.videoeditor.R
import lib.mylibutils.MyLog

// Called when the user cancels the permission dialog.
class PermissionCancelAction(
    private val activity: SoundEffectActivity
) : () -> Unit {
    override fun invoke() {
        MyLog.d(
                "requestMultiplePermissionWithListener",
                "onRequestPermissionsResult PermissionAppUtils.showDialogAllow clickCancel"
        )

        // Show message and close the activity.
    activity.runOnUiThread {
            Toast.makeText(
                    activity,
                    activity.resources.getString(R.string.message_permission_cancel),
                    Toast.LENGTH_SHORT
            ).show()
        }
        activity.finish()
    }
}
