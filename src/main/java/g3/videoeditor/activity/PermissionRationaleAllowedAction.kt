/*
 * A no-argument callback that logs the click, then runs the supplied permission-request function.
 */
package g3.videoeditor.activity

import lib.mylibutils.MyLog

internal class PermissionRationaleAllowedAction(
  private val requestPermission: () -> Unit
) : () -> Unit {
  override fun invoke() {
    MyLog.d("requestMultiplePermissionWithListener", "PermissionAppUtils.showDialogAllow clickOk")
    requestPermission.invoke()
  }
}
