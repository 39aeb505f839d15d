/*
 * Copies a picked item's durationStart and durationEnd into the stored template model. When the
 * timeline chain yields a current clip, it also copies them into that clip's video data and clears
 * the clip's cached bitmaps before redrawing and hiding the template function layout. With no
 * current clip, only the model changes.
 */
package g3.version2.template

import g3.module.pickimage.entities.ItemTemplateModel

class PickAreaDurationCallback(
    private val itemTemplateModel: ItemTemplateModel,
    private val template: ManagerUiMainTemplate
) : (ItemTemplateModel) -> Unit {
    override fun invoke(item: ItemTemplateModel) {
        itemTemplateModel.durationStart = item.durationStart
        itemTemplateModel.durationEnd = item.durationEnd
        template.mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.itemClipCurrent?.let {
            it.itemPhotoData.itemVideoData.durationStart = item.durationStart
            it.itemPhotoData.itemVideoData.durationEnd = item.durationEnd
            it.bitmapTmp = null
            it.cacheBitmapStart = null
            template.mainEditorActivity.refreshDraw()
            template.hideLayoutFunctionTemplate()
    }

    }
}
