/*
 * A shared callback that takes an ItemPhoto and two flags, ignores them, and does nothing.
 */
package g3.version2.editor

import g3.version2.photos.ItemPhoto

internal object ShowEditorTransitionNoOp : (ItemPhoto, Boolean, Boolean) -> Unit {
    override fun invoke(p1: ItemPhoto, p2: Boolean, p3: Boolean) {
    }
}
