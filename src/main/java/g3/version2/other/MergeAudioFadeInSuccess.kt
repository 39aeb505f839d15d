/*
 * Second step of a per-item audio chain. It takes the string it receives, stores it in the shared
 * pathFadeIn, and starts the fade-out through the manager. The MergeAudioFadeOutSuccess it builds
 * carries the same timer, name, item, offset, list and final callback onward.
 */
package g3.version2.other

import g3.version2.music.CustomViewItemMusic
import g3.videoeditor.AppConfig
import kotlin.jvm.internal.Ref
import lib.mylibutils.MyLog
import lorvatec.android.audio_mixer.manage.Input

class MergeAudioFadeInSuccess(
    private val timeTMP: Ref.LongRef,
    private val pathFadeIn: Ref.ObjectRef<String>,
    private val name: String,
    private val manager: ManagerCustomViewItemInTimeLine,
    private val customViewItem: CustomViewItemMusic,
    private val timeStart: Long,
    private val startOffset: Long,
    private val listAudio: ArrayList<Input>,
    private val onSuccess: () -> Unit
) : (String) -> Unit {
    override fun invoke(it: String) {
        MyLog.d(
            "runMergeAudioA",
            "time runFadeIn = ${
                System.currentTimeMillis() - timeTMP.element
            }"
        )
        // Resets the shared timer so the next step logs only its own elapsed time.
        timeTMP.element = System.currentTimeMillis()
        pathFadeIn.element = it
        val pathFadeOut =
            Ref.ObjectRef<String>()
        // The fade-out output goes in the mixer folder, prefixed fadeOut_ and keyed by name.
        pathFadeOut.element = "${AppConfig.pathFolderMixerMusic }/fadeOut_${name}"
        manager.runFadeOut(
            customViewItem, pathFadeIn.element!!,
            pathFadeOut.element!!, MergeAudioFadeOutSuccess(
                timeTMP, pathFadeOut, name,
                manager, customViewItem, timeStart, startOffset, listAudio, onSuccess
            )
        )
    }
}
