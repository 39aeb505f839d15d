/*
 * Re-lays out the editor after the video aspect ratio changes: it resizes the bitmap and main
 * view, hides the frame, theme, effect, text and sticker managers, rebuilds photo canvases and
 * transitions, then waits on waitSticker before refreshing effects and transition bitmaps. Callers
 * supply whether loading is showing and an onDone callback, which run invokes last. Because of
 * that wait, run can block its calling thread for up to ten seconds, and it touches activity state
 * directly, so its steps depend on the activity's managers already existing.
 */
package g3.videoeditor.activity

import g3.version2.photos.ControllerPhotos
import g3.videoeditor.myenum.TypeProjectVideo

import lib.mylibutils.MyLog

class UpdateFollowRatioDoneAction(private val activity: MainEditorActivity,
                                  private val isShowLoading: Boolean,
                                  private val onDone: () -> Unit) {
    fun run() {
        activity.resizeBitmapToFitView()
        activity.customViewMain.initView()
        activity.managerFrames?.hide()
        activity.managerThemes?.hide()
        activity.managerEffects?.hide()
        activity.managerText?.hide()
        activity.managerSticker?.hide()
        // Static flag is set only for the duration of the canvas reset below and cleared straight
        // after.
        ControllerPhotos.resetRatioVideo = true
        // The !! throws if managerCanvas is null; a null canvasDraw just skips the reset.
        activity.customViewMain.managerCanvas!!.canvasDraw?.let {
            activity.customViewMain.managerPhotos?.controllerPhotos?.resetCanvasOfItemPhoto(
                it
            )
        }
        ControllerPhotos.resetRatioVideo = false
        activity.customViewMain.managerPhotos?.controllerPhotos?.iniTransitionWhenRatioVideoChange(false)
        // Template projects keep their frames unchanged at this step.
        if (activity.typeProject != TypeProjectVideo.TEMPLATE) {
            activity.managerFrames?.resetFrameWhenRatioVideoChange()
        }
        // Preview size takes the current video resolution before text and stickers are rescaled.
        activity.videoPreview = activity.videoResolution
        activity.updateRatioForTextAndSticker()
        MyLog.d("updateFollowRatio", "Start wait")
        // Block for at most 10 seconds until notified through waitSticker
        synchronized(activity.waitSticker) {
            // An interrupt is only printed; after the 10000 ms timeout, work continues as if
            // notified.
            try {
                (activity.waitSticker as java.lang.Object).wait(1000 * 10L)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
        MyLog.d("updateFollowRatio", "Continue")
        activity.customViewMain.managerPhotos?.controllerPhotos?.refreshDraw()
        // Timings below are only logged and never affect control flow.
        var startTime = System.currentTimeMillis()
        MyLog.d("updateFollowRatio", "Start")
        activity.customViewMain.controllerVideoEffects?.updateEffectWhenRatioVideoChange()
        MyLog.d(
            "updateFollowRatio",
            "updateEffectWhenRatioVideoChange End = " + (System.currentTimeMillis() - startTime)
        )

        startTime = System.currentTimeMillis()
        MyLog.d("updateFollowRatio", "Start")
        activity.managerEditor?.editorTransition?.managerListBitmapTransition?.updateTransitionWhenRatioVideoChange()
        MyLog.d(
            "updateFollowRatio",
            "updateTransitionWhenRatioVideoChange End = " + (System.currentTimeMillis() - startTime)
        )

        // Loading is hidden only if the caller said it was shown; onDone always runs last.
        if (isShowLoading) {
            activity.hideLoading()
            MyLog.d("updateFollowRatio", "hideLoading")
        }
        onDone()
    }
}
