package g3.videov2.module.toolsvideo.customview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import com.libs.crop.CropImageView

/**
 * The crop area laid over the video preview: it holds the CropImageView and hands it the chosen
 * ratio.
 */
class VideoCropper @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    fun setCropRatio(ratioWidth: Int, ratioHeight: Int) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is CropImageView) child.setAspectRatio(ratioWidth, ratioHeight)
        }
    }
}
