/*
 * Finishes adding an effect to the timeline: it resolves collisions for the item's key, refreshes
 * the maximum width and selects the item before calling onAddSuccess.
 */
package g3.version2.other

import g3.version2.effects.CustomViewItemEffect

internal class AddItemEffectCallback(private val manager: ManagerCustomViewItemInTimeLine, private val customViewItemEffect: CustomViewItemEffect, private val onAddSuccess: () -> Unit) : () -> Unit {

    override fun invoke() {
        manager.autoMoveBottomIfCollision(customViewItemEffect.itemViewData.keyInHasMap)

        manager.onCallBackForGetMaxWidth()

        customViewItemEffect.onItemIsSelected(customViewItemEffect.itemViewData.keyInHasMap)

        onAddSuccess()
    }
}
