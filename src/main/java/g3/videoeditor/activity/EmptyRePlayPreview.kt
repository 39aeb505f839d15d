/*
 * Singleton no-op callback; invoking it changes no state at all.
 */
package g3.videoeditor.activity

object EmptyRePlayPreview: () -> Unit {
    override fun invoke() {

    }
}
