/*
 * Fallback for a failed item. It queues the item's saved file, unprocessed, at startOffset, with
 * its start and end durations scaled by 1000. It then starts the mix if the list has reached the
 * manager's expected count.
 */
package g3.version2.other

import android.net.Uri
import android.util.Log
import g3.version2.music.CustomViewItemMusic
import java.io.File
import lorvatec.android.audio_mixer.manage.Input

class MergeAudioFail(
    private val listAudio: ArrayList<Input>,
    private val customViewItem: CustomViewItemMusic,
    private val startOffset: Long,
    private val manager: ManagerCustomViewItemInTimeLine,
    private val onSuccess: () -> Unit
) : () -> Unit {
    override fun invoke() {
        Log.d("runMergeAudioA", "FAIL")
        // Only one entry is added here, even for looping items, so totalSizeKey is left unchanged.
        listAudio.add(
            Input(
                Uri.fromFile(File(customViewItem.itemViewData.pathSaveFile)),
                0,
                startOffset,
                customViewItem.itemViewData.durationStart.toLong() * 1000L,
                customViewItem.itemViewData.durationEnd.toLong() * 1000L
            )
        )
        // Like MergeAudioSpeedSuccess, the mix starts once every item has its entry.
        if (listAudio.size == manager.totalSizeKey) {
            onSuccess()
        }
    }
}
