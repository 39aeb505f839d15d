/*
 * Loads the saved frames, then calls loadDone; nothing is called when managerFrames is null.
 */
package g3.version2.photos

import lib.mylibutils.MyLog

internal class NextFrameAction(
    private val photos: ControllerPhotos,
    private val loadDone: () -> Any,
) : () -> Unit {
    override fun invoke() {
        MyLog.d("onInitDataFromProject", "nextFrame")
        photos.mainEditorActivity.managerFrames?.loadProject {
            loadDone()
        }
    }
}
