/*
 * Function-typed callback that forwards an item scroll request to the shared timeline hook and
 * then shows the editor.
 */
package g3.version2.editor

import g3.version2.CustomTimelineVideo
import g3.version2.photos.ItemPhoto
import g3.videoeditor.activity.MainEditorActivity

class ManagerEditorAutoScrollCallback(private val editorActivity: MainEditorActivity,
                                      private val editor: ManagerEditor
) : (ItemPhoto, Boolean, Boolean) -> Unit {
    override fun invoke(itemPhoto: ItemPhoto,  fromUser: Boolean, smooth: Boolean) {
        // If the activity disallows playback, the request is dropped and neither the scroll nor
        // show runs.
        if (!editorActivity.isAllowPlay) {
            return
        }
        CustomTimelineVideo.onAutoScrollToItemPhoto.invoke(itemPhoto, fromUser, smooth)
        editor.show()
    }
}
