/*
 * Handles a video loader result in a coroutine. It counts the unsupported videos, saves the result
 * to Hawk, and fills the activity's video lists only if the shared isCallBack flag is set.
 */
package g3.module.pickimage.activity

import com.google.gson.Gson
import com.orhanobut.hawk.Hawk
import g3.videov2.module.medialoader.bean.MediaResult
import g3.videov2.module.medialoader.callback.OnMediaVideoLoaderCallBack
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class LoadVideoDataCallback(
    val onDone: () -> Unit,
    val activity: PickImageActivity,
    val isCallBack: Ref.BooleanRef
) : OnMediaVideoLoaderCallBack() {
    override fun onResult(mediaResult: MediaResult?) {
        GlobalScope.launch {
            // A null result still calls onDone, so the caller is not left waiting.
            if (mediaResult == null) return@launch onDone()
            // The count is reset first, so a repeated result does not add to the old total.
            activity.countVideoNotSupport = 0
            for (folder in mediaResult.listFolders) {
                for (item in folder.listMediaItem) {
                    item.frameRate = PickImageActivity.getFPSOfVideo(item.path)
                    if (!PickImageActivity.isSupport(item)) activity.countVideoNotSupport++
                }
            }
            activity.onTotalVideoChange()
            val json = Gson().toJson(mediaResult)
            Hawk.put(PickImageActivity.keySaveListFolderVideos, json)
            // When the flag is false, the lists are left untouched and onDone is not called for a
            // non-null result.
            if (isCallBack.element) {
                activity.listFolderVideos.clear()
                activity.listDataDetailAllVideos.clear()
                activity.listFolderVideos.addAll(mediaResult.listFolders)
                for (folder in activity.listFolderVideos) activity.listDataDetailAllVideos.addAll(
                    folder.listMediaItem
                )
                onDone()
            }
        }
    }
}
