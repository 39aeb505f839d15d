/*
 * Replaces the current clip's content with the first picked path, treating it as a photo or a
 * video according to the media filters. A photo is decoded, rotated and scaled on the calling
 * thread and swapped in directly. A video is loaded inside a GlobalScope coroutine, with a loading
 * indicator shown before launch and hidden after.
 */
package g3.version2.editor

import android.graphics.BitmapFactory
import g3.version2.photos.ControllerPhotos
import g3.version2.photos.TypeClip
import g3.videoeditor.activity.MainEditorActivity
import g3.videov2.module.medialoader.filter.PhotoFilter
import g3.videov2.module.medialoader.filter.VideoFilter
import java.util.ArrayList
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import zensaria.util.ExtraUtils

fun loadSelectedMedia(listImage: ArrayList<String>, mainEditorActivity: MainEditorActivity){
    // Only the first entry is used, and an empty list throws IndexOutOfBoundsException.
    val pathPhoto = listImage[0]
    val photoFilter = PhotoFilter()
    val videoFilter = VideoFilter()
    // A path accepted by neither filter is ignored.
    if (photoFilter.accept(pathPhoto)) {
        val bitmapOrigin = BitmapFactory.decodeFile(pathPhoto)
        // If the file cannot be decoded, decodeFile returns null and the clip is left unchanged.
        if (bitmapOrigin != null) {
            val bitmapAutoRotate = ExtraUtils.autoRotateBitmapNoHandle(bitmapOrigin, pathPhoto)
            val bitmapNow = ControllerPhotos.scaleBitmapItemPhoto(bitmapAutoRotate)
            // Video data is cleared and the type set to PHOTO before the new bitmap is installed,
            // so the clip is not left as a video.
            mainEditorActivity.customViewMain.managerPhotos?.controllerPhotos?.itemClipCurrent?.removeAllDataVideoWhenItemChangeVideoToPhoto()
            mainEditorActivity.customViewMain.managerPhotos?.controllerPhotos?.itemClipCurrent?.itemPhotoData?.typeClip = TypeClip.PHOTO
            mainEditorActivity.customViewMain.managerPhotos?.controllerPhotos?.itemClipCurrent?.changeBitmapOrigin(bitmapNow, pathPhoto, false, null)
            mainEditorActivity.refreshDraw()
        }
    } else if (videoFilter.accept(pathPhoto)) {
        mainEditorActivity.showLoading()
        GlobalScope.launch {
            mainEditorActivity.customViewMain.managerPhotos?.controllerPhotos?.itemClipCurrent?.changeVideo(pathPhoto, false){}
            mainEditorActivity.refreshDraw()
            mainEditorActivity.hideLoading()
        }
    }
}
