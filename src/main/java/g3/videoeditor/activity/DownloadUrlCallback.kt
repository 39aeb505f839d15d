/*
 * Receives the downloaded link and refreshes the adapter row. It changes the home icon only while
 * that link is still the one selected in ControllerMusicPlayerForLibrary.
 */
package g3.videoeditor.activity

import android.util.Log
import android.view.View
import android.widget.ImageView
import com.dinuscxj.progressbar.CircleProgressBar
import g3.videoeditor.R
import g3.videoeditor.music.ControllerMusicPlayerForLibrary
import java.io.File

internal class DownloadUrlCallback(
    private val activity: LibraryMusicActivity,
    private val position: Int,
    private val file: File,
    private val textView: CircleProgressBar?
) : (String) -> Unit {

    override fun invoke(linkDownloadMusic: String) {
        activity.pageMusicAdapter?.notifyItemChanged(position)
        Log.d("LOC_VP_MUSIC", "ControllerMusicPlayerForLibrary.url=" + ControllerMusicPlayerForLibrary.url)
        Log.d("LOC_VP_MUSIC", "linkDownloadMusic=$linkDownloadMusic")
        // If the file exists and the link is selected, the progress view is hidden, the add icon
        // is shown and the row is redrawn once more. If the file is missing but the link is
        // selected, the download icon is shown. If the link is not selected, no icon changes, so a
        // background download leaves the current song's icon alone.
        if (file.exists() && ControllerMusicPlayerForLibrary.url == linkDownloadMusic) {
            textView?.visibility = View.GONE
            activity.findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_add)
            activity.pageMusicAdapter?.notifyItemChanged(position)
        } else if (ControllerMusicPlayerForLibrary.url == linkDownloadMusic) {
            activity.findViewById<ImageView?>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_download)
        }
    }

}
