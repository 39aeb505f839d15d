/*
 * Wraps a no-argument callback and runs it unchanged each time it is invoked.
 */
package g3.videov2.module.uihome.activity

/** Gọi openAppSetting trong onPermissionPermanentlyDenied. */
internal class OpenAppSettingsWrapper(private val openAppSetting: () -> Unit) : () -> Unit {
    override fun invoke() {
        openAppSetting()
    }
}
