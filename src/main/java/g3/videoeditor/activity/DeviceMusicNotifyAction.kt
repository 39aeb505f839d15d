/*
 * Callback that refreshes one row of the activity's device music adapter, at the position fixed
 * when it was built.
 */
package g3.videoeditor.activity

import android.util.Log

class DeviceMusicNotifyAction(
    private val activity: SoundEffectActivity,
    private val position: Int,
) : () -> Unit {
    override fun invoke() {
        Log.d("SoundEffectActivity", "Notifi")
        activity.deviceMusicAdapter?.notifyItemChanged(position)
    }
}
