/*
 * Loads the saved effects into the effects manager. It shows progress in the loading popup and
 * calls nextFrame when loading is done.
 */
package g3.version2.photos

import g3.version2.saveproject.itemData.ItemEffectData

import lib.mylibutils.MyLog

internal class NextEffectAction(
    private val photos: ControllerPhotos,
    private val nextFrame: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        MyLog.d("onInitDataFromProject", "nextEffect")
        // May be null when there is no video data or no video effect; it is passed through as is.
        val listItemEffectData: ArrayList<ItemEffectData>? =
            photos.mainEditorActivity.videoData?.videoEffect?.listItemEffectData

        photos.mainEditorActivity.managerEffects?.saveIndexFrameCurrentOfVideo = 0

        // Never calls nextFrame when managerEffects is null.
        photos.mainEditorActivity.managerEffects?.loadProject(
            totalPercentLocal = 10f,
            listItemEffectData = listItemEffectData,
            onDone = { nextFrame() },
            onPercent = { perPercent: Float ->
                photos.mainEditorActivity.updateMessagePopupLoading("${(perPercent.toInt() + 90f)} %")
            }
        )
    }

}
