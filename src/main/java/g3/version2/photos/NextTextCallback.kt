/*
 * Loads the saved text through the text manager, handing it a NextStickerCallback that wraps
 * nextSticker; nothing happens if managerText is null.
 */
package g3.version2.photos

import lib.mylibutils.MyLog

internal class NextTextCallback(
    private val photos: ControllerPhotos,
    private val nextSticker: () -> Unit
) : () -> Unit {

    override fun invoke() {
        MyLog.d("onInitDataFromProject", "nextText")
        photos.mainEditorActivity.managerText?.loadProject(NextStickerCallback(nextSticker))
    }
}
