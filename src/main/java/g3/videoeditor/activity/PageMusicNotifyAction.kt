/*
 * Callback that refreshes the page music adapter row fixed at construction, as
 * DeviceMusicNotifyAction does for the device list.
 */
package g3.videoeditor.activity

import android.util.Log

class PageMusicNotifyAction(
    private val activity :  SoundEffectActivity,
    private val position: Int,
) : () -> Unit {
    override fun invoke() {
        Log.d("SoundEffectActivity", "Notifi")
        activity.pageMusicAdapter?.notifyItemChanged(position)
    }
}
