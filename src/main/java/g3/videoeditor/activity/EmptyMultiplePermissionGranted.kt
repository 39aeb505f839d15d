/*
 * Reusable no-op callback for places where no action is wanted.
 */
package g3.videoeditor.activity

object EmptyMultiplePermissionGranted: () -> Unit {
    override fun invoke() {

    }
}
