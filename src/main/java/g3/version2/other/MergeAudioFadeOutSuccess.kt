/*
 * Third step of the chain. It stores the string it receives in pathFadeOut and starts the speed
 * step through the manager. MergeAudioSpeedSuccess gets the item, offset, list and final callback.
 */
package g3.version2.other

import g3.version2.music.CustomViewItemMusic
import g3.videoeditor.AppConfig
import kotlin.jvm.internal.Ref
import lib.mylibutils.MyLog
import lorvatec.android.audio_mixer.manage.Input

class MergeAudioFadeOutSuccess(
    private val timeTMP: Ref.LongRef,
    private val pathFadeOut: Ref.ObjectRef<String>,
    private val name: String,
    private val manager: ManagerCustomViewItemInTimeLine,
    private val customViewItem: CustomViewItemMusic,
    private val timeStart: Long,
    private val startOffset: Long,
    private val listAudio: ArrayList<Input>,
    private val onSuccess: () -> Unit
) : (String) -> Unit {
    override fun invoke(it: String) {
        // Unlike the fade-in step, this does not reset timeTMP, and the speed step logs against
        // timeStart instead.
        MyLog.d(
            "runMergeAudioA",
            "time runFadeOut = ${System.currentTimeMillis() - timeTMP.element}"
        )
        pathFadeOut.element = it
        val pathFadeSpeed =
            Ref.ObjectRef<String>()
        // The speed output goes in the mixer folder as speed_ plus name. The Ref is filled here
        // and later overwritten with the string the speed step passes back.
        pathFadeSpeed.element = "${AppConfig.pathFolderMixerMusic}/speed_${name}"
        manager.runSpeed(
            customViewItem, pathFadeOut.element!!,
            pathFadeSpeed.element!!, MergeAudioSpeedSuccess(
                timeStart,
                pathFadeSpeed,
                customViewItem,
                manager,
                startOffset,
                listAudio,
                onSuccess
            )
        )
    }
}
