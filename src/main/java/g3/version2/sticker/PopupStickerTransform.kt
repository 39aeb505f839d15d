/*
 * Sticker transform popup built on BaseUI with no behaviour of its own: fillData and onCreate are
 * empty, and show only calls fillData before the base show.
 */
package g3.version2.sticker

import android.widget.FrameLayout

import g3.version2.BaseUI
import g3.videoeditor.activity.MainEditorActivity

class PopupStickerTransform(
    private val mainEditorActivity: MainEditorActivity,
    private val layoutParent: FrameLayout,
    private val idTitle: Int,
    private val idLayout: Int
) : BaseUI(
    mainEditorActivity,
    layoutParent,
    idTitle,
    idLayout
) {


    val tag = "PopupStickerDelete"

    override fun fillData() {

    }

    override fun onCreate() {
    }

    override fun show() {
        fillData()
        super.show()
    }





}
