/*
 * A single shared no-argument callback; invoking it has no effect.
 */
package g3.version2.editor

internal object ItemPhotoChangeNoOp : () -> Unit {
    override fun invoke() {
    }
}
