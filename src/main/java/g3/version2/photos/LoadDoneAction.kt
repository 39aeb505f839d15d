/*
 * Finishes project loading. If the preview resolution differs from the current resolution, it
 * pauses the preview on the UI thread and switches resolution before finishing; otherwise it
 * finishes at once. Both paths set ManagerEffects.isAllowHideLoading before calling finished.
 */
package g3.version2.photos

import g3.version2.effects.ManagerEffects

import lib.mylibutils.MyLog

internal class LoadDoneAction(
    private val photos: ControllerPhotos,
    private val finished: () -> Boolean,
) : () -> Any {
    override fun invoke(): Any {
        MyLog.d("onInitDataFromProject", "loadDone")
        val videoPreview = photos.mainEditorActivity.videoPreview
        // The result is Unit from the UI-thread branch, or the Boolean from finished in the else
        // branch.
        return if (videoPreview != photos.mainEditorActivity.videoResolution) {
            MyLog.d("onInitDataFromProject", "loadDone 1")
            photos.mainEditorActivity.runOnUiThread {
                MyLog.d("onInitDataFromProject", "loadDone 2")
                photos.mainEditorActivity.pausePreview({
                    MyLog.d("onInitDataFromProject", "loadDone 3")
                    // Runs inside the pausePreview callback, and finished runs only once
                    // setResolution invokes its callback.
                    photos.mainEditorActivity.setResolution(
                        videoPreview,
                        {
                            MyLog.d("onInitDataFromProject", "loadDone 4")
                            ManagerEffects.isAllowHideLoading = true
                            finished()
                        },
                        false
                    )
                }, "onInitDataFromProject loadDone")
            }
        } else {
            MyLog.d("onInitDataFromProject", "finished 1")
            ManagerEffects.isAllowHideLoading = true
            finished()
        }
    }
}
