/*
 * Callback for cancelling a permission rationale dialog: it logs the click, toasts the
 * cancellation message on the UI thread and finishes the activity.
 */
package g3.videoeditor.activity

import android.widget.Toast
import g3.videoeditor.R
import lib.mylibutils.MyLog

/**
 * Behaves like the permanently-denied callback apart from its log message.
 */
class SoundEffectActivityRationaleCancel(private val activity: SoundEffectActivity) : () -> Unit {

    override fun invoke() {
        MyLog.d(
            "requestMultiplePermissionWithListener",
            "PermissionAppUtils.showDialogAllow clickCancel"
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
