/*
 * Panel for one effect's adjustment controls. show opens it and has the effect fill
 * layoutParentAdjust. Reset is passed to that effect. hide closes it, tells the effect to hide its
 * controls, forgets the effect and turns preview off.
 */
package g3.version2.effects

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import g3.version2.BaseUI
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain

class PopupEffectAdjust(
    private val mainEditorActivity: MainEditorActivity,
    layoutParent: FrameLayout, idTitle: Int, idLayout: Int
) : BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout) {

    val tag = "PopupEffectAdjust"

    private var txtMessageNothingAdjustEffect: TextView? = null

    private var itemBaseItemEffect: BaseItemEffect? = null

    private var layoutParentAdjust: LinearLayout? = null

    fun show(itemBaseItemEffectParam: BaseItemEffect) {
        super.show()
        // layoutParentAdjust is found in onCreate. While it is null, show only opens the panel and
        // keeps the previous effect.
        if (layoutParentAdjust != null) {
            this.itemBaseItemEffect = itemBaseItemEffectParam
            itemBaseItemEffectParam.showAdjust(
                layoutParentAdjust!!
            )
        }
    }

    override fun onCreate() {
        btnApplyForAll?.visibility = View.GONE
        btnReset?.visibility = View.VISIBLE
        layoutParentAdjust = layout?.findViewById(R.id.layoutParentAdjust)
        txtMessageNothingAdjustEffect = layout?.findViewById(R.id.txtMessageNothingAdjustEffect)

        // Reads itemBaseItemEffect when reset is pressed, so after hide clears it, reset does
        // nothing.
        onReset = {
            itemBaseItemEffect?.onReset()
        }
    }

    override fun fillData() {
    }

    override fun hide() {
        super.hide()
        itemBaseItemEffect?.hideAdjust()
        itemBaseItemEffect = null
        CustomViewMain.setPreview(false)
    }
}
