/*
 * Stores a loaded frame bitmap, its link and the download total on the frames manager, copies the
 * bitmap into the main view's preview, and redraws. A null bitmap clears the preview.
 */
package g3.version2.frames

import android.graphics.Bitmap

internal class FrameBitmapLoadedListener(
    private val frames: ManagerFrames,
    private val linkItemFrame: String,
    private val total: Int
) : (Bitmap?) -> Unit {

    override fun invoke(bitmap: Bitmap?) {
        frames.bitmapFrame = bitmap
        frames.linkItemFrame = linkItemFrame
        frames.totalFileNeedDownForOneFrame = total
        frames.mainEditorActivity.customViewMain.bitmapPreviewFrame = frames.bitmapFrame
        frames.mainEditorActivity.refreshDraw()
    }

}
