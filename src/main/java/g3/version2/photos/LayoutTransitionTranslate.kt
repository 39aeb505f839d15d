/*
 * Callback that sizes an item's transition button from the item height divided by
 * ratioWHBtnTransition and centres it on the given right edge. It then runs the pending translate
 * callback once and resets it to the empty one.
 */
package g3.version2.photos

import g3.version2.CustomTimelineVideo

internal class LayoutTransitionTranslate(
    private val itemPhoto: ItemPhoto,
    private val right: Int
) : () -> Unit {

    override fun invoke() {
        itemPhoto.layoutTransition ?: return
        val widthNew =
            (CustomTimelineVideo.defineHeightItemPhoto / itemPhoto.ratioWHBtnTransition).toInt()

        itemPhoto.layoutTransition?.layoutParams?.width =
            widthNew
        // For example, right 500 and width 40 give 480.
        itemPhoto.translationDefault = right.toFloat() - widthNew / 2
        itemPhoto.layoutTransition?.translationX = itemPhoto.translationDefault
        itemPhoto.layoutTransition?.requestLayout()
        itemPhoto.layoutTransition?.invalidate()
        itemPhoto.onLayoutTransitionOnTranslate.invoke()
        itemPhoto.onLayoutTransitionOnTranslate = EmptyLayoutTranslateCallback
    }
}
