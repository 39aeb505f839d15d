/*
 * First link of the chain after the volume step. It logs the time since timeTMP, resets it, and
 * starts the fade-in from pathVolume into a fadeIn_ file named after name. MergeAudioFadeInSuccess
 * gets everything the later steps need.
 */
package g3.version2.other

import g3.version2.music.CustomViewItemMusic
import g3.videoeditor.AppConfig
import kotlin.jvm.internal.Ref
import lib.mylibutils.MyLog
import lorvatec.android.audio_mixer.manage.Input

class MergeAudioVolumeStep(
    private val timeTMP: Ref.LongRef,
    private val name: String,
    private val manager: ManagerCustomViewItemInTimeLine,
    private val customViewItem: CustomViewItemMusic,
    private val pathVolume: String,
    private val timeStart: Long,
    private val startOffset: Long,
    private val listAudio: ArrayList<Input>,
    private val onSuccess: () -> Unit
) : () -> Unit {
    override fun invoke() {
        MyLog.d(
            "runMergeAudioA",
            "time volumeMp3 = ${System.currentTimeMillis() - timeTMP.element}"
        )
        timeTMP.element = System.currentTimeMillis()
        val pathFadeIn =
            Ref.ObjectRef<String>()
        pathFadeIn.element = "${AppConfig.pathFolderMixerMusic}/fadeIn_${name}"
        // Each step builds the next callback from its own constructor values. listAudio and
        // onSuccess stay the same objects through to MergeAudioSpeedSuccess, while timeTMP is
        // shared only up to the fade-out step.
        manager.runFadeIn(
            customViewItem, pathVolume,
            pathFadeIn.element!!, MergeAudioFadeInSuccess(
                timeTMP,
                pathFadeIn, name, manager, customViewItem, timeStart, startOffset, listAudio, onSuccess
            )
        )
    }
}
