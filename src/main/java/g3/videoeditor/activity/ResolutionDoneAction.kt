/*
 * Completion callback given to setResolution once a save finishes, finishing up the saved video at
 * path.
 */
package g3.videoeditor.activity

import g3.videoeditor.myenum.TypeProjectVideo

import lib.mylibutils.MyLog

class ResolutionDoneAction(private val activity: MainEditorActivity, private val path: String): () -> Unit {
    override fun invoke() {
        MyLog.d(activity.tag, "resolution onDone")
        // These steps touch activity UI, so they are posted to the main thread, with the dialog
        // closed last.
        activity.runOnUiThread {
            activity.saveVideoDone(path)
            if (activity.typeProject != TypeProjectVideo.TEMPLATE) {
                activity.makeVideoDataParam()
            }
            activity.dismissDialogRender()
        }
    }
}
