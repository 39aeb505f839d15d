/*
 * Passes download percent values to the UI, using PageSoundEffectMusicFragment.managerDownload to
 * find the row progress bar for a download link.
 */
package g3.videoeditor.activity

import android.util.Log
import android.view.View
import android.widget.ImageView
import com.dinuscxj.progressbar.CircleProgressBar
import g3.videoeditor.R
import g3.videoeditor.music.ControllerMusicPlayerForLibrary
import g3.videoeditor.music.PageSoundEffectMusicFragment
import kotlin.jvm.internal.Ref

/**
 * linkDownloadMusic is a Ref, so the link it holds is read again at each call rather than fixed at
 * construction.
 */
class DownloadProgressCallback(
    private val linkDownloadMusic: Ref.ObjectRef<String>,
    private val activity: SoundEffectActivity,
    private val textViewHome: CircleProgressBar?
) : (Int) -> (Unit) {
    override fun invoke(it: Int) {
        Log.d("SoundEffectActivity", "Download percent = $it")
        if (PageSoundEffectMusicFragment.managerDownload.size > 0) {
            if (PageSoundEffectMusicFragment.managerDownload.containsKey(linkDownloadMusic.element)) {
                val progressBar =
                    PageSoundEffectMusicFragment.managerDownload[linkDownloadMusic.element]
                // The home progress bar is shown and updated only when the downloading link equals
                // the player's url; otherwise only the row bar moves.
                if (ControllerMusicPlayerForLibrary.url.equals(linkDownloadMusic.element)) {
                    activity.findViewById<ImageView>(R.id.imageRequiredHome)?.also {
                        it.visibility = View.GONE
                    }
                    textViewHome?.also { bar ->
                        bar.visibility = View.VISIBLE
                        bar.progress = it
                    }
                }
                // The row bar is set only while attached to a window; a null or detached bar is
                // skipped.
                if (progressBar?.isAttachedToWindow == true) {
                    progressBar!!.setProgress(it)
                }
            }
        }
    }
}
