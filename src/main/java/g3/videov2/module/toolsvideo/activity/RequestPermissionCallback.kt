/*
 * Delegates each invocation to the wrapped requestPermission function.
 */
package g3.videov2.module.toolsvideo.activity

internal class RequestPermissionCallback(private val requestPermission: () -> Unit) : () -> Unit {
  override fun invoke() = requestPermission.invoke()
}
