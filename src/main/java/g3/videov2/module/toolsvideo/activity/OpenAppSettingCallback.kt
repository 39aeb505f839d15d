/*
 * Forwards each invocation directly to the wrapped openAppSetting function.
 */
package g3.videov2.module.toolsvideo.activity

internal class OpenAppSettingCallback(private val openAppSetting: () -> Unit) : () -> Unit {
  override fun invoke() = openAppSetting.invoke()
}
