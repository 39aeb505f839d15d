package nv.module.changebackgroundsdk.views.overlay

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** The transparent layer over the preview picture, where marks over the picture are drawn. */
class GraphicOverlay(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /** Clears the layer. */
    fun clear() {
        postInvalidate()
    }
}
