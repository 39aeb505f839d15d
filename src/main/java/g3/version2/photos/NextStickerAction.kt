package g3.version2.photos

import lib.mylibutils.MyLog

internal class NextStickerAction(
    private val photos: ControllerPhotos,
    private val nextEffect: () -> Unit,
) : () -> Unit? {
    override fun invoke(): Unit? {
        MyLog.d("onInitDataFromProject", "nextSticker")
        // When managerSticker is null, nextEffect is never called and the chain stops.
        return photos.mainEditorActivity.managerSticker?.loadProject {
            nextEffect()
        }
    }
}
