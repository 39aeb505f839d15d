/*
 * Deferred action that logs and asks the activity's page adapter to redraw the row at the captured
 * position, if the adapter exists.
 */
package g3.videoeditor.activity

import android.util.Log

internal class NotifyPageMusicItemChanged(
    private val activity: LibraryMusicActivity,
    private val position: Int
) : () -> Unit {
    override fun invoke() {
        Log.d("LibraryMusicActivity", "Notifi")
        activity.pageMusicAdapter?.notifyItemChanged(position)
    }
}
