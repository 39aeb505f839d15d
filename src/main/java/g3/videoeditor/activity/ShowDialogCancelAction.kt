/*
 * Action for the Cancel button of the permission dialog. It logs, shows a short toast with the
 * permission-cancel message and finishes the activity.
 */
package g3.videoeditor.activity

import android.widget.Toast
import g3.videoeditor.R
import lib.mylibutils.MyLog

internal class ShowDialogCancelAction(
    private val activity: LibraryMusicActivity
) : () -> Unit {
    override fun invoke() {
        MyLog.d(
            "requestMultiplePermissionWithListener",
            "onRequestPermissionsResult PermissionAppUtils.showDialogAllow clickCancel"
        )
        // Posting through runOnUiThread lets the toast show even when invoke runs off the main
        // thread.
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
