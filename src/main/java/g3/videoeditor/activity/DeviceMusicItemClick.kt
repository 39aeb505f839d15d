/*
 * Handles a tap on a row of device music. It reports the chosen file to the activity, sets the
 * required-home icon by whether the file is on disk, then either starts a new track or toggles
 * pause and resume. The shared state is ControllerMusicPlayerForLibrary, whose pathFile is
 * compared with the tapped path to pick the branch.
 */
package g3.videoeditor.activity

import android.util.Log
import android.widget.ImageView
import g3.videoeditor.R
import g3.version2.music.entities.DeviceMusicModel
import g3.videoeditor.music.ControllerMusicPlayerForLibrary
import g3.videoeditor.myinterface.OnItemClickSticker
import java.io.File

class DeviceMusicItemClick(
    private val listMusic : ArrayList<DeviceMusicModel>,
    private val activity: SoundEffectActivity
) : OnItemClickSticker{
    override fun OnItemClick(position: Int) {
        var link = listMusic[position].pathMusic
        val file = File(link)
        activity.clickDevice(link,file.name)
        // If the file exists, link becomes its absolute path and that form is compared with
        // pathFile; a missing file keeps the raw pathMusic string.
        if (file.exists()) {
            link = file.absolutePath
            activity.findViewById<ImageView>(R.id.imageRequiredHome)?.also { img ->
                img.setImageResource(R.drawable.ic_required_add)
            }
        } else {
            activity.findViewById<ImageView>(R.id.imageRequiredHome)?.also { img ->
                img.setImageResource(R.drawable.ic_required_download)
            }
        }
        ControllerMusicPlayerForLibrary.displayName = file.name
        activity.showViewPlayOnline()
        if (link != ControllerMusicPlayerForLibrary.pathFile) {
            Log.d("SoundEffectActivity", "New play")
            // Clearing pathFile before notifying positionInAdapter lets the previously playing row
            // redraw as not current. The tapped row is refreshed later through
            // DeviceMusicNotifyAction.
            ControllerMusicPlayerForLibrary.pathFile = ""
            activity.deviceMusicAdapter?.notifyItemChanged(ControllerMusicPlayerForLibrary.positionInAdapter)
            ControllerMusicPlayerForLibrary.setDataSource(
                    activity,
                    link,
                    DeviceMusicNotifyAction(activity, position),
            )
        } else {
            when {
                ControllerMusicPlayerForLibrary.mediaPlayer?.isPlaying == true -> {
                    Log.d("SoundEffectActivity", "Pause")
                    ControllerMusicPlayerForLibrary.onPause()
                    ControllerMusicPlayerForLibrary.imageViewIconPlayPause?.setImageResource(R.drawable.ic_pause)
                }
                else -> {
                    Log.d("SoundEffectActivity", "Resume")
                    ControllerMusicPlayerForLibrary.onResume()
                    ControllerMusicPlayerForLibrary.imageViewIconPlayPause?.setImageResource(R.drawable.ic_play)
                }
            }
        }
    }
}
