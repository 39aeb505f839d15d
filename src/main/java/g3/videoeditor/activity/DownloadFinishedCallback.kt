/*
 * Runs when a download ends. It marks the activity as downloaded, shows the required-home icon and
 * hides the progress bar, then picks the icon by whether the target file exists; the String
 * argument is not read.
 */
package g3.videoeditor.activity

import android.util.Log
import android.view.View
import android.widget.ImageView
import com.dinuscxj.progressbar.CircleProgressBar
import g3.videoeditor.R
import java.io.File

class DownloadFinishedCallback(
    private val activity: SoundEffectActivity,
    private val progressBar: CircleProgressBar?,
    private val file: File
) : (String) -> (Unit) {
    override fun invoke(it: String) {
        Log.d("LOC_VP_MUSIC", "downloadMusic")

        activity.isDownload = true
        activity.findViewById<ImageView>(R.id.imageRequiredHome)?.also {
            it.visibility = View.VISIBLE
        }
        progressBar?.also {
            it.visibility = View.GONE
        }
        if (file.exists()) {
            activity.findViewById<ImageView>(R.id.imageRequiredHome)?.also {
                it.setImageResource(R.drawable.ic_required_add)
            }
            // Only the existing-file case refreshes the page row at activity.position, so a failed
            // download leaves the list as it was.
            activity.pageMusicAdapter?.notifyItemChanged(activity.position)
        } else {
            activity.findViewById<ImageView>(R.id.imageRequiredHome)?.also {
                it.setImageResource(R.drawable.ic_required_download)
            }
        }
    }
}
