/*
 * Acts on permission outcomes according to the request code it was created with. A grant for the
 * onCreate code builds the view, and any other code opens the camera. A permanent denial for the
 * onCreate code shows a toast and finishes the activity; for other codes it only logs.
 */
package g3.module.pickimage.activity

import android.util.Log
import android.widget.Toast
import g3.module.pickimage.R
import g3.videov2.module.permissionutils.utils.PermissionResultListener

internal class RequestPermissionsResultListener(val requestCode: Int, val activity: PickImageActivity) : PermissionResultListener {
    override fun onPermissionGranted() {
        Log.d(
            "requestMultiplePermissionWithListener",
            "onRequestPermissionsResult onPermissionGranted"
        )
        if (requestCode == activity.requestPermissionCodeOnCreate) {
            activity.initView()
        } else {
            activity.openCamera()
        }
    }

    override fun onPermissionPermanentlyDenied() {
        Log.d(
            "requestMultiplePermissionWithListener",
            "onRequestPermissionsResult onPermissionPermanentlyDenied"
        )
        if (requestCode == activity.requestPermissionCodeOnCreate) {
            // The toast is posted to the UI thread because this callback may run on another
            // thread.
            activity.runOnUiThread {
                // show toast
                val text = activity.resources.getString(R.string.message_permission_cancel)
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
            }
            activity.finish()
        }
    }

    /**
     * A rationale request is only logged, so no explanation is shown to the user.
     */
    override fun onPermissionRationaleShouldBeShown() {
        Log.d(
            "requestMultiplePermissionWithListener",
            "onRequestPermissionsResult onPermissionRationaleShouldBeShown"
        )
    }
}
