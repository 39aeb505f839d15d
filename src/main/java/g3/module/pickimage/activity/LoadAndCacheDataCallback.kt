/*
 * Computes a frame rate for every video item in a loader result, then stores the whole result as
 * JSON in Hawk under keySaveListFolderVideos. The work runs in a GlobalScope coroutine. A null
 * result stores nothing.
 */
package g3.module.pickimage.activity

import com.google.gson.Gson
import com.orhanobut.hawk.Hawk
import g3.videov2.module.medialoader.bean.MediaResult
import g3.videov2.module.medialoader.callback.OnMediaVideoLoaderCallBack
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LoadAndCacheDataCallback : OnMediaVideoLoaderCallBack() {
    override fun onResult(mediaResult: MediaResult?) {
        GlobalScope.launch {
            if (mediaResult == null) return@launch
            for (folder in mediaResult.listFolders) {
                for (item in folder.listMediaItem) {
                    item.frameRate = PickImageActivity.getFPSOfVideo(item.path)
                }
            }

            val json = Gson().toJson(mediaResult)
            Hawk.put(PickImageActivity.keySaveListFolderVideos, json)
        }
    }
}
