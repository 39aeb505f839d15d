/*
 * Deletes one file only if it exists, then logs whether the delete succeeded together with its
 * absolute path; a missing file produces no log.
 */
package g3.videoeditor.customView

import java.io.File
import lib.mylibutils.MyLog

class DeleteFileTmpTask(val mFileVideoOut: File, val main: CustomViewMain) {
    fun run() {
        if (mFileVideoOut.exists()) {
            val filePath: String = mFileVideoOut.getAbsolutePath()
            val isDeleted: Boolean = mFileVideoOut.delete()
            MyLog.d(main.tag_2, "isDelete = $isDeleted path = $filePath")
        }
    }
}
