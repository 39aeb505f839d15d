/*
 * Runs with a URL when a music download finishes. It marks the activity as downloading, hides the
 * circular progress view, and then picks the required-home icon according to whether the target
 * file now exists.
 */
package g3.videoeditor.activity

import android.util.Log
import android.view.View
import android.widget.ImageView
import com.dinuscxj.progressbar.CircleProgressBar
import g3.videoeditor.R
import java.io.File

internal class DownloadCompleteCallback(
    private val activity: LibraryMusicActivity,
    private val textView: CircleProgressBar?,
    private val file: File
) : (String) -> Unit {

    override fun invoke(url: String) {
        Log.d("LOC_VP_MUSIC", "downloadMusic")
        activity.isDownload = true
        activity.findViewById<ImageView>(R.id.imageRequiredHome)?.visibility = View.VISIBLE
        textView?.visibility = View.GONE
        // When the file is on disk, the download flag is cleared again and the row at
        // activity.position is redrawn; otherwise the icon shows the download state.
        if (file.exists()) {
            activity.isDownload = false
            activity.findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_add)
            activity.pageMusicAdapter?.notifyItemChanged(activity.position)
        } else {
            activity.findViewById<ImageView?>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_download)
        }
    }

}
