/*
 * Serves as a no-argument callback that delegates to an empty private handler.
 */
package g3.videov2.module.uihome.activity

internal object PermissionRationaleShownAction : () -> Unit {
    override fun invoke() {
        onRationaleShown()
    }

    private fun onRationaleShown() {}
}
