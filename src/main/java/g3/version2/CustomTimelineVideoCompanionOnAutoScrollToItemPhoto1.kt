/*
 * Acts as a callback taking an ItemPhoto and two Booleans, ignoring them all.
 */
package g3.version2

import g3.version2.photos.ItemPhoto

internal object CustomTimelineVideoCompanionOnAutoScrollToItemPhoto1: Function3<ItemPhoto, Boolean, Boolean, Unit> {
    override fun invoke(p1: ItemPhoto, p2: Boolean, p3: Boolean) = Unit
}
