package g3.version2.photos

import g3.version2.saveproject.itemData.ItemEffectData

import lib.mylibutils.MyLog

internal class NextEffectAction(
    private val photos: ControllerPhotos,
    private val nextFrame: () -> Unit,
) : () -> Unit? {
    override fun invoke(): Unit? {
        MyLog.d("onInitDataFromProject", "nextEffect")
        val listItemEffectData: ArrayList<ItemEffectData>? =
            photos.mainEditorActivity.videoData?.videoEffect?.listItemEffectData

        // Effects load relative to frame zero.
        photos.mainEditorActivity.managerEffects?.setSaveIndexFrameCurrentOfVideo(0)

        // Returns null and never calls nextFrame when managerEffects is null.
        return photos.mainEditorActivity.managerEffects?.loadProject(
            gap = 10f,
            listItemEffectData = listItemEffectData,
            finished = { nextFrame() },
            updateProgress = { perPercent: Float ->
                photos.mainEditorActivity.updateMessagePopupLoading("${(perPercent.toInt() + 90f)} %")
            }
        )
    }

}
