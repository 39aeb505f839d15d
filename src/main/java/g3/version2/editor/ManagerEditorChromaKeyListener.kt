/*
 * Receives chroma-key slider events and writes them into the current clip's photo data, then asks
 * the activity to redraw with the chroma key. Every handler does nothing when the timeline, photo
 * manager or controller is null. A null current clip skips only the write, and the redraw still
 * runs.
 */
package g3.version2.editor

import g3.videoeditor.activity.MainEditorActivity

class ManagerEditorChromaKeyListener(private val editorActivity: MainEditorActivity) : PopupEditorChromaKey.OnIntensityAndShadow {

    // intensity
    override fun onIntensity(intensity: Float) {
        editorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.let { controller ->
            controller.itemClipCurrent?.itemPhotoData?.chroma_key_threshold = intensity
            editorActivity.reDrawWithChromaKey(controller)
        }
    }

    // reset
    override fun onReset() {
        editorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.let { controller ->
            controller.itemClipCurrent?.itemPhotoData?.chroma_key_threshold = 0f
            controller.itemClipCurrent?.itemPhotoData?.chroma_key_smooth = 0f
            controller.itemClipCurrent?.itemPhotoData?.chroma_key_color = 0
            editorActivity.reDrawWithChromaKey(controller)
        }
    }

    // shadow
    override fun onShadow(shadow: Float) {
        editorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.let { controller ->
            controller.itemClipCurrent?.itemPhotoData?.chroma_key_smooth = shadow
            editorActivity.reDrawWithChromaKey(controller)
        }
    }
}
