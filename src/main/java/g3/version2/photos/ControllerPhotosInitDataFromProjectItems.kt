/*
 * Restores the photo editor from a saved project. With no photo items it hides loading and stops;
 * otherwise it builds photo data, sets up transitions, then starts the music load with a chain of
 * nested actions.
 */
package g3.version2.photos

import g3.version2.effects.ManagerEffects
import g3.version2.saveproject.itemData.ItemViewData

internal fun ControllerPhotos.initDataFromProjectItems() {
    val listItemPhotoData = mainEditorActivity.videoData?.editor?.listItemPhotoData
    if (listItemPhotoData == null || listItemPhotoData.size == 0) {
        mainEditorActivity.hideLoading()
        return
    }
    // Passed to iniData: 50 by default, or 40 when the effect list has at least one item; the -1
    // fallback treats a missing list as empty.
    var startColor = 50

    if ((mainEditorActivity.videoData?.videoEffect?.listItemEffectData?.size ?: -1) > 0)
        startColor = 40

    iniData(listItemPhotoData, startColor)

    iniTransitionWhenRatioVideoChange(false)


    // Each action is built around the next one, and the chain ends in FinishedAction.
    val nextText = NextTextCallback(
        this,
        NextStickerAction(
            this,
            NextEffectAction(
                this,
                NextFrameAction(
                    this,
                    LoadDoneAction(
                        this,
                        FinishedAction(this)
                    )
                )
            )
        )
    )

    ManagerEffects.isAllowHideLoading = false
    val listItemMusicData = ArrayList<ItemViewData>()
    // Music items flagged isFromVideo are left out of the load.
    mainEditorActivity.videoData?.music?.listItemMusicData?.forEach { itemMusicData ->
        if (!itemMusicData.isFromVideo)
            listItemMusicData.add(itemMusicData)
    }
    mainEditorActivity.managerMusic?.loadProject(
        listItemMusicData,
        false,
        nextText
    )

}
