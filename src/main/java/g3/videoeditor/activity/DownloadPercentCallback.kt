/*
 * Passes each download percentage to the progress view that
 * PageLibraryMusicFragment.managerDownload holds for the link. When that link is also the one
 * selected in ControllerMusicPlayerForLibrary, the activity's home progress view shows the
 * percentage too, in place of the required-home icon.
 */
package g3.videoeditor.activity

import android.util.Log
import android.view.View
import android.widget.ImageView
import com.dinuscxj.progressbar.CircleProgressBar
import g3.videoeditor.R
import g3.videoeditor.music.ControllerMusicPlayerForLibrary
import g3.videoeditor.music.PageLibraryMusicFragment
import kotlin.jvm.internal.Ref

internal class DownloadPercentCallback(
    private val activity: LibraryMusicActivity,
    // Shared reference: the link is read at callback time, not at creation time
    private val linkDownloadMusic: Ref.ObjectRef<String>,
    private val textViewHome: CircleProgressBar?
) : (Int) -> Unit {

    override fun invoke(percent: Int) {
        Log.d("LibraryMusicActivity", "Download percent = $percent")
        // If no view is registered for the link, nothing is updated. The link is read from the
        // shared reference on each call.
        if (PageLibraryMusicFragment.managerDownload.size > 0 && PageLibraryMusicFragment.managerDownload.containsKey(linkDownloadMusic.element)) {
            val textView = PageLibraryMusicFragment.managerDownload[linkDownloadMusic.element] as CircleProgressBar?
            if (ControllerMusicPlayerForLibrary.url == linkDownloadMusic.element) {
                activity.findViewById<ImageView>(R.id.imageRequiredHome)?.visibility = View.GONE
                textViewHome?.visibility = View.VISIBLE
                textViewHome?.progress = percent
            }
            // A recycled or detached row view is skipped; only a view attached to a window gets
            // the new progress.
            if (textView != null && textView.isAttachedToWindow) {
                textView.progress = percent
            }
        }
    }

}
