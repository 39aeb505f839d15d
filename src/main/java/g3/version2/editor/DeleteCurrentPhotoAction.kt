/*
 * Runs as a no-argument callback that deletes the current photo through the photo controller. When
 * the controller reports the removed index, it refreshes the photo layout and hides the editor and
 * the end-transition layout on the UI thread. After 100 ms it reapplies the saved container width,
 * updates transitions and transforms from that index, and redraws.
 */
package g3.version2.editor

import android.os.Handler
import android.os.Looper
import g3.version2.CustomTimelineVideo

internal class DeleteCurrentPhotoAction(private val editor: ManagerEditor) : () -> Unit {
    override fun invoke() {
        // If the timeline, photo manager or controller is null, nothing is deleted and the
        // callback never runs.
        editor.mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.deletedItemPhotoCurrent { indexRemoved ->
            editor.mainEditorActivity.synchronizedRunUiThread {
                editor.mainEditorActivity.customTimelineVideo?.managerPhotos?.refreshLayoutPhoto()
                editor.hide()
                editor.mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.hideLayoutTransitionEnd()

                // Re-layout after the timeline has settled
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    CustomTimelineVideo.onWidthLayoutContainerListPhotoChange(
                        CustomTimelineVideo.Companion.saveWidthLayoutContainerListPhotoChange
                    )
                    editor.mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.reUpdateTransitionAndTransform(
                        indexRemoved
                    )
                    editor.mainEditorActivity.refreshDraw()

                }, 100)
            }
        }
    }
}
