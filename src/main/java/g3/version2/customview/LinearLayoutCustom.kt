package g3.version2.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * A LinearLayout that reports its own visibility changes through onVisibilityChanged.
 */
class LinearLayoutCustom @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var onVisibilityChanged: (view: View, visibility: Int) -> Unit = { _, _ -> }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Only changes of this layout itself are reported, not those of an ancestor.
        if (changedView == this) {
            onVisibilityChanged.invoke(changedView, visibility)
        }
    }
}
