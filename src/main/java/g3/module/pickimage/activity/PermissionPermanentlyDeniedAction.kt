/*
 * Runs when a permission has been permanently denied. If the request was the activity's
 * creation-time request, it shows a short cancellation toast and closes the activity.
 */
package g3.module.pickimage.activity

import android.util.Log
import android.widget.Toast
import g3.module.pickimage.R

internal class PermissionPermanentlyDeniedAction(private val requestCode: Int, private val activity: PickImageActivity): () -> Unit {
    override fun invoke() {
        Log.d("requestMultiplePermissionWithListener", "PermissionAppUtils.showDialogDenied don't open setting")
        // Any other request code only logs and leaves the activity open.
        if (requestCode == activity.requestPermissionCodeOnCreate) {
            activity.runOnUiThread {
                val message = activity.resources.getString(R.string.message_permission_cancel)
                Toast.makeText(
                    activity,
                    message,
                    Toast.LENGTH_SHORT
                ).show()
            }
            // This runs straight away on the caller's thread and does not wait for the posted
            // toast.
            activity.finish()
        }
    }
}
