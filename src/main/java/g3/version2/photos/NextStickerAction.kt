/*
 * Loads the saved stickers, then calls nextEffect; if managerSticker is null, nextEffect is never
 * called.
 */
package g3.version2.photos

import lib.mylibutils.MyLog

internal class NextStickerAction(
    private val photos: ControllerPhotos,
    private val nextEffect: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        MyLog.d("onInitDataFromProject", "nextSticker")
        photos.mainEditorActivity.managerSticker?.loadProject {
            nextEffect()
        }
    }
}
