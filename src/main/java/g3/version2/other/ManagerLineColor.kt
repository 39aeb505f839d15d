/*
 * Holds views of the editor's line-color layout and toggles that layout's visibility. The views
 * are looked up once from the activity when this object is built.
 */
package g3.version2.other

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

class ManagerLineColor(private val mainEditorActivity: MainEditorActivity) {
    val tag = "ManagerLineColor"
    var layoutLineColor: LinearLayout? =
        mainEditorActivity.findViewById(R.id.layoutLineColor)
    var lineColorEffect: ImageView? = mainEditorActivity.findViewById(R.id.lineColorEffect)
    var lineColorText: ImageView? = mainEditorActivity.findViewById(R.id.lineColorText)
    var lineColorSticker: ImageView? = mainEditorActivity.findViewById(R.id.lineColorSticker)
    var lineColorFrame: ImageView? = mainEditorActivity.findViewById(R.id.lineColorFrame)

    /**
     * INVISIBLE keeps the layout's space, so hiding it does not shift the views around it. Both
     * methods do nothing if the layout id was not found.
     */
    fun hide() {
        layoutLineColor?.visibility = View.INVISIBLE
    }

    fun show() {
        layoutLineColor?.visibility = View.VISIBLE
    }

}
