/*
 * Completion callback for a download started from a page row. It refreshes that row and logs the
 * player url and the finished link. It then sets the home icon by whether the file exists and the
 * link matches the player's url.
 */
package g3.videoeditor.activity

import android.util.Log
import android.view.View
import android.widget.ImageView
import com.dinuscxj.progressbar.CircleProgressBar
import g3.videoeditor.R
import g3.videoeditor.music.ControllerMusicPlayerForLibrary
import java.io.File

class PageMusicDownloadCallback(
    private val activity: SoundEffectActivity,
    private val position: Int,
    private val file: File,
    private val progressBar: CircleProgressBar?
) : (String) -> (Unit) {
    override fun invoke(linkDownload: String) {
        activity.pageMusicAdapter?.notifyItemChanged(position)
        Log.d("LOC_VP_MUSIC", "ControllerMusicPlayerForLibrary.url=" + ControllerMusicPlayerForLibrary.url)
        Log.d("LOC_VP_MUSIC", "linkDownloadMusic=$linkDownload")
        // Both must hold: if the player has moved to another track, the icon shows download even
        // though the file exists, and the row gets no second refresh.
        if (file.exists() && ControllerMusicPlayerForLibrary.url.equals(linkDownload)) {

            progressBar?.also {
                it.visibility = View.GONE
            }
            activity.findViewById<ImageView>(R.id.imageRequiredHome)?.also {
                it.setImageResource(R.drawable.ic_required_add)
            }
            activity.pageMusicAdapter?.notifyItemChanged(position)
        } else {
            activity.findViewById<ImageView>(R.id.imageRequiredHome)?.also {
                it.setImageResource(R.drawable.ic_required_download)
            }
        }
    }
}
