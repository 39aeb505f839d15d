/*
 * Fetches the item's background image through Glide when its link contains "http" and no bitmap is
 * held yet, then scales it to AppConfig.MAX_RESOLUTION_BACKGROUND. Whether or not a fetch ran, it
 * rebuilds the background matrix, clears the blurred bitmap and redraws.
 */
package g3.version2.photos

import com.bumptech.glide.Glide
import com.bumptech.glide.load.HttpException
import com.bumptech.glide.load.engine.DiskCacheStrategy
import java.util.concurrent.ExecutionException
import g3.videoeditor.AppConfig

internal fun ItemPhoto.loadLinkBackgroundImage() {
    if (itemPhotoData.linkBackgroundImage.isNotEmpty() && bitmapBackgroundImage == null && itemPhotoData.linkBackgroundImage.contains(
            "http"
        )
    ) {


        // submit().get() blocks the calling thread until the load ends; on an HttpException or
        // ExecutionException the bitmap stays null.
        try {
            bitmapBackgroundImage = Glide.with(mainEditorActivity)
                .asBitmap()
                .load(itemPhotoData.linkBackgroundImage)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .submit().get()
            bitmapBackgroundImage = bitmapBackgroundImage?.let {
                ControllerPhotos.scaleBitmapItemPhoto(it, AppConfig.MAX_RESOLUTION_BACKGROUND)
            }
        } catch (e: HttpException) {

        } catch (e: ExecutionException) {

        }
    }

    reBuildMatrixBackgroundImage()
    bitmapBackgroundBlur = null
    mainEditorActivity.refreshDraw()

}
