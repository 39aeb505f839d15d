/*
 * Deletes the folder and everything under it with deleteRecursively, and logs whether every entry
 * was removed.
 */
package g3.videoeditor.customView

import java.io.File
import lib.mylibutils.MyLog

class DeleteFolderTempTask(val pathFolder: String, val main: CustomViewMain) {
    fun run() {
        val isDelete: Boolean = File(pathFolder).deleteRecursively()
        MyLog.d(
            main.tag_2,
            "deleteFolderTemp isDelete = $isDelete \t pathFolder = $pathFolder"
        )
    }
}
