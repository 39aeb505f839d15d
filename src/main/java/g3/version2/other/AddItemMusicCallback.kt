/*
 * Finishes adding a music item to the timeline, then calls onAddSuccess once, whether or not the
 * item came from a video.
 */
package g3.version2.other

import g3.version2.music.CustomViewItemMusic

internal class AddItemMusicCallback(private val customViewItemMusic: CustomViewItemMusic, private val manager: ManagerCustomViewItemInTimeLine, private val isShowTutorial: Boolean, private val onAddSuccess: () -> Unit) :
    () -> Unit {

    override fun invoke() {
        // Items from a video skip collision handling, duration setup, the width refresh and the
        // tutorial; only onAddSuccess runs for them.
        if (!customViewItemMusic.itemViewData.isFromVideo) {
            manager.autoMoveBottomIfCollision(customViewItemMusic.itemViewData.keyInHasMap)
            customViewItemMusic.itemViewData.onSetDurationStart()
            customViewItemMusic.itemViewData.onSetDurationEnd()

            manager.onCallBackForGetMaxWidth()
            if (isShowTutorial)
                manager.onCallBackShowTutorial(customViewItemMusic.viewRoot!!)

        }

        onAddSuccess()
    }
}
