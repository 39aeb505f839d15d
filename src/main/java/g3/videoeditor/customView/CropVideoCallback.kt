/*
 * Finishes a crop by passing the output video to AppUtil.copyToPublic, sending the returned path
 * to onDone, then handing the input file to deleteFileTmp.
 */
package g3.videoeditor.customView

import g3.videoeditor.myinterface.SaveVideoListener
import g3.videoeditor.util.AppUtil
import java.io.File

class CropVideoCallback(val pathVideoOut:String, val main:CustomViewMain, val saveVideoListener:SaveVideoListener, val pathVideoInput:String):()->Unit{
    override fun invoke() {
        val path = AppUtil.copyToPublic(pathVideoOut, main.context)
        saveVideoListener.onDone(path)
        main.deleteFileTmp(File(pathVideoInput));
    }
}
