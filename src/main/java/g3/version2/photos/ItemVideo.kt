package g3.version2.photos

import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.FFMPEG
import g3.videoeditor.util.VideoUtil
import java.io.File
import lib.mylibutils.MyLog
import zensaria.util.UtilLib

open class ItemVideo(mainEditorActivity: MainEditorActivity) : ItemViewClip(mainEditorActivity) {


    val tagItemVideo = "ItemVideo"
    var isAddAudio = false


    /**
     * Blocks the calling thread until FFMPEG reports done, fail or cancel, or until the thread is
     * interrupted. Do not call it on the UI thread.
     */
    fun extraAudio(itemVideoData: ItemVideoData?) {
        if (itemVideoData == null) {
            return
        }
        val path = VideoUtil.getPathFolder(mainEditorActivity.keyProjectCurrent)
        val fileSave = File(path)
        if (!fileSave.exists()) {
            fileSave.mkdirs()
        }
        MyLog.d("extraAudio", "pathFolderSaveProject = $path")
        // The millisecond time is mixed into the hash, so each call writes a new mp3 file name,
        // even for the same video path.
        itemVideoData.pathFileAudio =
            path + "/" + UtilLib.getInstance().md5(itemVideoData.pathFileVideo + System.currentTimeMillis()) + ".mp3"
        var isWait = false
        val lock = Object()
        // Done, fail and cancel all do the same thing: they set the flag under the lock and wake
        // the waiting thread. The caller cannot tell which outcome happened.
        val onDone: () -> Unit = {
            synchronized(lock) {
                if (isWait) {
                    MyLog.d("extraAudio", "isWait already set")
                }
                isWait = true
                lock.notifyAll()
            }
        }
        val onFail: () -> Unit = {
            synchronized(lock) {
                if (isWait) {
                    MyLog.d("extraAudio", "isWait already set")
                }
                isWait = true
                lock.notifyAll()
            }
        }
        val onCancel: () -> Unit = {
            synchronized(lock) {
                if (isWait) {
                    MyLog.d("extraAudio", "isWait already set")
                }
                isWait = true
                lock.notifyAll()
            }
        }

        FFMPEG.extractMp3FromVideo(
            itemVideoData.pathFileVideo,
            itemVideoData.pathFileAudio,
            null,
            null,
            onDone,
            onFail,
            onCancel
        )
        synchronized(lock) {
            while (!isWait) {
                try {
                    // Each wait is bounded. If no callback has arrived by the time the wait
                    // returns, the loop logs and waits again until a callback sets the flag.
                    lock.wait(3000)
                    if (!isWait) {
                        MyLog.e("extraAudio", "Wait timeout")
                        continue
                    }
                } catch (ie: InterruptedException) {
                    MyLog.e("extraAudio", "ie = $ie")
                    break
                }
            }
            // The flag is reset after the wait ends. A callback that arrives later will only log
            // and notify, with no thread waiting.
            isWait = false
        }

    }
}
