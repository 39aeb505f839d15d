/*
 * A shared callback that takes an ItemPhoto and two flags, then ignores all three.
 */
package g3.version2.editor

import g3.version2.photos.ItemPhoto

internal object ItemPhotoClickNoOp : (ItemPhoto, Boolean, Boolean) -> Unit {
    override fun invoke(p1: ItemPhoto, p2: Boolean, p3: Boolean) {
    }
}
