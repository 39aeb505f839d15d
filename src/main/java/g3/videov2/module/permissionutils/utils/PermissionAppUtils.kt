package g3.videov2.module.permissionutils.utils

import android.app.Activity
import android.app.AlertDialog
import g3.videoeditor.R

/** The dialogs that explain a missing permission. */
object PermissionAppUtils {
    /** After a refusal: explains why the permission is needed; [onAllow] asks again. */
    @JvmStatic
    fun showDialogAllow(activity: Activity, onAllow: () -> Unit, onDeny: () -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.permission_title)
            .setMessage(R.string.permission_message_allow)
            .setCancelable(false)
            .setPositiveButton(R.string.permission_allow) { _, _ -> onAllow() }
            .setNegativeButton(R.string.permission_deny) { _, _ -> onDeny() }
            .show()
    }

    /** After a refusal for good: only the app's settings can grant it; [onSetting] opens them. */
    @JvmStatic
    fun showDialogDenied(activity: Activity, onSetting: () -> Unit, onDeny: () -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.permission_title)
            .setMessage(R.string.permission_message_denied)
            .setCancelable(false)
            .setPositiveButton(R.string.permission_open_setting) { _, _ -> onSetting() }
            .setNegativeButton(R.string.permission_deny) { _, _ -> onDeny() }
            .show()
    }
}
