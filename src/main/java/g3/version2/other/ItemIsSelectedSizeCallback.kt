/*
 * Applies a new offset and width to the selected item, moving its root view and touch mask
 * together.
 */
package g3.version2.other

internal class ItemIsSelectedSizeCallback(private val manager: ManagerCustomViewItemInTimeLine) :
    (Float, Int) -> Unit {

    override fun invoke(translationX: Float, mWidth: Int) {
        val customViewItem = manager.hashMap[manager.idHashMapSelected]
        // When no item is selected, nothing changes.
        customViewItem?.let { item ->

            item.viewRoot?.translationX = translationX
            item.viewRoot?.layoutParams?.width = mWidth
            item.viewRoot?.requestLayout()

            // The touch mask gets the same offset and width as the root view.
            item.viewMaskForTouch?.translationX = translationX
            item.viewMaskForTouch?.layoutParams?.width = mWidth
            item.viewMaskForTouch?.requestLayout()
        }
    }
}
