/*
 * Confirmation popup on BaseUI whose message comes from a string resource id set through
 * setIdMessage. show calls fillData, which posts the resolved string into txtMessage unless
 * idMessage is -1. onApplyForAll runs the base behaviour and then hides the popup.
 */
package g3.version2.popup

import android.widget.FrameLayout
import android.widget.TextView

import g3.version2.BaseUI
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

class PopupConfirmDelete(
    private val mainEditorActivity: MainEditorActivity?,
    layoutParent: FrameLayout?,
    idTitle: Int,
    idLayout: Int,
) : BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout) {
    val tag = "PopupStickerDelete"
    var txtMessage: TextView? = null
    /**
     * The renamed JVM setter keeps the generated setter from clashing with the explicit
     * setIdMessage function.
     */
    @set:JvmName("idMessageValue")
    var idMessage = -1

    fun setIdMessage(idMessageParam: Int) {
        idMessage = idMessageParam
    }

    override fun onApplyForAll() {
        super.onApplyForAll()
        hide()
    }

    override fun fillData() {
        // -1 means no message was set, and the text then stays as the layout defines it.
        if (idMessage != -1) {
            txtMessage = layout?.findViewById(R.id.txtMessage)
            txtMessage?.post {
                txtMessage?.text = mainEditorActivity?.getString(idMessage)
            }
        }
    }

    override fun onCreate() {

    }

    override fun show() {
        fillData()
        super.show()
    }
}
