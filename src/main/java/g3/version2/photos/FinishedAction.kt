/*
 * Schedules the last steps of loading a project to run 100 ms later on the main thread. Those
 * steps hide the editor manager, rewind to frame 0, replay the preview and hide the loading view.
 */
package g3.version2.photos

import android.os.Handler
import android.os.Looper

import g3.videoeditor.customView.CustomViewMain

import lib.mylibutils.MyLog

internal class FinishedAction(
    private val photos: ControllerPhotos,
) : () -> Boolean {
    override fun invoke(): Boolean {
        MyLog.d("onInitDataFromProject", "finished")
        // Returns the result of postDelayed, which is true when the runnable was queued, not when
        // it has run.
        return Handler(Looper.getMainLooper()).postDelayed({
            photos.mainEditorActivity.managerEditor?.hide()
            CustomViewMain.setIndexFrame(0)

            photos.mainEditorActivity.rePlayPreview()

            photos.mainEditorActivity.hideLoading()
            // isPause is read only to be logged.
            val isPause =
                photos.mainEditorActivity.customViewMain?.cameraGSurfaceView?.cameraGThread?.isPause
            MyLog.d("isPause", "onInitDataFromProject isPause = $isPause")
        }, 100)
    }
}
