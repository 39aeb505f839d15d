/*
 * Last step of the chain. It turns the processed file into mixer Input entries and fires onSuccess
 * once listAudio holds as many entries as manager.totalSizeKey. A looping item is tiled across the
 * timeline and raises totalSizeKey by its extra copies, while a non-looping item adds one entry.
 */
package g3.version2.other

import android.net.Uri
import android.util.Log
import g3.version2.music.CustomViewItemMusic
import java.io.File
import kotlin.jvm.internal.Ref
import lib.mylibutils.MyLog
import lorvatec.android.audio_mixer.manage.Input

class MergeAudioSpeedSuccess(
    private val timeStart: Long,
    private val pathFadeSpeed: Ref.ObjectRef<String>,
    private val customViewItem: CustomViewItemMusic,
    private val manager: ManagerCustomViewItemInTimeLine,
    private val startOffset: Long,
    private val listAudio: ArrayList<Input>,
    private val onSuccess: () -> Unit
) : (String) -> Unit {
    override fun invoke(it: String) {
        MyLog.d(
            "runMergeAudioA",
            "time runSpeed = ${System.currentTimeMillis() - timeStart}"
        )
        pathFadeSpeed.element = it
        // Both bounds are scaled by 1000, the same as the timeline total below.
        val durationStar: Long =
            customViewItem.itemViewData.durationStart.toLong() * 1000L
        val durationEnd: Long =
            customViewItem.itemViewData.durationEnd.toLong() * 1000L
        if (customViewItem.itemViewData.isLoop) {
            //phần nhạc mới cách phần nhạc cũ đoạn này
            val totalDurationOfMusic = durationEnd - durationStar
            val totalDurationConvertToUS =
                manager.mainEditorActivity.customTimelineVideo!!.totalDurationOfWidthListLayoutPhoto * 1000
            Log.d("runMergeAudioA", "totalDurationOfMusic = $totalDurationOfMusic")
            Log.d("runMergeAudioA", "totalDurationConvertToUS = $totalDurationConvertToUS")
            var offsetTMP = startOffset//offSetBan dau
            // count starts at -1, so totalSizeKey grows by one less than the entries added. This
            // matches the non-loop branch, which adds one entry without raising totalSizeKey.
            var count = -1
            // add full copies of the music while they fit in the timeline
            while (offsetTMP + totalDurationOfMusic <= totalDurationConvertToUS) {
                listAudio.add(
                    Input(
                        Uri.fromFile(File(pathFadeSpeed.element!!)),
                        0,
                        offsetTMP,
                        durationStar,
                        durationEnd
                    )
                )
                count++
                Log.d("runMergeAudioA", "durationEnd 1 = $durationEnd")
                offsetTMP += totalDurationOfMusic
            }
            // Example: start 0, end 4000, timeline 10000, startOffset 1000 give full copies at
            // 1000 and 5000. Then tmp = 1000, so a last copy at 9000 is trimmed to end 1000,
            // making three entries and count 2.
            val tmp = totalDurationConvertToUS - offsetTMP
            Log.d("runMergeAudioA", "offsetTMP = $offsetTMP \t tmp = $tmp")
            // When tmp is exactly 0, an entry whose end equals its start is still added. If
            // startOffset already exceeds the timeline, nothing is added and totalSizeKey drops by
            // one.
            if (tmp >= 0L) {
                val durationEndTmp = durationStar + tmp
                listAudio.add(
                    Input(
                        Uri.fromFile(File(pathFadeSpeed.element!!)),
                        0,
                        offsetTMP,
                        durationStar,
                        durationEndTmp
                    )
                )
                count++
                Log.d("runMergeAudioA", "durationEnd 2 = $durationEndTmp")
            }
            Log.d("runMergeAudioA", "count = $count")
            manager.totalSizeKey += count
        } else {
            listAudio.add(
                Input(
                    Uri.fromFile(File(pathFadeSpeed.element!!)),
                    0,
                    startOffset,
                    durationStar,
                    durationEnd
                )
            )
        }

        // listAudio is shared across items, so only the call that brings its size to totalSizeKey
        // triggers onSuccess.
        if (listAudio.size == manager.totalSizeKey) {
            Log.d("runMergeAudioA", "onSuccess")
            onSuccess()
        }
    }
}
