/*
 * A full-screen loading dialog with an optional message under its icon. onCreate binds the views
 * and hides the message. show forces creation first so those views exist, then sets the backdrop,
 * the icon background and the message before displaying. updateMessage can also be called while
 * the dialog is visible, to change the message or hide it.
 */
package g3.videoeditor.popup

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import g3.videoeditor.R

import zensaria.util.ExtraUtils
import zensaria.util.UtilDialog

class PopupLoading(
    private val activity: Activity,
    private val onClose: () -> Unit,
) : Dialog(
    activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen
) {
    private var rootPopup: FrameLayout? = null
    private var messageOfLoading: TextView? = null
    private var layoutIconAndMessageLoading: FrameLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)

        setContentView(R.layout.popup_loading)

        rootPopup = findViewById(R.id.rootPopup)
        messageOfLoading = findViewById(R.id.messageOfLoading)
        messageOfLoading?.visibility = View.GONE

        layoutIconAndMessageLoading = findViewById(R.id.layoutIconAndMessageLoading)
    }

    /**
     * With the defaults the backdrop is the themed loading color, the icon has no background and
     * no message shows; isTrans swaps the backdrop for transparent.
     */
    fun show(isTrans: Boolean = false, message: String = "", isBgLayoutIconAndMessageLoading: Boolean = false) {
        // Binds the views on the first show, so the settings below reach them.
        create()
        // Opacity is reset to full on every show.
        rootPopup?.alpha = 1f

        if (isTrans) {
            rootPopup?.setBackgroundColor(Color.TRANSPARENT)
        } else {
            rootPopup?.setBackgroundColor(ExtraUtils.getColor(context, R.color.color_background_popup_loading))
        }

        if (isBgLayoutIconAndMessageLoading) {
            layoutIconAndMessageLoading?.background = activity.getDrawable(R.drawable.bg_layout_icon_message_loading)
        } else {
            layoutIconAndMessageLoading?.background = null
        }

        updateMessage(message)

        super.show()
    }

    /**
     * An empty message hides the text view rather than showing blank text.
     */
    fun updateMessage(message: String) {
        if (!message.isNullOrEmpty()) {
            messageOfLoading?.visibility = View.VISIBLE
            messageOfLoading?.text = message
        } else {
            messageOfLoading?.visibility = View.GONE
        }
    }
}
