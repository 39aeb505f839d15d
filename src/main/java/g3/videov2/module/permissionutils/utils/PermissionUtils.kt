package g3.videov2.module.permissionutils.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/** The request code of the app-settings screen opened after a permanent denial; screens retry on its result. */
const val REQUEST_CODE_APP_SETTING = 3001

private const val PREF_PERMISSION = "permission_utils"

/** True while any of [permissions] is not granted. */
fun shouldAskPermissions(context: Context, permissions: Array<String>): Boolean =
    permissions.any { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }

/**
 * Asks for [permissions] under [requestCode] (the answer comes to the activity's
 * onRequestPermissionsResult). Already granted: [listener] hears it at once. Turned down before:
 * the listener is offered to ask again (rationale) or, when the system won't ask any more, to open
 * the app's settings.
 */
fun requestPermissionsActivity(
    activity: Activity,
    permissions: Array<String>,
    requestCode: Int,
    listener: RequestPermissionListener
) {
    if (!shouldAskPermissions(activity, permissions)) {
        listener.onPermissionGranted()
        return
    }
    val ask = {
        markAsked(activity, permissions)
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }
    val denied = permissions.filter {
        ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
    }
    when {
        denied.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) } ->
            listener.onPermissionRationaleShouldBeShown(ask)
        denied.any { wasAsked(activity, it) } ->
            listener.onPermissionPermanentlyDenied { openAppSetting(activity) }
        else -> ask()
    }
}

@JvmName("requestPermissionsOf")
fun Activity.requestPermissionsActivity(
    permissions: Array<String>,
    requestCode: Int,
    listener: RequestPermissionListener
) = requestPermissionsActivity(this, permissions, requestCode, listener)

fun Activity.requestPermissionsActivity(
    requestCode: Int,
    permissions: Array<String>,
    listener: RequestPermissionListener
) = requestPermissionsActivity(this, permissions, requestCode, listener)

/**
 * Reads the answer to the request made under [requestCode]; answers to other requests
 * ([permissionRequests] is the code the activity received) are left alone.
 */
fun handleOnRequestPermissionResult(
    activity: Activity,
    requestCode: Int,
    permissionRequests: Int,
    permissions: Array<out String>,
    grantResults: IntArray,
    listener: PermissionResultListener
) {
    if (requestCode != permissionRequests || grantResults.isEmpty()) return
    if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
        listener.onPermissionGranted()
        return
    }
    val denied = permissions.filterIndexed { i, _ ->
        i >= grantResults.size || grantResults[i] != PackageManager.PERMISSION_GRANTED
    }
    if (denied.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }) {
        listener.onPermissionRationaleShouldBeShown()
    } else {
        listener.onPermissionPermanentlyDenied()
    }
}

@JvmName("handleOnRequestPermissionResultOf")
fun Activity.handleOnRequestPermissionResult(
    requestCode: Int,
    permissionRequests: Int,
    permissions: Array<out String>,
    grantResults: IntArray,
    listener: PermissionResultListener
) = handleOnRequestPermissionResult(this, requestCode, permissionRequests, permissions, grantResults, listener)

private fun openAppSetting(activity: Activity) {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
    activity.startActivityForResult(intent, REQUEST_CODE_APP_SETTING)
}

private fun markAsked(context: Context, permissions: Array<String>) {
    val editor = context.getSharedPreferences(PREF_PERMISSION, Context.MODE_PRIVATE).edit()
    permissions.forEach { editor.putBoolean(it, true) }
    editor.apply()
}

private fun wasAsked(context: Context, permission: String): Boolean =
    context.getSharedPreferences(PREF_PERMISSION, Context.MODE_PRIVATE).getBoolean(permission, false)
