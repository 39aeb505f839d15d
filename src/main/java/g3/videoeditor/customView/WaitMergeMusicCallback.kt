/*
 * Holds back onMakeVideoDone until music mixing is over. If the mixer has already stopped, it runs
 * at once; otherwise it is registered through setOnMergeMusicDone on the activity.
 */
package g3.videoeditor.customView

import g3.version2.music.ManagerMusic
import g3.videoeditor.activity.MainEditorActivity
import lib.mylibutils.MyLog

class WaitMergeMusicCallback(
    val onMakeVideoDone: () -> Unit,
    val mainEditorActivity: MainEditorActivity
) : () -> Unit {
    override fun invoke() {
        if (!ManagerMusic.isMixerRunning) { //đã merge xong
            MyLog.d("onWaitMergeMusic", "Music đã merge xong, thực hiện ghép nhạc vào video")
            onMakeVideoDone()
        } else {//đang merge
            MyLog.d("onWaitMergeMusic", "Chờ cho merge music xong")
            // In this branch onMakeVideoDone is not called now; it runs only if the activity later
            // invokes this registered callback.
            mainEditorActivity.setOnMergeMusicDone(object : () -> Unit {
                override fun invoke() {
                    MyLog.d("onWaitMergeMusic", " -> Music đã merge xong, thực hiện ghép nhạc vào video")

                    onMakeVideoDone()
                }

            })
        }
    }
}
