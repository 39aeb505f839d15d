/*
 * Mixes a list of audio inputs into one MP3 file in the mixer folder, creating the folder if it is
 * missing. It reports the output path through mergedDone, or a failure through mergedFail. The
 * output name is fixed, so any earlier mix file is deleted before each run and then replaced.
 */
package g3.version2.other

import g3.version2.music.ManagerMusic
import g3.videoeditor.AppConfig
import java.io.File
import java.io.IOException
import java.util.ArrayList
import lorvatec.android.audio_mixer.manage.Input
import lorvatec.android.audio_mixer.manage.MixerAudioManage

internal class MergeAudioTask(
    private val listAudio: ArrayList<Input>,
    private val mergedFail: () -> Unit,
    private val manager: ManagerCustomViewItemInTimeLine,
    private val mergedDone: (pathFileMixer: String) -> Unit
) : () -> Unit {
    override fun invoke() {
        // An empty list fails at once, before the file system is touched.
        if (listAudio.size <= 0) {
            mergedFail()
            return
        }

        val fileTemp = File(AppConfig.pathFolderMixerMusic)
        if (!fileTemp.exists()) {
            fileTemp.mkdir()
        }
        val pathOutPut = AppConfig.pathFolderMixerMusic + "/mixer_mp3" + ".mp3"
        val fileTemp2 = File(pathOutPut)
        if (fileTemp2.exists())
            fileTemp2.delete()

        try {
            // Of the two lambdas given to MixerAudioManage, only the second does any work.
            MixerAudioManage(manager.mainEditorActivity, {}, {
                // The shared path is stored and isMixerRunning is cleared before notifying the
                // caller, who then reads the updated state.
                ManagerMusic.pathFileMixer = pathOutPut
                ManagerMusic.isMixerRunning = false

                mergedDone(ManagerMusic.pathFileMixer)
            }).runMixerAudio(listAudio, pathOutPut)
        } catch (e: IOException) {
            // Only an IOException is caught; any other exception propagates to the caller.
            mergedFail()
        }
    }
}
