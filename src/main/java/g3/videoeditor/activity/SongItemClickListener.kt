/*
 * Handles a tap on a device song row. It reports the chosen path and file name to the activity,
 * sets the required-home icon by whether the file exists, shows the player view, and then either
 * loads the song or toggles play and pause. Playback state lives in
 * ControllerMusicPlayerForLibrary, whose pathFile is compared with the tapped path to tell a new
 * song from a repeat tap.
 */
package g3.videoeditor.activity

import android.widget.ImageView
import g3.videoeditor.R
import g3.version2.music.entities.DeviceMusicModel
import g3.videoeditor.music.ControllerMusicPlayerForLibrary
import g3.videoeditor.myinterface.OnItemClickSticker
import java.io.File
import lib.mylibutils.MyLog

class SongItemClickListener(
    private val listMusic: ArrayList<DeviceMusicModel>,
    private val activity: LibraryMusicActivity
) : OnItemClickSticker {

    override fun OnItemClick(position: Int) {
        val linkDownloadMusic = listMusic[position].pathMusic
        val file = File(linkDownloadMusic)
        activity.clickDevice(linkDownloadMusic, file.name)
        // pathMusic keeps the stored path unless the file exists, in which case the absolute path
        // is used, both for the comparison below and for setDataSource.
        var pathMusic = linkDownloadMusic
        if (file.exists()) {
            pathMusic = file.absolutePath
            activity.findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_add)
        } else {
            activity.findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_download)
        }
        ControllerMusicPlayerForLibrary.displayName = file.name
        activity.showViewPlayOnline()
        if (pathMusic != ControllerMusicPlayerForLibrary.pathFile) {
            MyLog.d("LibraryMusicActivity", "New play")
            // pathFile is cleared before the row at positionInAdapter is redrawn. The tapped row
            // is redrawn only once the setDataSource callback runs.
            ControllerMusicPlayerForLibrary.pathFile = ""
            activity.deviceMusicAdapter?.notifyItemChanged(ControllerMusicPlayerForLibrary.positionInAdapter)
            ControllerMusicPlayerForLibrary.setDataSource(activity, pathMusic) {
                MyLog.d("LibraryMusicActivity", "Notifi")
                activity.deviceMusicAdapter?.notifyItemChanged(position)
            }
        } else {
            // On a repeat tap, a null media player counts as not playing, so the player is
            // resumed.
            if (ControllerMusicPlayerForLibrary.mediaPlayer?.isPlaying != true) {
                MyLog.d("LibraryMusicActivity", "Resume")
                ControllerMusicPlayerForLibrary.onResume()
                ControllerMusicPlayerForLibrary.imageViewIconPlayPause?.setImageResource(R.drawable.ic_play)
            } else {
                MyLog.d("LibraryMusicActivity", "Pause")
                ControllerMusicPlayerForLibrary.onPause()
                ControllerMusicPlayerForLibrary.imageViewIconPlayPause?.setImageResource(R.drawable.ic_pause)
            }
        }
    }
}
