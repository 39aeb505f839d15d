/*
 * Callback that scrolls the timeline to an item's transition, redraws and shows the transition
 * editor when present.
 */
package g3.version2.editor

import g3.version2.photos.ItemPhoto
import g3.videoeditor.activity.MainEditorActivity

class ManagerEditorTransitionCallback(private val editorActivity: MainEditorActivity,
                                      private val editor: ManagerEditor
) : (ItemPhoto, Boolean, Boolean) -> Unit {
    override fun invoke(itemPhoto: ItemPhoto, fromUser: Boolean, smooth: Boolean) {
        // The fromUser argument is ignored, and false is always passed instead.
        editorActivity.customTimelineVideo?.scrollToItemSelectTransition(itemPhoto, false, smooth)
        editorActivity.refreshDraw()
        editor.editorTransition?.show()
    }
}
