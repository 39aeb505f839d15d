/*
 * Forwards the mask view's apply event to the editor activity, passing along the photo controller
 * given at construction.
 */
package g3.videoeditor.activity

import g3.version2.editor.customview.mask.MaskView
import g3.version2.photos.ControllerPhotos

class ApplyMaskListener(private val activity: MainEditorActivity,
                        private val controllerPhotos: ControllerPhotos): MaskView.OnApplyMask {
    //region Listener

    override fun onApply() {
        activity.applyMask(controllerPhotos)
    }

    //endregion
}
