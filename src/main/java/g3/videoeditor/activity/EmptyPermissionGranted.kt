/*
 * Stateless no-op callback; calling it any number of times is harmless.
 */
package g3.videoeditor.activity

object EmptyPermissionGranted: () -> Unit {
    override fun invoke() {

    }
}
