/*
 * Builds the folder list and the flat item list for the picker from the activity's loaded photo
 * and video folders, depending on pickTypeMedia. Photo folders are copied first, then video
 * folders are merged into them by name, and an all-items folder is put in front. The result is
 * mirrored into the "current" lists that the adapters show, sorted and reversed. Only the final UI
 * refresh is posted to the main thread.
 */
package g3.module.pickimage.activity

import android.view.View
import com.google.gson.Gson
import g3.module.pickimage.R
import g3.module.pickimage.entities.MyMediaFolderModel
import g3.videov2.module.medialoader.bean.MediaFolder

internal class InitViewFolderListAction(val activity: PickImageActivity) : () -> Unit {
    override fun invoke() {
        // Any pick type other than video-only includes photos.
        if (activity.pickTypeMedia != PickImageActivity.CODE_REQUEST_TYPE_MEDIA_VIDEO) {
            for (item in activity.listFolderPhotos) {
                // The Gson round trip builds new folder objects, so adding video items to a merged
                // folder below leaves the folders in listFolderPhotos unchanged.
                val itemJson = Gson().toJson(item)
                val itemNew = Gson().fromJson(itemJson, MediaFolder::class.java)
                activity.listFolderAllMedia.add(itemNew)
            }
        }
        if (activity.pickTypeMedia != PickImageActivity.CODE_REQUEST_TYPE_MEDIA_IMAGE) {
            for (itemVideo in activity.listFolderVideos) {
                val itemVideoJson = Gson().toJson(itemVideo)
                val itemVideoNew = Gson().fromJson(itemVideoJson, MediaFolder::class.java)
                var isExis = false
                // Merging is by exact name. For example, a photo folder "Camera" with 3 items and
                // a video folder "Camera" with 2 become one "Camera" folder with 5 items.
                for (itemImage in activity.listFolderAllMedia) {
                    if (itemImage.name == itemVideoNew.name) {
                        isExis = true
                        itemImage.listMediaItem.addAll(itemVideoNew.listMediaItem)
                        break
                    }
                }
                if (!isExis) activity.listFolderAllMedia.add(itemVideoNew)
            }
        }
        // This flat list is filled before the all-items folder is inserted at index 0, so no item
        // is counted twice.
        for (itemAll in activity.listFolderAllMedia) {
            activity.listDataDetailAllMedia.addAll(itemAll.listMediaItem)
        }
        val myCollageFolderAll = MyMediaFolderModel()
        myCollageFolderAll.name = activity.getString(R.string.allimage)
        myCollageFolderAll.listMediaItem.addAll(activity.listDataDetailAllMedia)
        activity.listFolderAllMedia.add(0, myCollageFolderAll)
        activity.currentListFolderAllMedia.clear()
        activity.currentListFolderAllMedia.addAll(activity.listFolderAllMedia)
        activity.currentListDetailAllMedia.clear()
        activity.currentListDetailAllMedia.addAll(activity.listDataDetailAllMedia)
        activity.currentListDetailAllMedia.apply {
            if(size > 1) sortWith(MediaItemModifiedComparator())
        }
        // Reversing after sorting inverts the comparator's order.
        activity.currentListDetailAllMedia.reverse()
        // The adapters are notified on the UI thread, as Android requires for view changes.
        activity.runOnUiThread {
            activity.showTextNoImage()
            activity.folderAdapter?.notifyDataSetChanged()
            activity.detailMediaAdapter?.notifyDataSetChanged()
            activity.mgLayoutLoading?.visibility = View.GONE
        }
    }
}
