/*
 * Applies a chroma key color chosen in the picker to the current clip, then redraws.
 */
package g3.videoeditor.activity

import g3.version2.editor.customview.ChromaKeyView
import g3.version2.photos.ControllerPhotos

class ChromaKeyColorListener(
    private val controllerPhotos: ControllerPhotos,
    private val activity: MainEditorActivity
    ) : ChromaKeyView.OnChooseColor {
    //region Listener
    override fun pickColor(color: Int) {
        // With no current clip or photo data this is skipped, yet the redraw still runs.
        controllerPhotos.itemClipCurrent?.itemPhotoData?.chroma_key_color = color
        activity.reDrawWithChromaKey(controllerPhotos)
    }
    //endregion
}
