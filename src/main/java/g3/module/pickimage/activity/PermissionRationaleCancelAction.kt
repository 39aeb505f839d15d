/*
 * Runs when the permission rationale dialog is cancelled. For the creation-time request it shows
 * the same toast and finish as the permanent-denial path.
 */
package g3.module.pickimage.activity

import android.util.Log
import android.widget.Toast
import g3.module.pickimage.R

internal class PermissionRationaleCancelAction(private val requestCode: Int, private val activity: PickImageActivity): () -> Unit {
    override fun invoke() {
        Log.d("requestMultiplePermissionWithListener", "PermissionAppUtils.showDialogAllow clickCancel")
        // Other request codes are only logged.
        if (requestCode == activity.requestPermissionCodeOnCreate) {
            // The toast is posted to the UI thread, while finish below runs at once on the
            // caller's thread.
            activity.runOnUiThread {
                val message = activity.resources.getString(R.string.message_permission_cancel)
                Toast.makeText(
                    activity,
                    message,
                    Toast.LENGTH_SHORT
                ).show()
            }
            activity.finish()
        }
    }
}
