/*
 * Handles a failed split save by reporting onFail and then deleting the save's temp folder.
 */
package g3.videoeditor.customView

import g3.videoeditor.myinterface.SaveVideoListener

class SplitSaveFailCallback(
    val saveVideoListener: SaveVideoListener,
    val main: CustomViewMain,
    val pathFolderTMP: String
) : () -> Unit {
    override fun invoke() {
        saveVideoListener.onFail()
        main.deleteFolderTemp(pathFolderTMP)
    }

}
