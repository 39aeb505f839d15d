/*
 * Bridges mask popup value changes to the current clip's mask settings. Each parameter handler
 * stores one value in the current clip's photo data and redraws through
 * reDrawMaskViewWhenChangeParameter with the photo controller. A type change redraws through
 * reDrawMaskViewWhenChangeType instead, and back is passed on to onBackMaskView. All handlers do
 * nothing when the timeline, photo manager or controller is null.
 */
package g3.version2.editor

import g3.version2.editor.customview.mask.MaskView
import g3.videoeditor.activity.MainEditorActivity

class ManagerEditorMaskListener(private val editorActivity: MainEditorActivity) : PopupMaskView.OnChangeValueOfMaskView {
    override fun onInvert(invert: MaskView.TypeInvert) {
        // The redraw runs even when no clip is current, because only the assignment is null-safe.
        editorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.let {
            it.itemClipCurrent?.itemPhotoData?.mask_invert = invert
            editorActivity.reDrawMaskViewWhenChangeParameter(it)
        }
    }

    override fun onEdge(edge: Int) {
        editorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.let {
            it.itemClipCurrent?.itemPhotoData?.mask_variability_edge = edge
            editorActivity.reDrawMaskViewWhenChangeParameter(it)
        }
    }

    override fun onStar(star: Int) {
        editorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.let {
            it.itemClipCurrent?.itemPhotoData?.mask_variability_star = star
            editorActivity.reDrawMaskViewWhenChangeParameter(it)
        }
    }

    override fun onBlur(blur: Int) {
        editorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.let {
            it.itemClipCurrent?.itemPhotoData?.mask_variability_blur = blur
            editorActivity.reDrawMaskViewWhenChangeParameter(it)
        }
    }

    override fun onBorder(border: Int) {
        editorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.let {
            it.itemClipCurrent?.itemPhotoData?.mask_variability_border = border
            editorActivity.reDrawMaskViewWhenChangeParameter(it)
        }
    }

    override fun onChangeTypeDraw(position: Int, type: MaskView.TypeMask) {
        editorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.let {
            // Picking the type already stored does nothing: the position stays unchanged and no
            // redraw happens. With no current clip, null differs from the type, so the assignments
            // are skipped but the redraw still runs.
            if (it.itemClipCurrent?.itemPhotoData?.mask_type_draw != type) {
                it.itemClipCurrent?.itemPhotoData?.mask_type_draw = type
                it.itemClipCurrent?.itemPhotoData?.mask_position_draw = position
                editorActivity.reDrawMaskViewWhenChangeType(it)
            }
        }
    }

    override fun onBack() {
        editorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.let {
            editorActivity.onBackMaskView(it)
        }
    }
}
