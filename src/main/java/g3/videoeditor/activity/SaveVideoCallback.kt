/*
 * Reacts to save events from the editor: percent updates the render dialog, while done and cancel
 * both restore resolutionWhenDoneOrCancel through setResolution; the remaining events are ignored.
 */
package g3.videoeditor.activity

import g3.videoeditor.myinterface.SaveVideoListener

class SaveVideoCallback(private val activity: MainEditorActivity) : SaveVideoListener {
    override fun onSendMessage(message: String) {
    }

    override fun onDone(path: String) {
        activity.setResolution(activity.resolutionWhenDoneOrCancel, ResolutionDoneAction(activity, path))
    }

    override fun onFail() {
    }

    override fun onStart() {
    }

    override fun onPercent(percent: Float) {
        activity.runOnUiThread {
            // The float is truncated, so 42.9 shows as 42; nothing happens if the dialog is null.
            activity.mDialogRender?.setProgress(percent.toInt())
        }
    }

    override fun onCancel() {
        // Resets the cancel flag, then restores the resolution with a no-op callback.
        activity.customViewMain.cancelSaveVideo = false
        activity.dismissDialogRender()
        activity.setResolution(activity.resolutionWhenDoneOrCancel, EmptyCancelSave)
    }

    override fun onCropVideo() {
    }
}
