/*
 * Handles permanently denied sound-effect permissions by logging, posting a short cancellation
 * toast on the UI thread and closing the activity.
 */
package g3.videoeditor.activity

import android.widget.Toast
import g3.videoeditor.R
import lib.mylibutils.MyLog

/**
 * Implements () -> Unit, so an instance can be passed wherever a plain callback is expected.
 */
class SoundEffectActivityPermanentlyDenied(private val activity: SoundEffectActivity) : () -> Unit {
    override fun invoke() {
        MyLog.d(
            "requestMultiplePermissionWithListener",
            "PermissionAppUtils.showDialogDenied don't open setting"
        )
        activity.runOnUiThread {
            Toast.makeText(
                activity,
                activity.resources.getString(R.string.message_permission_cancel),
                Toast.LENGTH_SHORT
            )
                .show()
        }
        activity.finish()
    }

}
