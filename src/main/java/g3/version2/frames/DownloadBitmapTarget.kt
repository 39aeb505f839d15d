/*
 * Receives a Glide drawable load for one url and reports the outcome to both the caller's onResult
 * and the frames manager's callBack. Success delivers a converted Bitmap and failure delivers
 * null.
 */
package g3.version2.frames

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import kotlin.jvm.internal.Ref
import zensaria.util.ExtraUtils

/**
 * Only onLoadFailed reads and sets isCallBack, so it guards against repeated failure reports but
 * not against repeated successes.
 */
class DownloadBitmapTarget(
    private val isCallBack: Ref.BooleanRef,
    private val onResult: (Bitmap?) -> Unit,
    private val frames: ManagerFrames,
    private val url: String
) : CustomTarget<Drawable>() {

    /**
     * Nothing is held to release here, because the bitmap is passed on in onResourceReady.
     */
    override fun onLoadCleared(placeholder: Drawable?) {}

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        // Failure is reported only once
        if (isCallBack.element) {
            return
        }
        isCallBack.element = true
        onResult.invoke(null)
        frames.callBack?.invoke(null)
        Log.d(frames.tag, "downloadBitmap url = $url")
    }

    override fun onResourceReady(
        resource: Drawable, transition: Transition<in Drawable>?
    ) {
        // The drawable is converted so that receivers always get a Bitmap, whatever drawable type
        // Glide produced.
        val bitmap: Bitmap = ExtraUtils.drawableToBitmap(resource)
        Log.d("LOC_VP_S", "url=$url")
        onResult.invoke(bitmap)
        frames.callBack?.invoke(bitmap)
    }

}
