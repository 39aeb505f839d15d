/*
 * Handles a cancelled split save: it empties the parts list, sets the shared BooleanRef cancel
 * flag for its other holders, reports onCancel and removes the temp folder.
 */
package g3.videoeditor.customView

import g3.videoeditor.myinterface.SaveVideoListener
import java.util.ArrayList
import kotlin.jvm.internal.Ref

class SplitSaveCancelCallback(
    val pathListVideoNeedMerge: ArrayList<String>,
    val isCancelWhenMakeVideoFalse: Ref.BooleanRef,
    val saveVideoListener: SaveVideoListener,
    val main: CustomViewMain,
    val pathFolderTMP: String
) : () -> Unit {

    override fun invoke() {
        pathListVideoNeedMerge.clear()
        isCancelWhenMakeVideoFalse.element = true
        saveVideoListener.onCancel()
        main.deleteFolderTemp(pathFolderTMP)

    }
}
