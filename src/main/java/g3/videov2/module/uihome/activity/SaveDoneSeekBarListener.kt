/*
 * Lets the save-done seek bar scrub the video: touching pauses playback, only user-made changes
 * seek, and releasing resumes play.
 */
package g3.videov2.module.uihome.activity

import android.widget.SeekBar

class SaveDoneSeekBarListener(private val activity: SaveDoneActivityV2) :
    SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            activity.uiSaveDoneVideoView?.seekTo(progress)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        activity.pauseVideo()

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        activity.playVideo()
    }

}
