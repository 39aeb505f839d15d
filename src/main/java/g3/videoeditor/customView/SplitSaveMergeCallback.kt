/*
 * Reads the shared counters each time it is invoked and does nothing until countDone equals
 * totalThread. At that point FFMPEG joins the listed parts into mFileVideoOut. Success calls
 * onMakeVideoDone and failure calls onFail, and both then delete the temp folder. The counters are
 * Refs, so increments made by other holders are visible here.
 */
package g3.videoeditor.customView

import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.myinterface.SaveVideoListener
import g3.videoeditor.util.FFMPEG
import java.util.ArrayList
import kotlin.jvm.internal.Ref
import lib.mylibutils.MyLog

class SplitSaveMergeCallback(
    val countDone: Ref.IntRef,
    val totalThread: Ref.IntRef,
    val main: CustomViewMain,
    val mainEditorActivity: MainEditorActivity,
    val pathListVideoNeedMerge: ArrayList<String>,
    val mFileVideoOut: String,
    val onMakeVideoDone: () -> Unit,
    val pathFolderTMP: String,
    val saveVideoListener: SaveVideoListener
) : () -> Unit {

    override fun invoke() {
        // join only once every split part has finished
        if (countDone.element == totalThread.element) {
            val pathMergeVideoOut = mFileVideoOut


            // Join progress starts at 70 with a range of 10, ending at 80, where the music step
            // starts.
            main.rangePercent =   10f
            main.startPercent =  70f

            main.executionIdJoin = FFMPEG.joinFileVideo(mainEditorActivity, pathListVideoNeedMerge, pathMergeVideoOut, {
                MyLog.d(main.tag_2, "joinFileVideo DONE pathMergeVideoOut = " + pathMergeVideoOut)
                onMakeVideoDone()
                main.deleteFolderTemp(pathFolderTMP)

            },
                {
                    saveVideoListener.onFail()
                    main.deleteFolderTemp(pathFolderTMP)
                })
        }
    }
}
