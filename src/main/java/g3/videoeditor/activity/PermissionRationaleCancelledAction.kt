/*
 * A no-argument callback that logs, shows the permission-cancel message as a toast and closes the
 * given activity.
 */
package g3.videoeditor.activity

import android.widget.Toast
import g3.videoeditor.R
import lib.mylibutils.MyLog

internal class PermissionRationaleCancelledAction(
  private val activity: LibraryMusicActivity
) : () -> Unit {
  override fun invoke() {
    MyLog.d("requestMultiplePermissionWithListener", "PermissionAppUtils.showDialogAllow clickCancel")
    activity.runOnUiThread {
      var str = activity.resources.getString(R.string.message_permission_cancel)
      Toast.makeText(activity, str, Toast.LENGTH_SHORT).show()
    }
    // Runs straight after the toast is posted, without waiting for it to appear.
    activity.finish()
  }
}
