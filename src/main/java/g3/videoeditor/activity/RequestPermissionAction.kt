/*
 * Callback object that runs the given requestPermission function on every invoke.
 */
package g3.videoeditor.activity

class RequestPermissionAction(private val requestPermission: () -> Unit): () -> Unit {
    override fun invoke() {
        requestPermission.invoke()
    }
}
