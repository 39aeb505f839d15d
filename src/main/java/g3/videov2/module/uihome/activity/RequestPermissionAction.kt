/*
 * Runs the given requestPermission callback each time this action is invoked and adds nothing.
 */
package g3.videov2.module.uihome.activity

/** Gọi requestPermission trong onPermissionRationaleShouldBeShown. */
internal class RequestPermissionAction(private val requestPermission: () -> Unit) : () -> Unit {
    override fun invoke() {
        requestPermission()
    }
}
