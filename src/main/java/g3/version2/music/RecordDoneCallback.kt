/*
 * Turns a finished recording path into a music item placed at the frame where recording began.
 * Because it is a (String?) -> Unit, it can be passed straight to stopRecording. A null path only
 * logs the event.
 */
package g3.version2.music

import android.util.Log
import g3.version2.saveproject.itemData.ItemViewData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil
import lib.myfirebase.MyFirebase

internal class RecordDoneCallback(private val mainEditorActivity: MainEditorActivity ,
                                  private val managerMusic: ManagerMusic
) :(String?) -> Unit {
    override fun invoke(pathRecordDone: String?) {
        MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_MUSIC_RECORD_DONE")
        Log.e("TAG"," path record : "+pathRecordDone)
        pathRecordDone?.let {
            val data = ItemViewData()
            data.linkDownloadMp3 = it
            data.pathSaveFile = it
            data.pathDefault = it
            // The display name is rebuilt as the file name, a dot and the extension.
            data.nameMp3 = AppUtil.getNameOfFile(it)!! + "." + AppUtil
                .getFormatOfFile(it)
            data.startIndexFrame = managerMusic.mManagerRecord!!.indexFrameWhenStartRecorder
            // On failure the callback shows a generic error toast.
            managerMusic.addItemMusic(data , true , EmptyShowRecorderA) {
                AppUtil.toast(R.string.something_went_wrong, mainEditorActivity)
            }
        }

    }

}
