/*
 * Runs when the permission rationale dialog is confirmed: it logs, then calls the supplied
 * permission request callback.
 */
package g3.module.pickimage.activity

import android.util.Log

internal class PermissionRationaleOkAction(private val requestPermission: () -> Unit) : () -> Unit {
    override fun invoke() {
        Log.d("requestMultiplePermissionWithListener", "PermissionAppUtils.showDialogAllow clickOk")
        requestPermission()
    }

}
