/*
 * Reads the video, photo and music folders whose paths the activity holds, sorts each folder
 * newest first, and files every entry by extension into the activity's video, music, gif and photo
 * lists. The four lists are cleared before refilling, so each run replaces earlier results, and
 * initViewPager is then posted to the UI thread. Any exception is logged and ends the scan early,
 * and one empty-string onNext is still emitted afterwards.
 */
package g3.videov2.module.uihome.activity

import android.app.Activity
import android.util.Log
import g3.videov2.module.uihome.entities.GifModel
import g3.videov2.module.uihome.entities.MusicModel
import g3.videov2.module.uihome.entities.VideoModel
import g3.videov2.module.uihome.utils.UiHomeAppUtils
import io.reactivex.ObservableEmitter
import java.io.File
import java.util.Arrays

/** Scan dữ liệu từ đường dẫn trong getDataFromPath. */
internal class DataFromPathScanner(
    private val activity: UiHomeActivity,
    private val act: Activity,
) : (ObservableEmitter<String>) -> Unit {
    override fun invoke(emitter: ObservableEmitter<String>) {
        try {
            val videoDir = File(activity.mPathGalleryVideo)
            val vArr = videoDir.listFiles()
            val photoDir = File(activity.mPathGalleryPhoto)
            val pArr = photoDir.listFiles()
            val musicDir = File(activity.mPathGalleryMusic)
            val mArr = musicDir.listFiles()
            // Video, photo and music files all go into one list, each folder sorted newest first
            val videos = ArrayList<File>()
            // listFiles gives null when the path is not a readable directory, so that folder is
            // simply skipped.
            if (vArr != null) {
                Arrays.sort(vArr, NewestFirstVideoComparator::invoke)
                videos.addAll(vArr)
            }
            if (pArr != null) {
                Arrays.sort(pArr, NewestFirstPhotoComparator::invoke)
                videos.addAll(pArr)
            }
            if (mArr != null) {
                Arrays.sort(mArr, NewestFirstMusicComparator::invoke)
                videos.addAll(mArr)
            }
            activity.mListVideo.clear()
            activity.mListMusic.clear()
            activity.mListGif.clear()
            activity.mListPhoto.clear()
            for (f in videos) {
                // Extension checks are case-sensitive, so a name like clip.MP4 matches no list and
                // is left out.
                if (f.name.endsWith(".mp4") || f.name.endsWith(".mov")) {
                    val du = UiHomeAppUtils().getMediaDuration(act, f)
                    // Files whose duration reads as zero or less are dropped.
                    if (du > 0L) activity.mListVideo.add(VideoModel(f.name, f.absolutePath, du))
                }
                if (f.name.endsWith(".mp3"))
                    activity.mListMusic.add(
                        MusicModel(f.name, f.absolutePath,
                            UiHomeAppUtils().getMusicDuration(f.absolutePath))
                    )
                if (f.name.endsWith(".gif"))
                    activity.mListGif.add(GifModel(f.name, f.absolutePath, 0))
                // Photos reuse GifModel with a zero third value, like gifs.
                if (f.name.endsWith(".png") ||
                    f.name.endsWith(".jpg") ||
                    f.name.endsWith(".jpeg")) activity.mListPhoto.add(
                    GifModel(f.name, f.absolutePath, 0)
                )
            }
            activity.runOnUiThread { activity.initViewPager() }
        } catch (e: Exception) {
            // If this runs mid-loop, the lists keep whatever was added so far and initViewPager is
            // not called.
            Log.e("TAG", " lỗi đọc " + e)
        }

        emitter.onNext("")
    }
}
