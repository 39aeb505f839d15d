/*
 * Shows the activity's crop view for the current photo clip: setBitmap scales and stores the
 * image, then loads it into the view and attaches a listener. Applying a crop gives the clip the
 * cropped bitmap and rectangle and redraws. Both applying and closing hide the view and call
 * onHide.
 */
package g3.version2.editor

import android.graphics.Bitmap
import android.graphics.Rect
import android.view.View
import g3.module.cropmagic.ui.listener.ICropListenner
import g3.version2.photos.ControllerPhotos
import g3.videoeditor.activity.MainEditorActivity

class PopupEditorCrop(private val activity: MainEditorActivity) {

    val tag = "PopupEditorEdit"

    /* event */
    var onHide: () -> Unit = {}


    /* Data */
    private var bitmap: Bitmap? = null


    private fun initCrop() {
        activity.cropMagicView.visibility = View.VISIBLE
        if (bitmap != null) activity.cropMagicView.setPathImage(bitmap!!, activity)

        activity.cropMagicView.setCropListener(object :
            ICropListenner {
            override fun onApplyCrop(bitmap: Bitmap, rect: Rect) {
                activity.customTimelineVideo?.managerPhotos?.controllerPhotos?.itemClipCurrent?.changeBitmapOrigin(
                    bitmap, "", true, rect
                )
                activity.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
                activity.cropMagicView.visibility = View.GONE
                onHide()
            }

            override fun onClose(rect: Rect) {
                activity.cropMagicView.visibility = View.GONE
                onHide()
            }
        })
    }


    fun setBitmap(bitmap: Bitmap): PopupEditorCrop {
        this.bitmap =
            ControllerPhotos.Companion.scaleBitmapItemPhoto(bitmap)
        initCrop()
        return this
    }


    /**
     * Returns false when this back press only hid a visible crop view, so the caller should stop
     * there. Unlike closing from the view, this path does not call onHide.
     */
    fun isBackContinue(): Boolean {
        if (activity.cropMagicView.visibility == View.VISIBLE) {
            activity.cropMagicView.visibility = View.GONE
            return false
        }
        return true
    }

}
