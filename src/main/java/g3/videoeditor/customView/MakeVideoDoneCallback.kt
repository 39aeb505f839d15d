/*
 * Finishes a render in one of two ways. If the music mixer has stopped and pathFileMixer is
 * non-empty, FFMPEG merges the rendered video with that music into a fixed temp file, and that
 * file is published. Otherwise the rendered video itself is published. In both cases the published
 * path goes to onDone and the published source file goes to deleteFileTmp. Any failure of the
 * music merge goes to onFail instead.
 */
package g3.videoeditor.customView

import g3.version2.music.ManagerMusic
import g3.videoeditor.AppConfig
import g3.videoeditor.myinterface.SaveVideoListener
import g3.videoeditor.util.AppUtil
import g3.videoeditor.util.FFMPEG
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lib.mylibutils.MyLog

/**
 * mFileVideoOut is a Ref, so the file it holds is read when the callback runs, not when the
 * callback is built.
 */
class MakeVideoDoneCallback(
    val mFileVideoOut: Ref.ObjectRef<File>,
    val main: CustomViewMain,
    val saveVideoListener: SaveVideoListener
) : () -> Unit {
    override fun invoke() {

        if (!ManagerMusic.isMixerRunning && ManagerMusic.pathFileMixer.length > 0) {//có ghép nhạc xong
            val input = mFileVideoOut.element.absolutePath
            val inputMusic = ManagerMusic.pathFileMixer
            val output = AppConfig.pathFolderHide + "/videoTmp.mp4"

            // Progress for the music step starts at 80 with a range of 20, so it can reach 100.
            main.rangePercent = (20).toFloat()
            main.startPercent = (80).toFloat()
            FFMPEG.addMusicForVideo(
                input, inputMusic, output,
                {
                    // onDone is sent only if the merged file exists; a missing output sends
                    // onFail and keeps the video without music.
                    if (File(output).exists()) {
                        GlobalScope.launch {
                            File(input).delete()
                        }

                        val path = AppUtil.copyToPublic(output, main.context)
                        saveVideoListener.onDone(path)
                        main.deleteFileTmp(File(output));
                    } else {
                        MyLog.e(main.tag_2, "saveVideoListener.onFail() 1")
                        saveVideoListener.onFail()
                    }

                },
                {
                    MyLog.e(main.tag_2, "saveVideoListener.onFail() 2")
                    saveVideoListener.onFail()

                })

        } else {
            val path = AppUtil.copyToPublic(mFileVideoOut.element.absolutePath, main.context)
            saveVideoListener.onDone(path)
            main.deleteFileTmp(File(mFileVideoOut.element.absolutePath));
        }
    }
}
