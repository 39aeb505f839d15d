/*
 * A shared no-argument callback whose invoke does nothing at all.
 */
package g3.version2.editor

internal object EmptyEditorAction : () -> Unit {
    override fun invoke() {
    }
}
